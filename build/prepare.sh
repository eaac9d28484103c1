#!/usr/bin/env bash
# Unpacks the AARs onto the class path, links the resources with Debian's aapt (R classes),
# builds the native "patcher" library and the stand-in of Fresco's "memchunk", and writes Robolectric's
# test_config.properties.
set -euo pipefail
base=$1 target=$2
aars=$target/aars unpacked=$target/aar-unpacked classes=$target/classes
mkdir -p "$unpacked" "$classes" "$target/generated-sources/r" "$target/native" "$target/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
packages+=(com.tortatix.customview com.tortatix.refreshlib com.brimemex.upgrade)
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
# native libraries: "patcher" (bspatch) and the stand-in of Fresco's "memchunk"
if [ -d "$base/src/main/c" ]; then
  jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" "$base"/src/main/c/*.c -lbz2 -o "$target/native/libpatcher.so"
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" "$base"/stubs/native/memchunk.c -o "$target/native/libmemchunk.so"
fi
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.tortatix.app.picisx
PROPS
