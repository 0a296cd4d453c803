/*
 * Holds shared key names, storage paths and screen metrics for the app. Each path is built by
 * concatenation from the external storage root, which is read once when the class initializes, and
 * the paths nest: PATH_SD, then image/, then Camera/, then the temp files.
 */
package us.zenmelia.ketiteacher.constant;

import android.os.Environment;

public class FinalConstant {
	public static final String KEY_IS_FIRST = "isFirst";
	public static final String KEY_USER = "user";
	public static final String KEY_DISPLAY_IMAGE = "image";
	public static final String KEY_DEN = "density";
	public static final String KEY_WIDTH = "width";
	public static final String KEY_HEIGHT = "height";
	/**
	 * SD卡的路径
	 */
	public static final String PATH_SD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KeTiTeacher/";
	public static final String DIR_IMG = PATH_SD + "image/";
	public static final String DIR_CACHE = PATH_SD + "cache/";
	public static final String DIR_APK = PATH_SD + "apk/";
	public static final int defaultImage = 0;
	/**
	 * 手机屏幕宽高度
	 */
	public static int Wid = 0;
	/**
	 * Hei and Den, like Wid, are mutable and start at zero, so reading them before some code
	 * assigns them yields 0.
	 */
	public static int Hei = 0;
	public static float Den = 0f;
	/**
	 * 裁剪图片的临时路径
	 */
	public static final String PATH_CAMERA = DIR_IMG + "Camera/";
	/**
	 * Each temp file resolves under the storage root, e.g. PATH_SD + "image/Camera/temp_t.jpg".
	 */
	public static final String PATH_IMAGE_TEMP_T = PATH_CAMERA + "temp_t.jpg";
	public static final String PATH_IMAGE_TEMP_S = PATH_CAMERA + "temp_s.jpg";
	public static final String PATH_IMAGE_TEMP_Z = PATH_CAMERA + "temp_z.jpg";
}
