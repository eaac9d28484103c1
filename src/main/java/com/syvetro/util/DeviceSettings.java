/*
 * Reads and writes the system brightness-mode and accelerometer-rotation settings through a
 * ContentResolver, and checks free space on external storage. The setters write Settings.System,
 * so the calling app needs permission to modify system settings. The readers return false when a
 * setting is absent.
 */
package com.syvetro.util;

import static android.provider.Settings.System.ACCELEROMETER_ROTATION;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

import android.content.ContentResolver;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings.SettingNotFoundException;

public class DeviceSettings {

	/**
	 * @return 当前是否使用自动亮度
	 */
	public static boolean isAutoBrightnessEnabled(ContentResolver content) {
		try {
			// Only the automatic mode counts as enabled; manual mode or any other value gives
			// false.
			boolean value = android.provider.Settings.System.getInt(content,
					SCREEN_BRIGHTNESS_MODE) == SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
			return value;
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 打开系统自动亮度调节
	 */
	public static void enableAutoBrightness(ContentResolver content) {
		android.provider.Settings.System.putInt(content, SCREEN_BRIGHTNESS_MODE,
				SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/**
	 * @return 设备是否启用自动旋转
	 */
	public static boolean isAutoRotateEnabled(ContentResolver content) {
		try {
			// The setting is 1 when rotation follows the accelerometer and 0 when rotation is
			// locked.
			boolean value = android.provider.Settings.System.getInt(content,
					ACCELEROMETER_ROTATION) == 1;
			return value;
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 打开设备自动旋转
	 */
	public static void enableAutoRotate(ContentResolver content) {
		android.provider.Settings.System.putInt(content, ACCELEROMETER_ROTATION,
				1);
	}
	
	/**
	 * 关闭自动旋转
	 */
	public static void disableAutoRotate(ContentResolver content) {
		android.provider.Settings.System.putInt(content, ACCELEROMETER_ROTATION,
				0);
	}

	/**
	 * 关闭系统自动亮度调节
	 */
	public static void disableAutoBrightness(ContentResolver content) {
		android.provider.Settings.System.putInt(content, SCREEN_BRIGHTNESS_MODE,
				SCREEN_BRIGHTNESS_MODE_MANUAL);

	}

	/**
	 * 检查SD卡空间
	 * 
	 * @param num
	 *            最小可用空间MB
	 * @return
	 */
	public static boolean hasEnoughStorage(int num) {
		String sdcard = Environment.getExternalStorageState();
		boolean enough = false;
		// Any state other than mounted, read-only included, gives false without touching the
		// filesystem.
		if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(path);
			long blocSize = statFs.getBlockSize();
			long aviaBlock = statFs.getAvailableBlocks();
			// Bytes are converted to whole MB by integer division and must strictly exceed num.
			// For example, 4096-byte blocks times 25600 available blocks is 100 MB, so num 100
			// gives false and num 99 gives true.
			if ((blocSize * aviaBlock / 1024 / 1024) > num)
				enough = true;
		}
		return enough;
	}
}
