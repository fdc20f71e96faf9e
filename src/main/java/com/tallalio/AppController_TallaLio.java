/*
 * Sets up shared preferences, an object disk cache, the Universal Image Loader, MobileAppTracker
 * and Google Analytics when the process starts, then hands each one out through static getters.
 * Many public static fields act as process-wide state shared across screens: flags, address parts,
 * coordinates and lists of string maps. This class fills none of those lists, so they start empty.
 * Each init step catches its own exceptions, so a failed step leaves its getters returning null
 * while the later steps still run.
 */
package com.tallalio;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.tallalio.utill.CacheClass;
import com.tallalio.utill.objectcache.CacheManager;
import com.tallalio.utill.objectcache.DiskCache;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.mobileapptracker.MobileAppTracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class AppController_TallaLio extends Application {

	/**
	 * Plain static fields that are not persisted, so they return to these defaults whenever the
	 * process is recreated.
	 */
	public static boolean login_flag=false;

	public static boolean otp_flag =false;
	
	public static String mAddress = "", city = "", state = "", country="",
			full_address = "", pincode="";
	
	public static double latitute=0.0,longitude=0.0;
	
	/**
	 * Starts at -1, which lies outside any list index.
	 */
	public static int selected_pos = -1;

	/**
	 * Each entry is one row of string key/value pairs. These public lists are mutable and shared,
	 * and this class gives them no locking, so writers on other threads must coordinate
	 * themselves.
	 */
	public static ArrayList<HashMap<String, String>> categoryTagList = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> subCategoryList = new ArrayList<HashMap<String, String>>();
	
	public static ArrayList<HashMap<String, String>> myRequestsList = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> myServicesList = new ArrayList<HashMap<String, String>>();

	public static HashMap<String, String> profileDetailsHashMap = new HashMap<String, String>();
	public static ArrayList<HashMap<String, String>> profileServicesList = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> profileReviewsList = new ArrayList<HashMap<String, String>>();

	public static ArrayList<HashMap<String, String>> repliesMyRequestsList = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> repliesmyServiceList = new ArrayList<HashMap<String, String>>();
	
	public static ArrayList<HashMap<String, String>> chatWithRepliesMyRequestList = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> chatWithRepliesMyServicesList = new ArrayList<HashMap<String, String>>();
	
	public static ArrayList<HashMap<String, String>> launchedCityList = new ArrayList<HashMap<String, String>>();
	
	public static HashMap<String, String> provider_detail_hm = new HashMap<String, String>();
	
	public static ArrayList<String> skillsList = new ArrayList<String>();
	
	public static ArrayList<HashMap<String, String>> settingDetailsList = new ArrayList<HashMap<String, String>>();
	
	public static ArrayList<HashMap<String, String>> newRequestPostFirst_StepCountList = new ArrayList<HashMap<String, String>>();

	/**
	 * Set in onCreate, so getInstance returns null before the application object is created.
	 */
	private static AppController_TallaLio mInstance;

	/**
	 * Four separate preference files, each opened with MODE_PRIVATE in initSharedPreferences.
	 */
	private static SharedPreferences sp_userinfo_tallalio,sp_isLogin_tallalio,sp_SMS_tallalio,sp_firstInstall_tallalio;

	private static CacheManager cacheManager;
	private static DiskCache diskCache;
	/**
	 * Gson Type for CacheClass, built once in initCache and returned by getObjectType.
	 */
	private static Type objectType;

	private static ImageLoader imageLoader;
	private static DisplayImageOptions options_circular,options_big;

	//mobile app tracker
	private static MobileAppTracker mobileAppTracker=null;

	//google analytics
	private static Tracker tracker;
	private static GoogleAnalytics analytics;


	@Override
	public void onCreate() {
		super.onCreate();

		try {
			// Assigned first so getInstance works even if a later init step fails.
			mInstance = this;
			// The steps run in a fixed order, but none of them reads another's result.
			initSharedPreferences();
			initCache();
			initImageLoader();

			initMobileAppTracker();

			initGoogleAnalyticsTracker();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The lock only guards the read, since mInstance is written once in onCreate.
	 */
	public static synchronized AppController_TallaLio getInstance() {
		return mInstance;
	}


	private void initSharedPreferences(){
		try {
			sp_userinfo_tallalio = getApplicationContext().getSharedPreferences("sp_userinfo_tallalio", Context.MODE_PRIVATE);
			sp_isLogin_tallalio = getApplicationContext().getSharedPreferences("sp_isLogin_tallalio", Context.MODE_PRIVATE);
			sp_firstInstall_tallalio = getApplicationContext().getSharedPreferences("sp_firstInstall_tallalio", Context.MODE_PRIVATE);
			sp_SMS_tallalio = getApplicationContext().getSharedPreferences("sp_SMS_tallalio", Context.MODE_PRIVATE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized SharedPreferences getSpSMSTallalio(){
		return sp_SMS_tallalio;
	}
	
	public static synchronized SharedPreferences getSpUserInfoTallalio(){
		return sp_userinfo_tallalio;
	}

	public static synchronized SharedPreferences getSpIsLoginTallalio(){
		return sp_isLogin_tallalio;
	}

	public static synchronized SharedPreferences getSpIsFirstInstallTallalio(){
		return sp_firstInstall_tallalio;
	}

	private void initCache() {
		try {
			String cachePath = getCacheDir().getPath();
			// The cache sits in a subfolder named after the package under the app cache directory,
			// for example cacheDir/com.tallalio.
			File docCacheDir = new File(cachePath + File.separator + getPackageName().toString());
			// The app version code goes to DiskCache along with a size limit of 10 * 1024 * 1024 =
			// 10,485,760 bytes. If getPackageInfo throws NameNotFoundException, the catch absorbs
			// it and leaves diskCache and cacheManager null.
			diskCache = new DiskCache(docCacheDir, getPackageManager().getPackageInfo(getPackageName(), 0).versionCode, 10 * 1024 * 1024);
			cacheManager = CacheManager.getInstance(diskCache);
			// The anonymous subclass keeps the generic type, so TypeToken can return it at
			// runtime.
			objectType = new TypeToken<CacheClass>() {
			}.getType();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized Type getObjectType() {
		return objectType;
	}

	public static synchronized CacheManager getCacheManager() {
		return cacheManager;
	}

	public static synchronized DiskCache getDiskCache() {
		return diskCache;
	}


	private void initImageLoader() {

		try {
			imageLoader = ImageLoader.getInstance();

			// Worker threads run two levels below normal priority, and only one size of each image
			// is kept in memory. Disk files are named by the MD5 of the URI, the disk cache holds
			// 10 MB, and the newest queued task loads first.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.diskCacheSize(10 * 1024 * 1024) // 10 Mb
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.build();

			// ImageLoader is a singleton and needs init before it displays anything. The options
			// below are only built after init succeeds.
			imageLoader.init(config);

			// The two option sets differ only in the drawable shown for an empty URI or a failed
			// load. RGB_565 uses 2 bytes per pixel instead of 4, so a 200x200 bitmap takes 80,000
			// bytes rather than 160,000.
			options_big = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.loader_blue_big_default_image)
			.showImageOnFail(R.drawable.loader_blue_big_default_image)
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

			options_circular = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.profile_pic)
			.showImageOnFail(R.drawable.profile_pic)
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static synchronized ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static synchronized DisplayImageOptions getImageLoaderOptionsCircular(){
		return options_circular;
	}

	public static synchronized DisplayImageOptions getImageLoaderOptionsBig(){
		return options_big;
	}

	/*
	 * MobileAppTracker Setup
	 */

	private void initMobileAppTracker() {
		try {
			// The advertiser ID and conversion key are read from string resources. init runs
			// before getInstance so that the instance handed out is the configured one.
			MobileAppTracker.init(getApplicationContext(), getResources().getString(R.string.mat_advertising_id), getResources().getString(R.string.mat_conversion_key));
			mobileAppTracker = MobileAppTracker.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public static synchronized MobileAppTracker getMobileAppTracker() {
		return mobileAppTracker;
	}

	/*
	 * Analytics Setup
	 */

	private void initGoogleAnalyticsTracker() {
		try {
			analytics = GoogleAnalytics.getInstance(this);
			// Hits are batched on the device and sent every 1800 seconds, which is every 30
			// minutes.
			analytics.setLocalDispatchPeriod(1800);

			// Creates the tracker for this property ID. Exception reporting, advertising ID
			// collection and automatic activity tracking are then switched on.
			tracker = analytics.newTracker("UA-XXXXXXXX-X");
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableAutoActivityTracking(true);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other getters, these two are not synchronized, and both return null until
	 * initGoogleAnalyticsTracker succeeds.
	 */
	public static Tracker getTracker() {
		return tracker;
	}

	public static GoogleAnalytics analytics() {
		return analytics;
	}

}
