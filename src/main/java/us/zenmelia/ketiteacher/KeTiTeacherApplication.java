/*
 * Sets up process-wide state when the app starts. It records the Application object for static
 * lookup, configures the shared image loader with a disk cache, starts the thread pool, creates
 * the working directories and installs the crash handler. Activities are added to a shared static
 * list so that exit() can finish them all before it ends the process.
 */
package us.zenmelia.ketiteacher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;

import us.zenmelia.ketiteacher.activity.CrashHandler;
import us.zenmelia.ketiteacher.constant.FinalConstant;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;

public class KeTiTeacherApplication extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null if it is called before the Application has
	 * been created.
	 */
	private static KeTiTeacherApplication instance;
	public static ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initImageLoader(getApplicationContext());
		ThreadPoolManager.getInstance();
		makeDirects();
		CrashHandler.getInstance().init(this);
	}
	
	/**
	 * Each directory is created only when missing; mkdirs also creates any missing parent
	 * directories.
	 */
	private void makeDirects(){
		File imgdir = new File(FinalConstant.DIR_IMG);
		if (!imgdir.exists()) {
			imgdir.mkdirs();
		}
		File cacheDir = new File(FinalConstant.DIR_CACHE);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		File apkDir = new File(FinalConstant.DIR_APK);
		if (!apkDir.exists()) {
			apkDir.mkdirs();
		}
	}

	/**
	 * Thread priority is NORM_PRIORITY - 2, that is 5 - 2 = 3, so image work yields to the UI
	 * thread. Disk files are named by the MD5 of the image key, and LIFO order serves the most
	 * recently requested image first.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = new File(FinalConstant.DIR_CACHE);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	
	public static KeTiTeacherApplication getInstance() {
		return instance;
	}
	
	public void addActivity(Activity activity){
		activities.add(activity);
	}
	/**
	 * Finishes every activity in the list in insertion order, then System.exit(0) ends the whole
	 * process.
	 */
	public void exit(){
		for (Activity activity : activities) {
			activity.finish();
		}
		System.exit(0);
	}
}
