/*
 * Bridges a Cocos2d-x game and Android: it loads the native game library, answers JSON requests
 * from the game side, and reports events back as JSON sent to "receiveCallBack" with a
 * "functionName" key. onCreate sets the order of start-up: read bt.properties into proMap, install
 * the crash handler, publish the static instance, pick and load the native library, then run the
 * Cocos2d-x start-up and register this activity as the AndroidNDKHelper receiver. The static
 * getters and crash entry points reach the activity through the static instance, so they depend on
 * onCreate having run. Java crashes are posted by the nested DefaultExceptionHandler, native dumps
 * go through onCrashed or onNativeCrashed into doSend, and both post to the crashHost property.
 * Subclasses supply the platform-specific login, payment, exit and initialization through the
 * abstract methods.
 */
package com.platform.main.sdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bt.http.HttpClient;
import com.bt.http.HttpParams;
import newsdk.easyndk.AndroidNDKHelper;
import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.listener.BTNotchChangeListener;
import com.platform.main.sdk.haina.HainaReport;
import com.platform.onepush.sdk.OnePushListener;
import com.platform.onepush.sdk.OnePushSDK;
import com.platform.unitils.BTPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import newsdk.base.BaseSdk;
import newsdk.base.BuglyReport;
import newsdk.base.DeviceUuidFactory;
import newsdk.base.GameConfigObject;
import newsdk.base.LogUnitils;
import newsdk.base.PlatformUtil;
import newsdk.base.SDKHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.go3k.utilities.ZYWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base activity: each concrete game activity supplies the platform name and the login,
 * logout, pay, exit and initialize handlers, and inherits everything else. Only one instance is
 * expected to be live, because onCreate stores it in a static field that the static methods use.
 */
@SuppressLint("NewApi")
public abstract class InterfaceAndroid extends Cocos2dxActivity {

	/**
	 * Shared by every file-chooser path in webChromeClient, and matched again in onActivityResult
	 * to deliver the picked image.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 0;
	
	/**
	 * These two codes are sent as the "flag" value of the playFinish callback from endPlay: -1
	 * when playback could not start or failed, 0 when it completed or the skip icon was tapped.
	 */
	public static final int PLAY_ERROR = -1;
	public static final int PLAY_FINISH = 0;
	/**
	 * A daemon timer started in onCreate that ticks once a second to drive the timeI counter and
	 * the periodic memory check.
	 */
	public Timer timer;
	/**
	 * Counts the seconds the activity has been in the started state, as measured by the timer
	 * task. Crash reports send it as text such as "125s".
	 */
	public static long timeI = 0;
	/**
	 * Set in onStart and cleared in onStop, so time spent in the background is not added to timeI.
	 */
	public boolean isTop = false;
	/**
	 * Once set, by doExit or setIsExit, native crash reports are ignored, so shutting down does
	 * not send a crash report.
	 */
	private static boolean isExit = false;
	private static String ip = "";
	PowerManager.WakeLock mWakeLock;
	Activity gameactivity;
	/**
	 * These three paths are relative to getFilesDir(). loadLibs replaces all three when
	 * bt.properties sets updatelibpath.
	 */
	public String newLib = "/Resources/libgame.so.update";
	public String oldLib = "/Resources/libgame.so";
	public String rmLib = "/Resources/libgame.so.remove";
	/**
	 * Holds the key/value pairs from the bt.properties asset, all stored as Strings. It is empty
	 * if the asset could not be read.
	 */
	HashMap<String, Object> proMap = new HashMap<String, Object>();
	private FrameLayout vedioFull;
	private LinearLayout mFloatLayout;
	private WebView syswv;
	private ImageView webview_close_imageview; 
	private ImageView webborderImageView;
	private MediaPlayer videoPlayer = null;
	private RelativeLayout playLayout;
	/**
	 * One field holds the host FrameLayout for both the custom web overlay and the video layer.
	 * endPlay resets it to null, and the web methods look it up again on each use.
	 */
	private FrameLayout rootView = null;
	private static final String TAG = "android logcat InterfaceAndroid ";
	public static String packageName;
	/**
	 * Assigned in onCreate and dereferenced by every static helper such as getPN, getUuid and
	 * onCrashed, so those helpers need onCreate to have run.
	 */
	private static InterfaceAndroid instances = null;
	protected BaseSdk baseSdk;
	private JSONObject crashInfo;// 崩溃上报附加数据
	/**
	 * Pending file-chooser callbacks: one for the single-Uri chooser entry points and one for the
	 * Uri-array entry point. onActivityResult answers whichever is set and clears it.
	 */
	private ValueCallback<Uri> mUploadMsg;
	private ValueCallback<Uri[]> mValueCallback;
	/**
	 * WebView chrome client shared by every custom web overlay. It shows no JavaScript alert
	 * dialogs and routes file-input requests to an image picker.
	 */
	private WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// The alert is confirmed at once without any UI. Returning true tells the WebView the
			// alert was handled, so it shows nothing either.
			result.confirm();
			return true;
		}

		@Override
		public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// The callback is kept until onActivityResult delivers the picked image, or null on
			// cancel. Returning true means this code takes on the job of answering it.
			mValueCallback = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			InterfaceAndroid.this.startActivityForResult(Intent.createChooser(i, "请选择要上传的图片"), REQUEST_CODE_PICK_IMAGE);
			return true;
		}

		// These overloads carry no @Override. They store the single-Uri callback and open the same
		// image-only chooser, and the requested accept type is not used.
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMsg = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			InterfaceAndroid.this.startActivityForResult(Intent.createChooser(i, "请选择要上传的图片"), REQUEST_CODE_PICK_IMAGE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadMsg = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			InterfaceAndroid.this.startActivityForResult(Intent.createChooser(i, "请选择要上传的图片"), REQUEST_CODE_PICK_IMAGE);
		}

		// The capture argument is dropped, and the call goes to the two-argument overload.
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

	};

	/**
	 * Empty hook that receiveInformationFromLua forwards to, so a subclass can override it to
	 * receive game data.
	 */
	public void handleInfonFromLua(JSONObject json) {

	}

	/**
	 * Attaches the current overlay layout, if any, to the window's root FrameLayout found by
	 * getRootView.
	 */
	private void addCustomWebLayout() {
		rootView = getRootView();
		if ((rootView != null) && (mFloatLayout != null)) {
			rootView.addView(mFloatLayout);
		}
	}

	/**
	 * Builds the floating web overlay from the "systemweb" layout resource, places it at an
	 * absolute pixel rectangle on the root view, and loads the URL. Resource ids are looked up by
	 * name through PlatformUtil.getRes.
	 */
	private void createFloatView(String url, int btWebw, int btWebh, int btWebx, int btWeby, String showCloseBtn, String showBg) {

		// Removes any overlay still attached, so at most one overlay from this method is on screen
		// at a time.
		removeLastCustomWebLayout();
		mFloatLayout = (LinearLayout) getLayoutInflater().inflate(PlatformUtil.getRes(this, "systemweb", "layout"), null);

		vedioFull = (FrameLayout) mFloatLayout.findViewById(PlatformUtil.getRes(this, "btwebview_video_full", "id"));

		vedioFull.setVisibility(View.GONE);

		// With webW=800, webH=600, webPx=100, webPy=50, the overlay is 800x600 pixels with its
		// top-left corner 100 px from the left and 50 px from the top.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(btWebw, btWebh);
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.leftMargin = btWebx;
		lp.topMargin = btWeby;

		mFloatLayout.setLayoutParams(lp);

		addCustomWebLayout();

		syswv = (WebView) mFloatLayout.findViewById(PlatformUtil.getRes(this, "system_webview", "id"));
		webview_close_imageview = (ImageView) mFloatLayout.findViewById(PlatformUtil.getRes(this, "webview_close_imageview", "id"));
		webborderImageView = (ImageView) mFloatLayout.findViewById(PlatformUtil.getRes(this, "webborderImageView", "id"));

		// Only the exact string "0" hides the close button or the border image. Any other value,
		// such as "1" or "yes", leaves them visible.
		if ("0".equals(showCloseBtn)) {
			webview_close_imageview.setVisibility(View.GONE);
		}

		if ("0".equals(showBg)) {

			webborderImageView.setVisibility(View.GONE);
		}

		WebSettings wvc = syswv.getSettings();
		wvc.setJavaScriptEnabled(true);
		wvc.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式
		wvc.setUseWideViewPort(true);// setUseWideViewPort方法设置webview推荐使用的窗口，使html界面能够适应屏幕
		wvc.setSupportZoom(true);// 设置是否支持缩放
		wvc.setLoadsImagesAutomatically(true);// 设置是否自动加载图片
		wvc.setDomStorageEnabled(true);
		wvc.setLoadWithOverviewMode(true);// 加载完网页进行缩放

		syswv.setBackgroundColor(Color.TRANSPARENT);

		// 允许https页面加载http资源
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			wvc.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		syswv.loadUrl(url);
		// Immersive fullscreen flags are applied only when the close button is requested as "1"
		// and the device is in landscape.
		if (showCloseBtn.equals("1")) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				syswv.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}

		syswv.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			// The checks run in this order, so a URL containing both "close=1" and
			// "t_jumpBrowser=1" closes the overlay and is not opened in a browser. The close=1 and
			// reload=1 branches do not return, so they go on to the loadUrl at the end.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("close=1")) {
					closeCustomWebView(null);
				} else if (url.contains("reload=1")) {
					view.loadUrl(url);
				} else if (url.startsWith("mqqwpa:")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				} else if (url.contains("t_jumpBrowser=1")) { // 跳浏览器

					// The marker is cut out before the URL is opened. For example,
					// "page?a=1&t_jumpBrowser=1" becomes "page?a=1&", and that is passed to an
					// ACTION_VIEW intent.
					url = url.replace("t_jumpBrowser=1", "");

					Uri uri = Uri.parse(url);

					Intent it = new Intent(Intent.ACTION_VIEW, uri);

					startActivity(it);
					return true;
				}

				// Any other URL is loaded inside the same WebView, and returning true stops the
				// system from opening it elsewhere.
				view.loadUrl(url);
				return true;
			}
		});

		// The close button and a "close=1" URL both end in closeCustomWebView, which only detaches
		// the layout.
		webview_close_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeCustomWebView(null);
			}
		});

		syswv.setWebChromeClient(webChromeClient);
	}

	/**
	 * Tears down the video layer and player, then reports the outcome to the game. It runs from
	 * every failure path in playVideo and from the completion, error and skip-icon handlers.
	 */
	private void endPlay(int resultCode) {
		LogUnitils.printLog(TAG + "endPlay");
		// Clearing rootView here makes a later playVideo or web overlay call find the root view
		// again.
		if (rootView != null) {
			rootView.removeView(playLayout);
			rootView = null;
		}
		if (videoPlayer != null) {
			videoPlayer.release();
			videoPlayer = null;
		}

		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("functionName", "playFinish");
			paramsJson.put("flag", resultCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The game receives {"functionName":"playFinish","flag":resultCode}, with flag -1 or 0.
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", paramsJson);
	}

	/**
	 * Reads the bt.properties asset into proMap. onCreate calls it first because loadLibs, the
	 * crash handlers and the audio check all read proMap. If the asset is missing, the exception
	 * is printed and proMap stays empty.
	 */
	@SuppressLint("NewApi")
	private void getProperties() {
		try {
			Properties p = new Properties();
			p.load(getAssets().open("bt.properties"));
			for (String key : p.stringPropertyNames()) {
				LogUnitils.printLog(key + " : " + p.getProperty(key));
				proMap.put(key, p.getProperty(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both this and getIMEI use the static instance, so they only work after onCreate.
	 */
	public static String getDeviceInfo() {

		return PlatformUtil.getDeviceInfo(instances.gameactivity).toString();
	}

	public static String getIMEI() {
		return DeviceUuidFactory.getIMEI(instances);
	}

	/**
	 * Returns the launch intent of another installed package, or null for a null name.
	 * PackageManager also returns null when the package has no launcher entry.
	 */
	private Intent getIntent(String packegeName) {
		PackageManager packageManager = getPackageManager();
		if (packegeName == null) {
			return null;
		}
		return packageManager.getLaunchIntentForPackage(packegeName);
	}

	/**
	 * Parses the JSON and returns the length of its "string" field. optString gives "" for a
	 * missing field, so the result is 0 then.
	 */
	public static int getLength(String json) {
		JSONObject object = null;
		try {
			object = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String string = object.optString("string");
		Log.d("sdklib", "string is:" + string);
		return string.length();

	}

	/**
	 * Returns the default locale in Locale.toString form, for example "en_US".
	 * getLocaleCountryCode gives just the upper-cased country part, "US".
	 */
	public static String getLocalLang() {
		return Locale.getDefault().toString();
	}

	public static String getLocaleCountryCode() {
		return Locale.getDefault().getCountry().toUpperCase();
	}

	/**
	 * Placeholder that returns an empty name here.
	 */
	public static String getLoginName() {
		return "";
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getPN() {
		return instances.getPackageName();
	}

	public static String getSDCardPath() {
		return BuglyReport.getBuglyDir(InterfaceAndroid.instances);
	}

	public static String getSysVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns "" instead of throwing when DeviceUuidFactory fails.
	 */
	public static String getUuid() {
		String uuid = "";

		try {
			uuid = DeviceUuidFactory.getUUID(instances).toString();
		} catch (Exception x) {
			x.printStackTrace();
		}
		return uuid;
	}

	/**
	 * Returns the app's versionName, or "" when the package lookup fails.
	 */
	public static String getVersion() {
		String ver = "";

		try {
			ver = instances.getPackageManager().getPackageInfo(instances.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return ver;

	}

	/**
	 * Implemented in the native library, so it can only be called after loadLibs has loaded it.
	 * getUserInfo passes it a JSON string.
	 */
	public static native void handleCrash(String str);

	/**
	 * Checks only the top activity of the most recent task. The match is a substring test on its
	 * class name, so "Main" matches "com.x.MainActivity".
	 */
	private boolean isForeground(Context context, String className) {
		if (context == null || TextUtils.isEmpty(className))
			return false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);

		if (list != null && list.size() > 0) {
			android.content.ComponentName cpn = list.get(0).topActivity;

			System.out.println(cpn.getClassName());
			if (cpn.getClassName().contains(className)) {
				return true;
			}
		}
		return false;
	}

	private boolean isMapKey(String key) {
		return proMap.containsKey(key);
	}

	/**
	 * Decides which native game library to load and loads it. A pending removal marker deletes the
	 * current library, a pending update file replaces it, and then either the file under
	 * getFilesDir() is loaded by path or a packaged library is loaded by name. It must run before
	 * any native method is used.
	 */
	private void loadLibs() {

		// For example, updatelibpath "/lib/libx.so" gives oldLib "/lib/libx.so", newLib
		// "/lib/libx.so.update" and rmLib "/lib/libx.so.remove". An empty value keeps the
		// defaults.
		if (isMapKey("updatelibpath")) {
			Object updatepath = proMap.get("updatelibpath");
			if (!isNullOrEmpty((String) updatepath)) {
				oldLib = (String) updatepath;
				newLib = (String) updatepath + ".update";
				rmLib = (String) updatepath + ".remove";

				Log.d("sdklib", "oldLib=" + oldLib);
			}
		}

		// 存在删除标记时，删除标记和当前库
		File rm = new File(getFilesDir().getAbsolutePath() + rmLib);
		// Both the marker and the current library are deleted. If an update file is also present,
		// the next step still installs it.
		if (rm.exists()) {
			rm.delete();
			Log.d("sdklib", "rm=" + rm);
			File l = new File(getFilesDir().getAbsolutePath() + oldLib);
			if (l.exists()) {
				l.delete();
				Log.d("sdklib", "rm=" + oldLib);
			}
		}

		// 存在更新库时，用它替换当前库
		File n = new File(getFilesDir().getAbsolutePath() + newLib);
		// The old file is deleted first so the rename has a free target. Whether renameTo
		// succeeded is not checked, and the existence test below decides what gets loaded.
		if (n.exists()) {

			File l = new File(getFilesDir().getAbsolutePath() + oldLib);
			if (l.exists()) {
				l.delete();
				Log.d("sdklib", "rm=" + oldLib);
			}
			n.renameTo(l);
			Log.d("sdklib", "rename=" + newLib + " to " + oldLib);
		}

		// The packaged library is the fallback only when no file exists at oldLib. The "libname"
		// property is used if it is set, and "game" otherwise.
		File l = new File(getFilesDir().getAbsolutePath() + oldLib);
		if (l.exists()) {
			System.load(l.getAbsolutePath());
			Log.d("sdklib", "load=" + oldLib);
		} else {
			if (isMapKey("libname") && !isNullOrEmpty((String) proMap.get("libname"))) {
				String libname = (String) proMap.get("libname");
				System.loadLibrary(libname);
				Log.d("sdklib", "libname=" + libname);

			} else {
				Log.d("sdklib", "load:game");
				System.loadLibrary("game");
			}
		}

		// Sent after loading, so the launch tracking records that this stage was reached.
		sendLaunchTracking("afterLoadLib");
	}

	/**
	 * Entry point for a crash report carrying a JSON string with "dumpPath". It returns "" while
	 * exiting and "{}" otherwise. An unparseable string leaves params empty, so doSend's
	 * getString("dumpPath") throws and only a toast is shown.
	 */
	public static String onCrashed(String paramsJson) {
		if (isExit) {
			return "";
		}
		Log.d("crash", paramsJson);

		JSONObject params = new JSONObject();
		try {
			params = new JSONObject(paramsJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		instances.doSend(params);
		return "{}";
	}

	/**
	 * Takes a dump file path. doSend(String) wraps it as {"dumpPath": path} before posting.
	 */
	public static void onNativeCrashed(String paramsJson) {
		if (isExit) {
			return;
		}
		Log.e("crash error", paramsJson);

		instances.doSend(paramsJson);

	}

	/**
	 * Turns a URI query into flat JSON. For a repeated key, getQueryParameter returns the first
	 * value, so "?a=1&a=2" gives {"a":"1"}.
	 */
	@SuppressLint("NewApi")
	public static JSONObject paserUrlParam(Uri uri) {
		JSONObject object = new JSONObject();
		Set<String> keys;
		try {
			keys = uri.getQueryParameterNames();
			for (String key : keys) {
				object.put(key, uri.getQueryParameter(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Looks up the root view again before removing, because endPlay may have cleared the shared
	 * field. Nothing happens if no overlay was created yet.
	 */
	private void removeLastCustomWebLayout() {
		rootView = getRootView();
		if ((rootView != null) && (mFloatLayout != null)) {
			rootView.removeView(mFloatLayout);
		}
	}

	/**
	 * Tells the game that a share flow has returned, using only a functionName and no result data.
	 */
	public static void shareBack() {
		try {
			JSONObject paramsJson = new JSONObject();

			paramsJson.put("functionName", "shareBack");

			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", paramsJson);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes only regular files directly inside the folder whose path ends in "dmp", and leaves
	 * subfolders untouched. It returns true whether or not anything was deleted.
	 */
	public static boolean deleteFoder(File file) {
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						if (files[i].getPath().endsWith("dmp"))
							files[i].delete();
					}
				}
			}
		}
		return true;
	}

	// 计算字符串的MD5摘要，返回小写十六进制字符串，出错时返回null
	public final String MD5(String inStr) {
		char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		String md5str = null;
		try {
			byte[] inStrBytes = inStr.getBytes();
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(inStrBytes);
			byte[] md5 = digest.digest();
			// Each digest byte becomes two hex characters, so the usual 16-byte MD5 digest gives
			// 32 characters. inStr.getBytes() uses the platform default charset, so non-ASCII
			// input hashes that encoding's bytes.
			int j = md5.length;
			char[] str = new char[j * 2];
			int k = 0;
			// Worked example: byte 0xA5 is -91 as a Java byte. b >>> 4 works on the sign-extended
			// int 0xFFFFFFA5 and gives 0x0FFFFFFA, and & 0x0f keeps 0xA, so 'a' is written. b &
			// 0x0f gives 5, so the pair is "a5". The shift binds tighter than &, so the mask is
			// applied after shifting.
			for (int i = 0; i < j; i++) {
				// 获得md5字符串中的每一个byte
				byte b = md5[i];
				// 从md5中取高4位
				str[k++] = hexChars[b >>> 4 & 0x0f];
				// 从md5中去低4位
				str[k++] = hexChars[b & 0x0f];
			}
			md5str = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5str;
	}

	/**
	 * 设置定时推送 { body:推送内容 key:推送标识 time:延迟秒数 repeatInterval:重复间隔 }
	 */
	public void addLocalNotification(JSONObject paramsJson) {
		System.out.println(TAG + "addLocalNotification prms=" + paramsJson);		
		if (null != paramsJson) {
			try {
				String message = paramsJson.getString("body");
				String tag = paramsJson.getString("key");
				// The delay is read as a double and truncated to whole seconds, then turned into
				// milliseconds. For example, 90.7 becomes 90 and then 90000 ms. A missing "body",
				// "key" or "time" throws JSONException, and that is caught and logged.
				int timeAfter = (int) paramsJson.getDouble("time");//单位为秒
				// Used when the request has no repeatInterval, and passed unchanged to
				// OnePushSDK.addLocalPush.
				int repeatInterval = 4;
				if ((paramsJson.has("repeatInterval"))) {
					repeatInterval = paramsJson.getInt("repeatInterval");
				}
				long times = timeAfter * 1000L;
				//添加本地推送
				OnePushSDK.getInstance().addLocalPush(tag, message, times, repeatInterval);
			} catch (Exception e) {
				e.printStackTrace();
				LogUnitils.printLog(TAG + "addLocalNotification e=" + e.toString());
			}
		}
	}

	/**
	 * Missing fields reach addRemotePush as "" because optString is used. Only exceptions from the
	 * push SDK call are caught.
	 */
	public void addRemoteNotification(JSONObject paramsJson) {
		System.out.println(TAG + "addRemoteNotification prms=" + paramsJson);

		// { gn:渠道id platform:平台id serverid:区服id pid:角色ID url:js链接 }
		String mGameName = paramsJson.optString("gn");
		String mPlatform = paramsJson.optString("platform");
		String serverid = paramsJson.optString("serverid");
		String pid = paramsJson.optString("pid");
		String url = paramsJson.optString("url");
		try {
			//添加远程推送
			OnePushSDK.getInstance().addRemotePush(mGameName, mPlatform, serverid, pid, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the launcher, through the INSTALL_SHORTCUT broadcast, to add a home-screen shortcut
	 * that opens this app's launch activity. onCreate calls it only while the "shortCut"
	 * preference is not "true".
	 */
	public void addShortCut() {
		PackageManager pm = gameactivity.getPackageManager();
		Intent i = pm.getLaunchIntentForPackage(gameactivity.getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		Intent add = new Intent();
		add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(gameactivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		Drawable iconDrawable = pm.getApplicationIcon(appInfo);
		Bitmap icon;
		// An icon that is not a BitmapDrawable, such as an adaptive or vector icon, is drawn onto
		// a new ARGB_8888 bitmap of its intrinsic size so it can go into the intent as a Bitmap.
		if (iconDrawable instanceof BitmapDrawable) {
			icon = ((BitmapDrawable) iconDrawable).getBitmap();
		} else {
			icon = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(icon);
			iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			iconDrawable.draw(canvas);
		}
		add.putExtra(Intent.EXTRA_SHORTCUT_NAME, (String) pm.getApplicationLabel(appInfo));
		add.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		add.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		// Asks the launcher not to create a second shortcut if one already exists.
		add.putExtra("duplicate", false);
		gameactivity.sendBroadcast(add);
	}

	// 音频库初始化接口
	public native void btAudioSetAndroidObjects();

	public enum fanctionType {
		K_ENTER_GAMESERVE, K_CREATE_NEWROLE, K_ENTER_THEGAMEHALL, K_OUTOF_STORYLINE, K_ROLE_LEVEL, K_FB_FEED, kComeInMainLayer, kNewPlatformAccount
	}

	/**
	 * Starts an ACTION_CALL intent for "tel:" + url. A missing "url" or a failed start is logged,
	 * not thrown.
	 */
	public void call(JSONObject paramsJson) {
		try {

			String message = paramsJson.getString("url");
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + message));
			startActivity(callIntent);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sango", e.getMessage());

		}
	}

	/**
	 * 取消所有本地推送
	 */
	public void cancelAllLocalNotification(JSONObject paramsJson) {
		LogUnitils.printLog(TAG + "cancelAllLocalNotification prms=" + paramsJson);
		try {
			OnePushSDK.getInstance().clearAllLocalNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消定时推送 paramsJson 定时推送tag
	 */
	public void cancelLocalNotification(JSONObject paramsJson) {
		LogUnitils.printLog(TAG + "cancelLocalNotification prms=" + paramsJson);
		try {
			// A missing "key" throws before the SDK is called, and is logged with the request.
			String tag = paramsJson.getString("key");
			OnePushSDK.getInstance().clearLocalNotificationByKey(tag);
		} catch (Exception e) {
			e.printStackTrace();
			LogUnitils.printLog(TAG + "cancelLocalNotification e=" + e.toString());
		}
	}

	/**
	 * Run every 60 seconds of foreground time by the timer task in onCreate. It finds this app's
	 * processes and tells the game when one passes the memory threshold.
	 */
	public void checkMemory() {
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// 获得系统里正在运行的所有进程
			List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessesList) {
				// 进程ID号
				int pid = runningAppProcessInfo.pid;
				// 进程名
				String processName = runningAppProcessInfo.processName;
				// Substring match, so extra processes such as "com.x.game:push" are measured
				// alongside "com.x.game".
				if (processName.indexOf(getPackageName()) != -1) {
					// 占用的内存
					int[] pids = new int[] { pid };
					int memorySize = activityManager.getProcessMemoryInfo(pids)[0].getTotalPss();
					System.out.println(processName + String.format(",pid = %d,total = %d", pid, memorySize));

					// getTotalPss is in kilobytes, so 409600 kB equals 400 MB. isSystemWarning "0"
					// separates this self-check from the system callback in onLowMemory, which
					// sends "1".
					if (memorySize > 409600) {
						Log.e("sdklib", "memory use 400M");
						JSONObject paramsJson = new JSONObject();
						paramsJson.put("functionName", "lowMemory");
						paramsJson.put("isSystemWarning", "0");
						AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", paramsJson);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports whether the named class has a public method, inherited ones included, with the given
	 * name. Parameter types are not compared. An unknown or empty class name returns false.
	 */
	public boolean checkMethodInfo(JSONObject paramsJson) {
		boolean result = false;
		try {
			String className = paramsJson.optString("classname");
			String funcname = paramsJson.optString("funcname");
			Class<?> clas = Class.forName(className);
			Method[] methods = clas.getMethods();
			for (Method method : methods) {
				if (funcname.equals(method.getName())) {
					result = true;
					break;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The caller's functionName is echoed back so the game can match the reply to its request. The
	 * result string is whatever BTPermissions.checkPermissions returns.
	 */
	public void checkPermission(JSONObject paramsJson) {
		String functionName = paramsJson.optString("functionName");
		String permission = paramsJson.optString("permission");
		String result = BTPermissions.checkPermissions(instances, permission);

		JSONObject sendJson = new JSONObject();

		try {

			sendJson.put("functionName", functionName);
			sendJson.put("result", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", sendJson);
	}

	/**
	 * Only detaches the overlay layout, and the argument is ignored. The same layout is replaced
	 * the next time createFloatView runs.
	 */
	public void closeCustomWebView(JSONObject paramsJson) {
		System.out.println("调用关闭功能");
		removeLastCustomWebLayout();
	}

	/**
	 * The text is trimmed before copying, and a missing "string" field copies "".
	 */
	@SuppressLint("NewApi")
	public void copyStringToPasteboard(JSONObject paramsJson) {

		String string = paramsJson.optString("string");
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		cmb.setText(string.trim());
	}

	/**
	 * Shows a confirm dialog. Only the positive button exits, and the negative button just closes
	 * the dialog.
	 */
	public void doExit() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确认退出游戏").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// isExit is set before shutting down so that native crash reports during teardown
				// are dropped by onCrashed and onNativeCrashed.
				isExit = true;
				preExit();
				exitGame();
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * 将dump文件路径包装后上报
	 * 
	 * @param dumpfile
	 *            dump文件路径
	 */
	protected void doSend(String dumpfile) {
		// Builds the same {"dumpPath": ...} shape that onCrashed receives, so both entry points
		// share doSend(JSONObject).
		JSONObject json = new JSONObject();
		try {
			json.put("dumpPath", dumpfile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		doSend(json);
	}

	/**
	 * Posts a native crash to crashHost + "/index.php". The fields are env "cpp", platform, OS,
	 * game name, every device-info key, every key of params, elapsed time, the dump path and the
	 * dump file as Base64. The HTTP post runs on the thread that calls this method.
	 */
	@SuppressLint("NewApi")
	protected void doSend(JSONObject params) {
		try {
			String dumpfile = params.getString("dumpPath");
			Log.e("crash", "doInBackground begin");
			// Any read failure gives "" here, and the report is still sent with an empty minidump.
			String minidump = readFileByLines(dumpfile);
			String crashHost = (String) proMap.get("crashHost");
			// Without a crashHost in bt.properties, nothing is sent and only a log line remains.
			if (!isNullOrEmpty(crashHost)) {
				String url = crashHost + "/index.php";
				HttpParams p = new HttpParams();
				p.put("env", "cpp");
				p.put("pl", getPlatform());
				p.put("os", "android");
				p.put("gn", getGameName());

				JSONObject info = PlatformUtil.getDeviceInfo(this);
				Iterator<String> it = info.keys();
				while (it.hasNext()) {
					String key = it.next();
					p.put(key, info.optString(key));
					LogUnitils.printLog(TAG + key + ":" + info.optString(key));
				}

				Iterator<String> it2 = params.keys();
				while (it2.hasNext()) {
					String key = it2.next();
					p.put(key, params.getString(key));
				}

				p.put("Time", timeI + "s");
				p.put("dumpfile", dumpfile);
				p.put("minidump", minidump);
				Log.e("crash", "sendDataByPost");
				sendDataByPost(url, p);

			} else {
				Log.i("sdklib", "not set crashHost in bt.properties");
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing "dumpPath", is shown to the user as a long toast
			// with the exception text.
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Exit the application
	 */
	public abstract void exit(JSONObject paramsJson);

	/**
	 * The game is sent "luaQuit" before finish() and System.exit(0), so the message is queued
	 * while the process still exists.
	 */
	protected void exitGame() {
		System.out.println(TAG + "exitGame");
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("functionName", "luaQuit");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", paramsJson);

		finish();

		System.exit(0);
	}

	public void gamePause(JSONObject paramsJson) {

	}

	/**
	 * Scales against a 1136x640 design size and keeps the smaller ratio so content fits both ways.
	 * For a 1920x1080 display, 1920/1136≈1.690 and 1080/640=1.6875, so the result is 1.6875.
	 */
	public float getAdaptationScale() {
		WindowManager wm = gameactivity.getWindowManager();
		float width = wm.getDefaultDisplay().getWidth();
		float hight = wm.getDefaultDisplay().getHeight();
		float sdkwidth = 1136;
		float sdkHight = 640;
		float widthValue = width / sdkwidth;
		float heightValue = hight / sdkHight;
		float scale = widthValue < heightValue ? widthValue : heightValue;
		return scale;
	}

	/**
	 * 获取安全区域
	 */
	@SuppressLint("DefaultLocale")
	public void getCustomWebViewDangerHeigth(JSONObject paramsJson) {
		JSONObject paramsJson2 = new JSONObject();
		int heigth = 0;
		try {
			// The top unsafe height comes from BTDeviceSDK. On the manufacturer named in the
			// check, a global "force_black" setting of 1 replaces it with the status bar height. A
			// missing setting reads as 0 and keeps the original value.
			heigth = BTDeviceSDK.getInstance().getTopDangerHeigth();
			// 针对小米增加判断
			String manufacturer = Build.MANUFACTURER.toLowerCase();
			if (manufacturer.contains("xiaomi")) {
				if (Settings.Global.getInt(getContentResolver(), "force_black", 0) == 1) {
					heigth = BTDeviceSDK.getInstance().getStatusBarHeight();
				}
			}
			paramsJson2.put("functionName", "getCustomWebViewDangerHeigth");
			paramsJson2.put("topDangerHeigth", heigth);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", paramsJson2);
	}

	/**
	 * Sends all six inset values from BTDeviceSDK in one callback, so the game can lay out around
	 * cut-outs and system bars.
	 */
	public void getDeviceFeature(JSONObject paramsJson) {

		JSONObject paramsJson2 = new JSONObject();
		try {
			paramsJson2.put("functionName", "getDeviceFeature");
			paramsJson2.put("statusBarHeight", BTDeviceSDK.getInstance().getStatusBarHeight());
			paramsJson2.put("navigationBarHeight", BTDeviceSDK.getInstance().getNavigationBarHeight());
			paramsJson2.put("topDangerHeigth", BTDeviceSDK.getInstance().getTopDangerHeigth());
			paramsJson2.put("bottomDangerHeight", BTDeviceSDK.getInstance().getBottomDangerHeight());
			paramsJson2.put("leftDangerWidth", BTDeviceSDK.getInstance().getLeftDangerWidth());
			paramsJson2.put("rightDangerWidth", BTDeviceSDK.getInstance().getRightDangerWidth());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", paramsJson2);
	}

	/**
	 * 当前渠道
	 */
	public String getGameName() {
		// Default channel name used in crash reports. Subclasses can override it, because it is
		// not final.
		return "cp";
	}

	/**
	 * Get local ip
	 */
	public String getLocalIpAddress() {
		// Returns the static ip field, and no method in this class assigns it a value.
		return ip;
	}

	/**
	 * Returns "WIFI", "mobile_" plus the subtype name (for example "mobile_LTE"), or "unkonw" when
	 * there is no connected network or the lookup throws.
	 */
	public String getNetwork() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.isAvailable() && networkInfo.isConnected()) {
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						if (networkInfo.getTypeName().equals("WIFI")) {
							return "WIFI";
						} else {
							return "mobile_" + networkInfo.getSubtypeName();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "unkonw";
	}

	/**
	 * 当前平台
	 */
	public abstract String getPlatform();

	/**
	 * Looks for the FrameLayout to attach overlays to. It tries the decor view itself, then its
	 * children from last to first, and for a non-FrameLayout group child, that child's own
	 * children from last to first. A match found one level down is returned at the top of the next
	 * outer iteration, or after the loop if it was the last child. The result is null if nothing
	 * matches.
	 */
	public FrameLayout getRootView() {
		View decorView = getWindow().getDecorView();
		FrameLayout rootView = null;
		if (decorView instanceof FrameLayout) {
			rootView = (FrameLayout) decorView;
			return rootView;
		} else if (decorView instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) decorView;
			for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
				if (rootView != null) {
					return rootView;
				}
				View child = viewGroup.getChildAt(i);
				if (child instanceof FrameLayout) {
					rootView = (FrameLayout) child;
					return rootView;
				} else if (child instanceof ViewGroup) {
					ViewGroup childViewGroup = (ViewGroup) child;
					for (int j = childViewGroup.getChildCount() - 1; j >= 0; j--) {
						View t = childViewGroup.getChildAt(j);
						if (t instanceof FrameLayout) {
							rootView = (FrameLayout) t;
							break;
						}
					}
				}
			}
		}
		return rootView;
	}

	/**
	 * 收集崩溃上报所需信息，交给native层处理
	 * 
	 * @param dumpfile
	 *            dump文件路径
	 */
	public void getUserInfo(String dumpfile) {
		// Packs the crash context with a "handleCrash" functionName and hands it to the native
		// handleCrash. That requires the native library to be loaded.
		JSONObject json = new JSONObject();
		try {
			json.put("functionName", "handleCrash");
			json.put("pl", getPlatform());// 平台名
			json.put("os", "android");// 操作系统
			json.put("gn", getGameName());//
			json.put("dumpPath", dumpfile);// dump文件路径
		} catch (Exception e) {
			Log.e("sanguo", "an error occured when collect crash info", e);
		}
		handleCrash(json.toString());
	}

	/**
	 * Registers with OnePushSDK using the application context, so the push service is not tied to
	 * this activity. The connection callbacks are left empty.
	 */
	protected void initPush() {
		LogUnitils.printLog(TAG + "initPush");
		//推送sdk初始化
		OnePushSDK.getInstance().init(gameactivity.getApplicationContext(), new OnePushListener() {
			@Override
			public void onServiceDisconnected() {

			}

			@Override
			public void onServiceConnected() {

			}
		});
	}


	public abstract void initialize(JSONObject paramsJson);

	/**
	 * Whitespace-only text counts as non-empty: "  " returns false.
	 */
	public boolean isNullOrEmpty(final String text) {
		return (text == null || "".equals(text));
	}

	/**
	 * 登录
	 */
	public abstract void login(JSONObject paramsJson);

	/**
	 * 注销
	 */
	public abstract void logout();

	/**
	 * 注销返回
	 */
	public abstract void logoutCallBack();

	/**
	 * start Activity
	 */
	public void myStartActivity(Intent i) {
		// Calls Activity's startActivity directly, skipping any override of startActivity in a
		// subclass.
		super.startActivity(i);
	}

	/**
	 * Called when an activity you launched exits, giving you the requestCode
	 * you started it with, the resultCode it returned, and any additional data
	 * from it.
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Answers the pending WebView file-chooser callback. A cancel sends null to both callbacks
		// and clears them, so the switch below then has nothing left to deliver.
		Uri uri = null;
		if (resultCode == RESULT_CANCELED) {
			if (mUploadMsg != null) {
				mUploadMsg.onReceiveValue(null);
				mUploadMsg = null;
			}
			if (mValueCallback != null) {
				mValueCallback.onReceiveValue(null);
				mValueCallback = null;
			}
		}
		switch (requestCode) {
		case REQUEST_CODE_PICK_IMAGE:
			try {
				if (data != null && resultCode == RESULT_OK) {
					uri = data.getData();
				}

				// The single-Uri callback wins when both are set. The array callback gets a
				// one-element array, which holds null if the result was OK but carried no data.
				if (mUploadMsg != null) {
					mUploadMsg.onReceiveValue(uri);
					mUploadMsg = null;
				} else if (mValueCallback != null) {
					mValueCallback.onReceiveValue(new Uri[] { uri });
					mValueCallback = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Empty on purpose in its effect: the default back handling does not finish the activity, and
	 * back presses are instead routed to exit(null) in onKeyDown.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Called when the activity is created.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// gameactivity and proMap must be set before anything below reads them. getProperties
		// feeds loadLibs and the crash handler, and addShortCut and initPush use gameactivity.
		gameactivity = this;
		this.getProperties();

		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The previous default handler is passed in so that DefaultExceptionHandler can chain to
		// it after reporting.
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this, handler));
		packageName = this.getApplicationContext().getPackageName();

		// instances is set before loadLibs because loadLibs ends with sendLaunchTracking, which
		// calls getUuid and getIMEI through the static instance.
		instances = this;
		HainaReport.getInstance().init(this);
		// The native library must be loaded before btAudioSetAndroidObjects and the other native
		// methods are called. Calling a native method with no library loaded throws
		// UnsatisfiedLinkError.
		loadLibs();
		// 判断是否需要加载音频库,true:需要
		if (isMapKey("btaudio")) {
			// The native audio setup runs only when the property is exactly "true".
			String btaudio = proMap.get("btaudio").toString();
			if (btaudio != null && !"".equals(btaudio)) {
				if ("true".equals(btaudio)) {
					btAudioSetAndroidObjects();
				}
			}
		}

		// The Cocos2d-x activity start-up runs only after the native library is loaded and the
		// optional audio objects are set.
		super.onCreate(savedInstanceState);
		initPush();
		// 保存启动参数
		GameConfigObject.getInstance().getProperties(gameactivity);
		try {
			ZYWebView.setActivity(this);
			AndroidNDKHelper.SetNDKReciever(this, this);
			TimerTask task = new TimerTask() {
				public void run() {// used by timer,timing thread
					if (isTop == true) {
						timeI++;
						// timeI grows only while isTop is true. For example, after 60 foreground
						// seconds timeI % 60 == 0 and checkMemory runs on the timer thread.
						if (timeI % 60 == 0) {
							checkMemory();
						}
					}

				}
			};

			// true makes it a daemon timer, so it does not keep the process alive. The first tick
			// comes after 1 s, then one every second.
			timer = new Timer(true);
			timer.schedule(task, 1000, 1000); // Thread the timer schedule

			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// Keeps the screen from turning off during play. onPause releases it and onResume
			// takes a new one.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
			mWakeLock.acquire();
			// readSharedPreferences returns "" when the key is absent, so the shortcut is created
			// on the first launch only. The flag is then stored as "true".
			String shortcutSign = readSharedPreferences("shortCut");
			if (!shortcutSign.equals("true")) {
				addShortCut();
				setSharedPreferences("shortCut", "true"); // only first time
			}

			BuglyReport report = new BuglyReport(this);
			report.checkLogFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//刘海屏初始化
		BTDeviceSDK.getInstance().init(this, getWindow().getDecorView(), new BTNotchChangeListener() {
			@Override
			public void onChange(boolean isNotchHide) {
				// The change is sent through SDKHelper.callBack with code "99" and isNotchHide "1"
				// or "0".
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				if (isNotchHide) {
					// 刘海屏幕隐藏（看不见凹陷区域）
					paramsMap.put("isNotchHide", "1");
				} else {
					// 刘海屏幕显示（能看见凹陷区域）
					paramsMap.put("isNotchHide", "0");
				}
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("99", "0", "刘海屏改变", paramsMap));
			}
		});
	}

	/**
	 * Releases the wake lock if onPause has not already done so, and stops push. A background
	 * thread then waits 200 ms, brings up the home screen and kills the process, while
	 * super.onDestroy() runs at once on this thread.
	 */
	@Override
	@SuppressLint("Wakelock")
	protected void onDestroy() {
		System.out.println(TAG + "sdklib onDestroy");
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		OnePushSDK.getInstance().onDestroy();
		new Thread() {
			public void run() {
				System.out.println(TAG + "Thread run");
				super.run();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.e("sanguo", "onDestroy2");

				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);

				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}.start();
		super.onDestroy();
	}

	/**
	 * 授权码获取回调
	 */
	public abstract void onGotAuthorizationCode(String openId, final String id);

	/**
	 * 获取错误
	 * 
	 * @param error
	 *            错误码
	 */
	public abstract void onGotError(int error);

	/**
	 * Every back key press calls the subclass's exit(null) before the default key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 系统内存不足时回调。
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			JSONObject paramsJson = new JSONObject();
			// "1" marks this as the system low-memory callback, while checkMemory sends "0".
			paramsJson.put("functionName", "lowMemory");
			paramsJson.put("isSystemWarning", "1");
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", paramsJson);
			Log.i("sdklib", "low memory");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the query parameters of an incoming data URI as a "giftCodeBack" callback. For
	 * example, "?code=ABC" sends {"code":"ABC","functionName":"giftCodeBack"}.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		Uri uri = intent.getData();

		if (uri != null) {
			JSONObject paramsJson = paserUrlParam(uri);
			try {
				// Put after parsing, so a query key named functionName is replaced.
				paramsJson.put("functionName", "giftCodeBack");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", paramsJson);
		}
	}

	/**
	 * The lock is released and the field set to null, which signals onResume to create a fresh
	 * one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sango", e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BTDeviceSDK.getInstance().onResume();

		OnePushSDK.getInstance().onResume();
		try {
			// Only creates a lock when none is held, so repeated resumes without a pause do not
			// stack locks.
			if (mWakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
				mWakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sango", e.getMessage());
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		isTop = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isTop = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		BTDeviceSDK.getInstance().onWindowFocusChanged(hasFocus);
	}

	/**
	 * 打开定制的WebView
	 * 
	 * @param paramsJson
	 *            url webW webH webPx webPy showCloseBtn showBg
	 */
	public void openCustomWebView(JSONObject paramsJson) {
		System.out.println(paramsJson);
		// optInt returns 0 for missing sizes or positions, so they pass the ">= 0" test. The
		// overlay is not created if the url, showBg or showCloseBtn is empty, or if any number is
		// negative.
		String btWeburl = paramsJson.optString("url");
		int btWebw = paramsJson.optInt("webW");
		int btWebh = paramsJson.optInt("webH");
		int btWebx = paramsJson.optInt("webPx");
		int btWeby = paramsJson.optInt("webPy");
		String showCloseBtn = paramsJson.optString("showCloseBtn");
		String showBg = paramsJson.optString("showBg");
		if (!"".equals(btWeburl) && btWebw >= 0 && btWebh >= 0 && btWebx >= 0 && btWeby >= 0 && !"".equals(showBg) && !"".equals(showCloseBtn)) {
			createFloatView(btWeburl, btWebw, btWebh, btWebx, btWeby, showCloseBtn, showBg);
		}
	}

	/**
	 * 打开URL
	 * 
	 * @param url
	 */
	public void openUrl(String url) {
		// Opens the URL with ACTION_VIEW. An unparseable URL or no handling activity makes
		// startActivity throw, and the JSON overload catches that.
		Uri u = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, u));
	}

	public void openUrl(JSONObject paramsJson) {
		try {

			String message = paramsJson.getString("url");
			openUrl(message);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sango", e.getMessage());
		}
	}

	/**
	 * Pay
	 */
	public abstract void pay(JSONObject paramsJson);

	/**
	 * Plays a video from an absolute path or the assets folder on a full-screen black layer above
	 * the game, with an optional tap-to-skip icon. Playback starts once the surface exists and the
	 * player is prepared, and every end path goes through endPlay.
	 */
	public void playVideo(JSONObject json) {
		LogUnitils.printLog(TAG + "playVideo json=" + json);
		View parent = gameactivity.getWindow().getDecorView();
		if (parent instanceof FrameLayout) {
			rootView = (FrameLayout) parent;
		} else if (parent instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) parent;
			for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
				// Because rootView is a field, a value left non-null by an earlier call is kept as
				// it is when the decor view is not itself a FrameLayout.
				if (rootView != null) {
					break;
				}
				View child = viewGroup.getChildAt(i);
				if (child instanceof FrameLayout) {
					rootView = (FrameLayout) child;
					break;
				} else if (child instanceof ViewGroup) {
					ViewGroup childViewGroup = (ViewGroup) child;
					for (int j = childViewGroup.getChildCount() - 1; j >= 0; j--) {
						View t = childViewGroup.getChildAt(j);
						if (t instanceof FrameLayout) {
							rootView = (FrameLayout) t;
							break;
						}
					}
				}
			}
		}
		// With no root view or no JSON, the game still gets a playFinish callback with flag -1.
		if (rootView == null || json == null) {
			LogUnitils.printLog(TAG + "playVideo rootView or json is null");
			this.endPlay(PLAY_ERROR);
			return;
		}

		String path = json.optString("path");
		final String fit = json.optString("fit");// true:满屏，false:等比例
		if (isNullOrEmpty(path)) {
			LogUnitils.printLog(TAG + "playVideo path is null");
			this.endPlay(PLAY_ERROR);
			return;
		}

		// An "assets/" prefix is removed so the rest is a path inside the asset manager. For
		// example, "assets/video/intro.mp4" becomes "video/intro.mp4".
		String assets_flag = "assets/";
		if (path.startsWith(assets_flag)) {
			path = path.replace(assets_flag, "");
		}

		videoPlayer = new MediaPlayer();
		videoPlayer.reset();

		try {
			// A leading slash means a file path. Anything else is opened as an asset descriptor,
			// using its offset and length, because assets can sit inside the APK.
			if (path.startsWith("/")) { // 是绝对路径
				videoPlayer.setDataSource(path);
			} else {
				AssetFileDescriptor afd = gameactivity.getAssets().openFd(path);
				videoPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUnitils.printLog(TAG + "playVideo setDataSource e=" + e.toString());
			this.endPlay(PLAY_ERROR);
			return;
		}

		this.playLayout = new RelativeLayout(gameactivity);
		FrameLayout.LayoutParams playLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.addView(this.playLayout, playLayoutParams);

		final SurfaceView playView = new SurfaceView(gameactivity);
		// Consuming every touch keeps taps from reaching the game under the video. Only the skip
		// icon can end playback early.
		playView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		RelativeLayout.LayoutParams playViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.playLayout.addView(playView, playViewParams);
		playLayout.setBackgroundColor(Color.BLACK);

		// Places the video surface above the window's main surface, so it shows over the game's
		// own rendering surface.
		playView.setZOrderMediaOverlay(true);

		playView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// prepareAsync runs only once the display surface exists. onPrepared then starts
				// playback.
				videoPlayer.setDisplay(holder);
				videoPlayer.prepareAsync();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				LogUnitils.printLog("surfaceChanged width=" + width + " height=" + height);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				holder.removeCallback(this);
			}
		});

		videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				// "false" fits the whole video inside the screen and centers it. Any other value
				// leaves it stretched to fill the screen.
				if ("false".equals(fit)) {
					DisplayMetrics dm = getResources().getDisplayMetrics();
					int screenWidth = dm.widthPixels;
					int screenHeight = dm.heightPixels;
					int playWidth = screenWidth;
					int playHeight = screenHeight;
					float screenRatio = 1f * screenWidth / screenHeight;
					float videoRatio = 1f * mp.getVideoWidth() / mp.getVideoHeight();
					// Example: on a 1920x1080 screen (ratio 1.78) with a 1440x1080 video (ratio
					// 1.33), the screen is wider, so the width becomes 1080*1.33=1440 and the
					// height stays 1080.
					if (screenRatio < videoRatio) {
						playHeight = (int) (screenWidth / videoRatio);
					} else {
						playWidth = (int) (screenHeight * videoRatio);
					}

					RelativeLayout.LayoutParams playViewNewParams = (RelativeLayout.LayoutParams) playView.getLayoutParams();
					playViewNewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					playViewNewParams.width = playWidth;
					playViewNewParams.height = playHeight;
					playView.setLayoutParams(playViewNewParams);
				}
			}
		});

		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener.
		videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int whatError, int extra) {
				LogUnitils.printLog(TAG + "onError whatError=" + whatError + " extra=" + extra);
				endPlay(PLAY_ERROR);
				return true;
			}
		});

		videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				LogUnitils.printLog(TAG + "onCompletion");
				endPlay(PLAY_FINISH);
			}
		});

		String icon = null;
		int iconX = 0, iconY = 0;
		// The icon follows the same "assets/" and leading-slash path rules as the video.
		if (json.has("icon")) {
			try {
				icon = json.getString("icon");
				if (icon.startsWith(assets_flag)) {
					icon = icon.replace(assets_flag, "");
				}
				iconX = json.optInt("iconX");
				iconY = json.optInt("iconY");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			InputStream is = null;
			try {
				if (icon.startsWith("/")) { // 是绝对路径
					is = new FileInputStream(icon);
				} else {
					is = gameactivity.getAssets().open(icon);
				}
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				ImageView imageView = new ImageView(gameactivity);
				imageView.setImageBitmap(bitmap);

				// The bitmap size is scaled by getAdaptationScale, but iconX and iconY are used as
				// raw pixel margins.
				RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams((int) (bitmap.getWidth() * getAdaptationScale()), (int) (bitmap.getHeight() * getAdaptationScale()));
				imageViewParams.leftMargin = iconX;
				imageViewParams.topMargin = iconY;
				this.playLayout.addView(imageView, imageViewParams);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						endPlay(PLAY_FINISH);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Empty hook that doExit calls before exitGame, so a subclass can run its own cleanup.
	 */
	public void preExit() {
	}

	/**
	 * Calls onTerminate, finish and onDestroy directly, then ends the process with System.exit(0).
	 */
	public void quit(JSONObject paramsJson) {
		this.getApplication().onTerminate();
		finish();
		onDestroy();

		// 彻底退出
		System.exit(0);

	}

	/**
	 * Read file with stream
	 * 
	 * @param fileName
	 *            文件路径
	 */
	public String readFileByBytes(String fileName) {
		File file = new File(fileName);
		InputStream in = null;
		String ret = "";
		try {
			System.out.println("以字节为单位读取文件内容，一次读一个字节：");
			// 一次读一个字节
			in = new FileInputStream(file);
			int tempbyte;
			while ((tempbyte = in.read()) != -1) {
				ret += (char) tempbyte;
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return ret;
	}

	/**
	 * 读取文件内容并返回其Base64编码
	 * 
	 * @param fileName
	 *            文件路径
	 */
	public String readFileByLines(String fileName) {
		String ret = "";
		try {
			InputStream in = new FileInputStream(fileName);
			// The buffer is sized from available() and filled with a single read call. It returns
			// "" if opening or reading throws.
			byte[] buffer = new byte[in.available()];// 计算输入流缓冲字节数组的大小
			in.read(buffer);

			// Base64.DEFAULT inserts line breaks in the output, and the text is sent as-is in the
			// minidump field.
			ret = Base64.encodeToString(buffer, Base64.DEFAULT);

			Log.d("crash", "read file begin55");

			buffer.clone();
			Log.d("crash", "read file begin66");

			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * getPreferences uses a file named after this activity's class, so each subclass has its own
	 * store. A missing key reads as "".
	 */
	protected String readSharedPreferences(String name) {
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		return sp.getString(name, "");
	}

	// 收到lua的用户数据回调,将k,v传递给sdk
	public void receiveInformationFromLua(JSONObject paramsJson) {
		// Hands game data to the handleInfonFromLua hook, which does nothing unless a subclass
		// overrides it.
		handleInfonFromLua(paramsJson);

	}

	/**
	 * Passes the permission name from the request to BTPermissions using the static instance, with
	 * no callback sent from here.
	 */
	public void requestPermission(JSONObject paramsJson) {
		String permission = paramsJson.optString("permission");
		BTPermissions.requestPermissions(instances, permission);
	}

	public void requestPermissions(Context context) {
		BTPermissions.requestPermissions(context);
	}

	// 重启程序
	public void restartApplication(JSONObject paramsJson) {

		Log.i("bt", "restartApplication");// 重启应用程序

		// Schedules this activity's class to start 100 ms later through AlarmManager, then ends
		// the process so the alarm brings up a fresh one. FLAG_CANCEL_CURRENT replaces any pending
		// intent with the same request code.
		Intent intent = new Intent(this, getClass());

		PendingIntent restartIntent = PendingIntent.getActivity(this, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// 0.1秒后重启应用
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);

		// 退出当前进程
		System.exit(0);

	}

	/**
	 * 海纳留存打点
	 */
	public void retentionHHW(JSONObject paramsJson) {
		// Passes the "content" text through unchanged to HainaReport.addRetention. A missing field
		// sends "".
		String logInfo = paramsJson.optString("content");
		HainaReport.getInstance().addRetention(logInfo);
	}

	/**
	 * Runs the HTTP POST on the calling thread and returns the response body from HttpClient.
	 */
	public String sendDataByPost(String url, HttpParams p) {

		String ret = HttpClient.defaultClient().httpPost(url, p);
		return ret;
	}

	/**
	 * 启动打点
	 * 
	 * @param param
	 *            打点阶段
	 */
	public void sendLaunchTracking(String param) {
		// Builds one launch-tracking record as a JSON-array literal holding a pipe-separated
		// string. The fields are device id, model, OS version, network, stage, platform, package
		// name, IMEI, app version, brand, total memory, device type and time zone. The empty "||"
		// slots are fixed blank fields. Field values are inserted without escaping.
		Log.d("sanguo", "sendLaunchTracking_" + getPlatform());
		try {

			JSONObject json = new JSONObject();
			String deviceId = getUuid();
			String platForm = getPlatform();

			String jsonString = "[\"TakeSample||" + deviceId + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + PlatformUtil.getNetwork(gameactivity) + "|" + param + "|" + platForm + "|StartUp|" + packageName + "|android|" + getIMEI() + "||" + PlatformUtil.gerVersionName(gameactivity) + "|" + Build.BRAND + "|" + PlatformUtil.getTotalMemory() + "|" + PlatformUtil.getDeviceType(gameactivity) + "|" + TimeZone.getDefault().getID() + "\"]";

			HainaReport.getInstance().addRetention(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 添加必要字段，例如角色名，区服等等
	public void setCrashInfo(JSONObject info) {

		Log.d("sdklib", "setCrashInfo");
		// Stored as given, and its keys go first into every Java crash report sent by
		// DefaultExceptionHandler.
		crashInfo = info;
	}

	public void setIsExit(boolean exit) {
		isExit = exit;
	}

	protected void setSharedPreferences(String key, String value) {
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit() writes synchronously, so the shortcut flag is saved before onCreate continues.
		editor.commit();
	}

	// share
	public void shareWeixin(JSONObject json) {
		try {
			// Loads the share helper by class name at run time, so the build does not need it.
			// initWX is looked up with the class two levels above the runtime class, which for a
			// direct subclass is Cocos2dxActivity. Both methods are invoked as static, and any
			// failure is only printed.
			Class<?> shareHelper = Class.forName("com.platform.weixin.ShareHelper");
			Method initmethod = shareHelper.getMethod("initWX", getClass().getSuperclass().getSuperclass());
			System.out.println(initmethod);
			initmethod.invoke(null, this);
			Method share = shareHelper.getMethod("shareWeixin", json.getClass());
			System.out.println(share);
			share.invoke(null, json);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only passes the call on to Activity. myStartActivity uses super explicitly for callers that
	 * need to skip subclass overrides.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	/**
	 * Installed as the default uncaught-exception handler in onCreate. It reports Java crashes to
	 * crashHost when BuglyReport allows it, then hands off to the previous handler and kills the
	 * process.
	 */
	public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

		private InterfaceAndroid act = null;
		/**
		 * The handler that was the default before this one, so the crash still reaches it after
		 * reporting.
		 */
		Thread.UncaughtExceptionHandler oldHandler = null;

		public DefaultExceptionHandler(InterfaceAndroid act, Thread.UncaughtExceptionHandler handler) {
			this.act = act;
			oldHandler = handler;
		}

		/**
		 * When BuglyReport.isBugNeedSend accepts the message, it posts the trace to crashHost on a
		 * new thread and then chains, goes home and kills the process. Otherwise it finishes the
		 * activity, goes home and kills the process without sending.
		 */
		private void sendCrashReport(final Thread thread, final Throwable ex) throws PackageManager.NameNotFoundException {
			String msg = ex.getLocalizedMessage();

			if (BuglyReport.isBugNeedSend(act.gameactivity, msg)) {
				{
					// 采集异常及其cause链的堆栈信息，最多10层
					StringBuffer detail = new StringBuffer();
					Throwable each = ex;
					// Walks at most 10 levels of the cause chain. For example, a RuntimeException
					// caused by an IOException gives two blocks, each a header line with class
					// name and message followed by its "at" stack lines.
					for (int i = 0; i < 10; i++) {
						String each_msg = (each.getLocalizedMessage() != null) ? each.getLocalizedMessage() : "";
						detail.append(each.getClass().getName() + " " + each_msg + "\n");
						StackTraceElement[] stacks = each.getStackTrace();
						for (int j = 0; j < stacks.length; j++) {
							detail.append("\t at " + stacks[j].toString() + "\n");
						}
						each = each.getCause();
						if (each == null) {
							break;
						}
					}

					final String crashHost = (String) proMap.get("crashHost");
					// With no crashHost, the crash goes straight to the previous handler and
					// nothing is posted.
					if (isNullOrEmpty(crashHost)) {
						Log.i("sdklib", "not set crashHost in bt.properties");
						if (oldHandler != null) {
							Log.d("sdklib", "oldHandler not null");
							oldHandler.uncaughtException(thread, ex);
						}
						return;
					}

					final String url = crashHost + "/index.php";
					final HttpParams datas = new HttpParams();
					// crashInfo keys are added first. The fixed fields below follow, including
					// "timecount" as seconds such as "125s" and the app's versionName.
					if (crashInfo != null) {
						Iterator<String> it = crashInfo.keys();
						while (it.hasNext()) {
							String key = it.next();
							datas.put(key, crashInfo.optString(key));
							Log.d("sdklib", key + ":" + crashInfo.optString(key));
						}
					}
					datas.put("env", "java");
					datas.put("pl", getPlatform());// 平台名
					datas.put("os", "android");// 操作系统
					datas.put("gn", getGameName());//
					datas.put("MODEL", Build.MODEL);
					datas.put("SystemVersion", Build.VERSION.RELEASE);
					datas.put("timecount", timeI + "s");
					datas.put("packagename", packageName);
					datas.put("uuid", getUuid());
					datas.put("AppVersion", getPackageManager().getPackageInfo(packageName, 0).versionName);
					datas.put("name", ex.getLocalizedMessage());
					datas.put("detail", detail.toString());// 消息内容

					// The post runs on a separate thread, followed by the previous handler, the
					// home screen and a process kill. An exception from the previous handler is
					// swallowed so the kill still happens.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Log.e("crash", "sendDataByPost");
							act.sendDataByPost(url, datas);
							if (oldHandler != null) {
								Log.d("sdklib", "oldHandler not null");
								try {
									oldHandler.uncaughtException(thread, ex);
								} catch (Exception e) {

								}
							}

							Intent homeIntent = new Intent(Intent.ACTION_MAIN);
							homeIntent.addCategory(Intent.CATEGORY_HOME);
							homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(homeIntent);

							android.os.Process.killProcess(android.os.Process.myPid());

						}
					}).start();
				}

			} else {

				// The else branch runs when the crash is not reported: the activity closes and the
				// process ends.
				act.gameactivity.finish();
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);

				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ex.printStackTrace();

			try {
				sendCrashReport(thread, ex);
				// The 500 ms pause gives the reporting thread time to post before this handler
				// returns.
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
