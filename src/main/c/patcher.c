/*
 * libpatcher: native side of com.ralterix.utils.PatchUtils.
 * Rebuilds a new file from an old file and a BSDIFF40 patch (bspatch merge; blocks compressed with bzip2).
 * Patch layout: "BSDIFF40", control block length, diff block length, new file size (8 bytes each, sign and
 * magnitude, little endian), then the three bzip2 streams: control triples, diff bytes, extra bytes.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef long long i64;

static i64 read_offset(const unsigned char *b) {
    i64 y = b[7] & 0x7F;
    int i;
    for (i = 6; i >= 0; i--) y = y * 256 + b[i];
    return (b[7] & 0x80) ? -y : y;
}

/* Opens the patch file again and starts a bzip2 stream at the given offset. */
static BZFILE *open_block(const char *path, long offset, FILE **fp) {
    int err;
    BZFILE *bz;
    *fp = fopen(path, "rb");
    if (*fp == NULL || fseek(*fp, offset, SEEK_SET) != 0) return NULL;
    bz = BZ2_bzReadOpen(&err, *fp, 0, 0, NULL, 0);
    return err == BZ_OK ? bz : NULL;
}

/* Reads exactly len bytes; 0 on success. Notes in *ended when the stream has ended (its checksums passed). */
static int read_block(BZFILE *bz, unsigned char *buf, i64 len, int *ended) {
    int err, n;
    if (len == 0) return 0;
    n = BZ2_bzRead(&err, bz, buf, (int) len);
    if (err == BZ_STREAM_END) *ended = 1;
    return (n != len || (err != BZ_OK && err != BZ_STREAM_END)) ? -1 : 0;
}

static int bspatch(const char *old_path, const char *new_path, const char *patch_path) {
    unsigned char header[32], buf[8], *old_data = NULL, *new_data = NULL;
    FILE *f, *files[3] = {NULL, NULL, NULL};
    BZFILE *blocks[3] = {NULL, NULL, NULL};
    i64 ctrl_len, diff_len, new_size, old_size, old_pos = 0, new_pos = 0, ctrl[3], i;
    int k, err, ended[3] = {0, 0, 0}, result = -1;

    f = fopen(patch_path, "rb");
    if (f == NULL) return -1;
    if (fread(header, 1, 32, f) != 32 || memcmp(header, "BSDIFF40", 8) != 0) { fclose(f); return -1; }
    fclose(f);
    ctrl_len = read_offset(header + 8);
    diff_len = read_offset(header + 16);
    new_size = read_offset(header + 24);
    if (ctrl_len < 0 || diff_len < 0 || new_size < 0 || new_size > 0x7FFFFFFF
            || 32 + ctrl_len + diff_len > 0x7FFFFFFF) return -1;

    f = fopen(old_path, "rb");
    if (f == NULL) return -1;
    if (fseek(f, 0, SEEK_END) != 0 || (old_size = ftell(f)) < 0 || fseek(f, 0, SEEK_SET) != 0
            || (old_data = malloc(old_size + 1)) == NULL
            || fread(old_data, 1, old_size, f) != (size_t) old_size) { fclose(f); free(old_data); return -1; }
    fclose(f);
    if ((new_data = malloc(new_size + 1)) == NULL) goto done;

    if ((blocks[0] = open_block(patch_path, 32, &files[0])) == NULL
            || (blocks[1] = open_block(patch_path, (long) (32 + ctrl_len), &files[1])) == NULL
            || (blocks[2] = open_block(patch_path, (long) (32 + ctrl_len + diff_len), &files[2])) == NULL) goto done;

    while (new_pos < new_size) {
        for (k = 0; k < 3; k++) {
            if (read_block(blocks[0], buf, 8, &ended[0]) != 0) goto done;
            ctrl[k] = read_offset(buf);
        }
        /* diff bytes are added to the old bytes at old_pos */
        if (ctrl[0] < 0 || ctrl[0] > new_size - new_pos) goto done;
        if (read_block(blocks[1], new_data + new_pos, ctrl[0], &ended[1]) != 0) goto done;
        for (i = 0; i < ctrl[0]; i++)
            if (old_pos + i >= 0 && old_pos + i < old_size) new_data[new_pos + i] += old_data[old_pos + i];
        new_pos += ctrl[0];
        old_pos += ctrl[0];
        /* extra bytes are copied as they are */
        if (ctrl[1] < 0 || ctrl[1] > new_size - new_pos) goto done;
        if (read_block(blocks[2], new_data + new_pos, ctrl[1], &ended[2]) != 0) goto done;
        new_pos += ctrl[1];
        if (ctrl[2] > 0x7FFFFFFF || ctrl[2] < -0x7FFFFFFF) goto done;
        old_pos += ctrl[2];
    }

    /* each stream must end here, so that bzip2 checks its CRCs: a damaged patch is refused */
    for (k = 0; k < 3; k++)
        if (!ended[k] && (BZ2_bzRead(&err, blocks[k], buf, 1) != 0 || err != BZ_STREAM_END)) goto done;

    f = fopen(new_path, "wb");
    if (f == NULL) goto done;
    result = (fwrite(new_data, 1, new_size, f) == (size_t) new_size) ? 0 : -1;
    if (fclose(f) != 0) result = -1;

done:
    for (k = 0; k < 3; k++) {
        if (blocks[k] != NULL) BZ2_bzReadClose(&err, blocks[k]);
        if (files[k] != NULL) fclose(files[k]);
    }
    free(old_data);
    free(new_data);
    return result;
}

JNIEXPORT jint JNICALL Java_com_ralterix_utils_PatchUtils_patch(JNIEnv *env, jclass cls,
        jstring old_apk, jstring new_apk, jstring patch) {
    const char *old_path, *new_path, *patch_path;
    int result;
    if (old_apk == NULL || new_apk == NULL || patch == NULL) return -1;
    old_path = (*env)->GetStringUTFChars(env, old_apk, NULL);
    new_path = (*env)->GetStringUTFChars(env, new_apk, NULL);
    patch_path = (*env)->GetStringUTFChars(env, patch, NULL);
    result = (old_path && new_path && patch_path) ? bspatch(old_path, new_path, patch_path) : -1;
    if (old_path) (*env)->ReleaseStringUTFChars(env, old_apk, old_path);
    if (new_path) (*env)->ReleaseStringUTFChars(env, new_apk, new_path);
    if (patch_path) (*env)->ReleaseStringUTFChars(env, patch, patch_path);
    return result;
}
