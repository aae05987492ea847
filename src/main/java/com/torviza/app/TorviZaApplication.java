/*
 * Application subclass that keeps process-wide state in static fields and sets up shared services
 * when the process starts. onCreate stores the instance for getContext, then initialises Web and
 * ShowDialog and creates the database through CoypDBHelper. It then starts JNICallbackService and
 * configures the image loader singleton and the shared display options. The static getters and
 * setters hold the current user, customer service, friend, city name and chat flag as plain static
 * fields without synchronisation, so readers see whatever was set last.
 */
package com.torviza.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zalrelix.doctor.R;
import com.torviza.bean.Cuservice;
import com.torviza.bean.DoctorUserInfo;
import com.torviza.db.CoypDBHelper;
import com.torviza.entity.Friend;
import com.torviza.ndk.JNICallbackService;
import com.torviza.uitl.ShowDialog;
import com.torviza.view.TaostShow;
import com.torviza.web.util.Web;

import java.io.File;
import java.io.IOException;

public class TorviZaApplication extends Application {

	/**
	 * Starts false, so notNet shows its toast until some caller sets this to true.
	 */
	public static boolean isNet = false;
	public static DisplayImageOptions options;
	public static ImageLoader imageLoader;

	private static TorviZaApplication application;
	private static DoctorUserInfo user;
	/**
	 * Returns null until onCreate has run.
	 */
	public static TorviZaApplication getContext(){
		return application;
	}
	
	public static DoctorUserInfo getUser_2() {
		return user;
	}
	public static void notNet(){
		if (!isNet) {
			Toast.makeText(TorviZaApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
		}
	}
	public static void setUser(DoctorUserInfo user){
		TorviZaApplication.user=user;
	}
	
	private static Cuservice cuService;
	public static Cuservice getCuService() {
		return cuService;
	}
	public static void setCuService(Cuservice cuService) {
		TorviZaApplication.cuService = cuService;
	}
	
	private static Friend friend;
	public static Friend getFriend() {
		return friend;
	}

	public static void setFriend(Friend friend) {
		TorviZaApplication.friend = friend;
	}

	/** 存储当前城市名称*/
	private static String cityName;

	public static String getCityName() {
		return cityName;
	}

	/**
	 * Drops the last character, so "北京市" is stored as "北京"; a null argument throws
	 * NullPointerException and an empty string throws StringIndexOutOfBoundsException from
	 * substring(0, -1).
	 */
	public static void setCityName(String city) {
		TorviZaApplication.cityName = city.substring(0, city.length()-1);
	}

	private static boolean chatisclose;

	public static boolean isChatisclose() {
		return chatisclose;
	}

	public static void setChatisclose(boolean chatisclose) {
		TorviZaApplication.chatisclose = chatisclose;
	}

	/**
	 * Returns true only when the stored user's verify value is 1; otherwise it shows a toast and
	 * returns false. setUser must have been called first, or getUser_2 returns null and this
	 * throws.
	 */
	public static boolean isShenhe() {
		if (getUser_2().getVerify() != 1) {
			TaostShow.showCustomToast("审核未通过，请耐心等待");
			return false;
		}
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the other setup steps so that code run during initialisation can already
		// reach the instance through getContext.
		application = this;
		Web.init(this);
		ShowDialog.init(this);
		/** 数据库支援 */
		try {
			// An IOException is only printed, and startup continues without the database step
			// having finished.
			new CoypDBHelper(this).createDataBase();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// 开启Service用来接受JNI层回调的方法
		startService(new Intent(this, JNICallbackService.class));

		
		// getMemoryClass is in megabytes; half of it is converted to bytes, for example 64 gives
		// 1024 * 1024 * 64 / 2 = 33,554,432 bytes (32 MB) for the LRU memory cache.
		int memoryClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		int memoryCacheSize = 1024 * 1024 * memoryClass / 2;
		File cacheDir = StorageUtils.getCacheDirectory(this);
		// Newest requests are served first (LIFO), only one size of each image is kept in memory,
		// the disk cache in the app cache directory has no size limit, and downloads use a 5 s
		// connect and 30 s read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 640) // 即保存的每个缓存文件的最大长宽
				.threadPoolSize(3)// 线程池内加载的数量
				.threadPriority(3)// 线程优先级
				.tasksProcessingOrder(QueueProcessingType.LIFO)// 队列顺序使用与图片 默认为FIFO
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(memoryCacheSize))
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.imageDownloader(new BaseImageDownloader(this,
				5 * 1000, 30 * 1000))// connection time out,readtimeout
				.writeDebugLogs() // Remove for release app
				.build();
		imageLoader = ImageLoader
				.getInstance();
		imageLoader.init(config);
		// Run after init, these calls switch the library's logging off, so the writeDebugLogs
		// option in the builder produces no output.
		L.writeDebugLogs(false);
		L.writeLogs(false);
		// The later showImageOnLoading call replaces the earlier one, so bg_pic_05 shows while
		// loading and bg_touxiang_large shows for an empty URI or a failure. Images go to the disk
		// cache only, and the Handler is bound to the thread running onCreate.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)//設置圖片在加載前是否重置、復位
				.cacheInMemory(false)//設置加載圖片時是否緩存于內存中
				.cacheOnDisk(true)//設置加載圖片時是否緩存于SD卡
				.showImageOnLoading(R.drawable.bg_touxiang_large)// 設置圖片在加載時顯示的圖片
				.showImageForEmptyUri(R.drawable.bg_touxiang_large)//设置图片Uri为空或是错误的时候显示的图片  
				.showImageOnFail(R.drawable.bg_touxiang_large) // 设置图片加载/解码过程中错误时候显示的图片
				.considerExifParams(false)
				.showImageOnLoading(R.drawable.bg_pic_05)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片的缩放类型
				.bitmapConfig(Bitmap.Config.ARGB_8888)// 設置圖片的解碼類型
				.displayer(new FadeInBitmapDisplayer(300))
				.handler(new Handler())
				.build();
	}
}
