/*
 * Serves as the shared Android side of a game SDK: the host activity forwards its lifecycle, key,
 * permission and result callbacks here, and the native game calls the JSONObject-taking methods by
 * name and reads their return strings. Replies that are not return values go back through
 * AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", ...) as JSON tagged with an
 * ActionType code. onCreate(Activity) must run first: it stores the activity in gameactivity and
 * this object in the static instances, which nearly every member dereferences, and it builds the
 * helpers (order DAO, logo, user defaults, sensors, device SDK). State shared across calls
 * includes the wake lock, the isTop flag driving the one-second timer, crashInfo read by the crash
 * handler, paramsFromBrowser from launch URIs, and installApkPath held across a permission
 * request. Subclasses override the empty hooks such as createNewRole, preExit and setLoginInfo.
 */
package newsdk.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.http.HttpClient;
import com.bt.http.HttpParams;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.listener.BTNotchChangeListener;
import com.platform.main.sdk.browser.BTWebviewActivity;
import com.platform.main.sdk.db.DBOrderDao;
import com.platform.main.sdk.haina.HainaReport;
import com.platform.main.sdk.save.BTUserDefault;
import com.platform.main.sdk.scene.BTShowLogo;
import com.platform.main.sdk.screenshot.SystemScreenShotManager;
import com.platform.main.sdk.sensor.BTSensorManager;
import com.platform.onepush.sdk.OnePushListener;
import com.platform.onepush.sdk.OnePushSDK;
import com.platform.unitils.BTPermissions;
import com.platform.unitils.FileProvider;
import com.platform.unitils.Imager;
import com.platform.unitils.InnerBrowser;
import com.platform.unitils.VideoPlayer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import newsdk.easyndk.AndroidNDKHelper;
import newsdk.util.MiitInterface;

import org.go3k.utilities.ZYWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类主要负责每个渠道sdk形成自己的javaLib 集合所有sdk的功能
 */
@SuppressLint("NewApi")
public abstract class BaseSdk implements InterfaceSDK, InterfaceActivity, VideoPlayer.IPlayCallBack {
    /**
     * TAG is final and copies tag when the class loads, so assigning tag later changes only the
     * log calls that read tag directly, not those that use TAG.
     */
    public static String tag = "BTSDK_JAVA";
    public static final String TAG = BaseSdk.tag;

    /**
     * Set only by onCreate; every static accessor below reads instances.gameactivity, so calling
     * one before onCreate throws NullPointerException, except where a try block catches it, as in
     * getUuid.
     */
    public static BaseSdk instances = null;

    /**
     * Shared-preference keys written every 60 counted seconds by holdDeviceInfo: the
     * foreground-second counter and the app's memory figure.
     */
    public static final String BUGLY_TIME = "bugly_time";
    public static final String BUGLY_APP_MEMORY = "bugly_app_memory";

    /**
     * Request codes passed to requestPermission and matched again in onRequestPermissionsResult;
     * the read code resumes a pending APK install, the camera code opens the scanner.
     */
    public static final int CODE_FOR_READ_PERMISSION = 38776;
    public static final int CODE_FOR_CAMERA = 38777;
    /**
     * ID_start_capture is the request code used to start the scan activity; onActivityResult
     * treats a resultCode equal to ID_decode_succeeded as a decoded scan.
     */
    public static final int ID_start_capture = 8;
    public static final int ID_decode_succeeded = 3;

    /**
     * Counts seconds only while isTop is true, so it measures foreground time; static, so a second
     * BaseSdk object would share it.
     */
    public static long timeI = 0L;
    public Timer timer;

    /**
     * 权限检测框
     */
    private Dialog dialog = null;

    /**
     * The host activity, null until onCreate; used as the Context for every dialog, intent, toast
     * and helper.
     */
    protected Activity gameactivity = null;

    private InterfaceSDK platform = null;

    private BTShowLogo btShowLogo;
    private BTUserDefault btUserDefault;

    /**
     * Order matters: sendInformationToPlatform maps Type 0, 1 and 2 to these by ordinal, so
     * reordering or inserting a constant changes which hook a given Type reaches.
     */
    public enum fanctionType {
        K_CREATE_NEWROLE, K_ENTER_THEGAMEHALL, K_ROLE_LEVEL
    }

    /**
     * Written by onStart and onStop and read by the timer task on the timer thread.
     */
    public boolean isTop = false;

    /**
     * Threshold in the same units as PlatformUtil.getAppMemory, compared in checkMemory; onCreate
     * sets 500 and then any momery_warning config value, and setMemoryWarning can change it at run
     * time.
     */
    private int momery_warning;

    /**
     * When true, the crash handler calls restartApplication after posting the report; that call
     * ends in System.exit(0), so the steps after it in the upload thread are then not reached.
     */
    public boolean mIsRestartApp = true;
    /**
     * Created in onCreate; the three order methods near the end dereference it directly.
     */
    private DBOrderDao dbOrderDao;

    // 应用级别的屏幕截图
    private SystemScreenShotManager mSystemScreenShotManager = null;

    public BaseSdk() {
        super();
    }

    /** 异常处理 **/
    public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

        /**
         * The BaseSdk whose activity and sendDataByPost the handler uses; onCreate passes this.
         */
        private BaseSdk act = null;

        Thread.UncaughtExceptionHandler oldHandler = null;

        /**
         * oldHandler is the default handler that was installed before this one, so the previous
         * crash handling still runs after the report is posted.
         */
        public DefaultExceptionHandler(BaseSdk act, Thread.UncaughtExceptionHandler oldHandler) {
            this.act = act;
            this.oldHandler = oldHandler;
        }

        /**
         * BuglyReport.isBugNeedSend decides from the message whether to report. If so, the report
         * is assembled here and posted from a new thread that then optionally restarts, chains to
         * oldHandler, shows the home screen and kills the process; otherwise the activity is
         * finished and the process killed at once with no upload.
         */
        private void sendCrashReport(final Thread thread, final Throwable ex) {
            if (BuglyReport.isBugNeedSend(act.gameactivity, ex.getLocalizedMessage())) {
                StringBuffer stackTraceMsg = new StringBuffer();
                Throwable cause = ex;
                // Walks the cause chain for at most 10 levels; an exception wrapping one cause
                // produces two blocks, each a class name and message line followed by tab-indented
                // "at" frames.
                for (int causes = 0; causes < 10; causes++) {
                    stackTraceMsg.append(cause.getClass().getName() + " "
                        + (cause.getLocalizedMessage() != null ? cause.getLocalizedMessage() : "")
                        + "\n");
                    StackTraceElement[] els = cause.getStackTrace();
                    for (int i = 0; i < els.length; i++) {
                        stackTraceMsg.append("\t at " + els[i].toString() + "\n");
                    }
                    cause = cause.getCause();
                    if (cause == null) {
                        break;
                    }
                }
                // The report goes to the crashHost config value with "/index.php" appended.
                final String url = GameConfigObject.getInstance().get("crashHost").toString()
                    + "/index.php";

                final HttpParams datas = new HttpParams();

                // 额外增加崩溃信息
                if (BaseSdk.this.crashInfo != null) {
                    Iterator<String> infoit = BaseSdk.this.crashInfo.keys();
                    while (infoit.hasNext()) {
                        String infomKey = infoit.next();
                        datas.put(infomKey, BaseSdk.this.crashInfo.optString(infomKey));
                        LogUnitils.printLog(TAG + infomKey + ":"
                            + BaseSdk.this.crashInfo.optString(infomKey));
                    }
                }

                datas.put("env", "java");
                datas.put("pl", BaseSdk.this.getPlatform());
                datas.put("os", "android");
                datas.put("gn", GameConfigObject.getInstance().get("gn"));

                // Every key of the device-info JSON becomes a separate form field.
                JSONObject deviceInfo = PlatformUtil.getDeviceInfo(BaseSdk.instances.gameactivity);
                Iterator<String> keys = deviceInfo.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    datas.put(key, deviceInfo.optString(key));
                }

                datas.put("uuid", getUuid(null));

                String detailMsg = ex.getLocalizedMessage();

                datas.put("name", detailMsg);
                datas.put("detail", stackTraceMsg.toString());

                // The upload runs on its own thread because the crash may be on the main thread,
                // where Android refuses network calls; the order after it is post, optional
                // restart, oldHandler, home screen, then killProcess.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(tag, "sendDataByPost");

                        DefaultExceptionHandler.this.act.sendDataByPost(url, datas);
                        if (mIsRestartApp) {
                            restartApplication(null);
                        }
                        if (DefaultExceptionHandler.this.oldHandler != null) {
                            LogUnitils.printLog(TAG + "oldHandler not null");
                            DefaultExceptionHandler.this.oldHandler.uncaughtException(thread, ex);
                        }
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Sends the home intent with FLAG_ACTIVITY_NEW_TASK before the process is
                        // killed so the user lands on the launcher rather than a blank task.
                        startActivity(intent);

                        android.os.Process.killProcess(android.os.Process.myPid());

                    }
                }).start();
            } else {
                // Reached when isBugNeedSend rejects the crash: no network work, just finish, home
                // screen and kill.
                DefaultExceptionHandler.this.act.gameactivity.finish();

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        }

        /**
         * Prints, hands off to sendCrashReport, then sleeps one second so the crashing thread does
         * not return while the upload thread is still posting and ending the process.
         */
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();
            sendCrashReport(thread, ex);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void initPIManager() {

    }

    public void addShortCut() {

    }

    /**
     * Empty hooks reached through sendInformationToPlatform; channel subclasses override the ones
     * they report.
     */
    public void createNewRole(JSONObject prms) {

    }

    public void enterTheGameHall(JSONObject prms) {

    }

    public void roleLevel(JSONObject prms) {

    }

    /**
     * optInt returns 0 for a missing or non-numeric Type, so such input selects K_CREATE_NEWROLE;
     * a null prms throws inside the try, is caught, and also gives 0, calling createNewRole(null).
     * A Type outside 0 to 2 makes values()[type] throw ArrayIndexOutOfBoundsException, which is
     * not caught here.
     */
    public void sendInformationToPlatform(JSONObject prms) {
        int type = 0;
        try {
            type = prms.optInt("Type");
        } catch (Exception e) {

        }
        fanctionType fType = fanctionType.values()[type];
        switch (fType) {
            case K_CREATE_NEWROLE:
                createNewRole(prms);
                break;
            case K_ENTER_THEGAMEHALL:
                enterTheGameHall(prms);
                break;
            case K_ROLE_LEVEL:
                roleLevel(prms);
                break;
        }
    }

    /**
     * VideoPlayer callback. While the startup logo sequence is showing, PLAY_ERROR ends the logo
     * and PLAY_FINISH moves on to the logo view, and other codes do nothing; otherwise the code is
     * forwarded to the game as ActionType 12 with errornu set to it. btShowLogo is created in
     * onCreate, so this needs onCreate to have reached that step.
     */
    @Override
    public void endPlay(int code) {
        LogUnitils.printLog(TAG + "endPlay");

        if (btShowLogo.isShowing) {
            switch (code) {
                case VideoPlayer.PLAY_ERROR: {
                    // error
                    btShowLogo.logoFinishCallBack();
                }
                    break;
                case VideoPlayer.PLAY_FINISH: {
                    // normal
                    btShowLogo.showLogoView(null);
                }
                    break;
            }
        } else {
            // 视频播放回调
            JSONObject callBack = new JSONObject();
            try {
                callBack.put("ActionType", "12");
                callBack.put("errornu", String.valueOf(code));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", callBack);

        }

    }

    /**
     * Default answer for channels without login state; subclasses override.
     */
    public String isLogined(JSONObject prms) {
        return "0";
    }

    /**
     * Returns "" if the package is not found; reads through instances, so it needs onCreate first.
     */
    public static String getVersion() {

        String pName = "";// 版本名

        try {
            PackageManager pManager = instances.gameactivity.getPackageManager();
            PackageInfo pInfo = pManager
                .getPackageInfo(instances.gameactivity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            pName = pInfo.versionName; // 版本名
            Log.v(tag, pName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return pName;
    }

    /**
     * Cache of the last device-feature JSON, starting as "{}"; the volatile flag marks a fetch in
     * progress and the counter bounds the wait.
     */
    private static String deviceFeature = "{}";
    private static volatile boolean runGetDeviceFeature = false;
    private static int runGetDeviceFeatureCount = 1;

    /**
     * Turns UI-thread work into a synchronous return. The first caller sets the flag, posts the
     * work and polls every 10 ms until the flag clears or the counter reaches 100, about 990 ms,
     * then returns the cache. A caller arriving while the flag is set gets the previous cache at
     * once. Called on the UI thread, runOnUiThread runs the work immediately, so the loop is
     * skipped.
     */
    public static String getDeviceFeature(JSONObject prms) {
        if (runGetDeviceFeature == false) {
            runGetDeviceFeature = true;
            Log.d("BTJAVA","thread begin");
            instances.gameactivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("functionName","getDeviceFeature");
                        object.put("statusBarHeight",BTDeviceSDK.getInstance().getStatusBarHeight());
                        object.put("navigationBarHeight",BTDeviceSDK.getInstance().getNavigationBarHeight());
                        // topDangerHeigth and topDangerHeight carry the same value so readers of
                        // either spelling get it.
                        object.put("topDangerHeigth",BTDeviceSDK.getInstance().getTopDangerHeigth());

                        // 同时提供拼写正确的键名
                        object.put("topDangerHeight",BTDeviceSDK.getInstance().getTopDangerHeigth());
                        object.put("bottomDangerHeight",BTDeviceSDK.getInstance().getBottomDangerHeight());
                        object.put("leftDangerWidth",BTDeviceSDK.getInstance().getLeftDangerWidth());
                        object.put("rightDangerWidth",BTDeviceSDK.getInstance().getRightDangerWidth());
                        Log.e(BaseSdk.TAG,"getDeviceFeature result= "+object.toString());
                        // The cache is replaced only when every put succeeds; after an exception
                        // the previous value, or the initial "{}", is returned.
                        deviceFeature = object.toString();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        // Clearing in finally releases the polling caller even when BTDeviceSDK
                        // throws; on a timeout the flag stays set until this runs, so later
                        // callers get the cache meanwhile.
                        runGetDeviceFeature = false;
                    }
                }
            });

            // 最多等待约1秒
            runGetDeviceFeatureCount = 1;
            // Counter starts at 1 and breaks at 100, giving at most 99 sleeps of 10 ms.
            while(runGetDeviceFeature) {
                try {
                    Thread.sleep(10);
                    runGetDeviceFeatureCount = runGetDeviceFeatureCount + 1;
                    if (runGetDeviceFeatureCount >= 100) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } else {
            return deviceFeature;
        }

        Log.d("BTJAVA","thread end");
        return deviceFeature;
    }

    /**
     * Same pattern as the device-feature cache, but resolution starts as "", which is what a
     * caller receives if the first fetch has not finished.
     */
    private static String resolution = "";
    private static volatile boolean runGetResolution = false;
    private static int runGetResolutionCount = 1;
    /**
     * Same synchronous-wait scheme as getDeviceFeature, bounded to about one second; the result is
     * width and height as strings plus errornu "0", for example
     * {"width":"1920","height":"1080","errornu":"0"}.
     */
    @SuppressLint("NewApi")
    public String getResolution(JSONObject prms) {

        if (runGetResolution == false) {
            runGetResolution = true;
            Log.d("BTJAVA","thread begin");
            gameactivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject iJSONObject = new JSONObject();
                        Point point = BTDeviceSDK.getInstance().getDisplayResolution();

                        iJSONObject.put("width", String.valueOf(point.x));
                        iJSONObject.put("height", String.valueOf(point.y));
                        iJSONObject.put("errornu", "0");
                        Log.e(BaseSdk.TAG,"getResolution result= "+iJSONObject.toString());
                        resolution = iJSONObject.toString();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        runGetResolution = false;
                    }
                }
            });

            // 最多等待约1秒
            runGetResolutionCount = 1;
            while(runGetResolution) {
                try {
                    Thread.sleep(10);
                    runGetResolutionCount = runGetResolutionCount + 1;
                    if (runGetResolutionCount >= 100) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d("BTJAVA","thread end");
            Log.d("BTJAVA resolution",resolution);
        }

        return resolution;
    }

    /**
     * Returns "" when the native method is not linked, such as before loadLibs has loaded the
     * library that defines it, instead of letting UnsatisfiedLinkError escape.
     */
    public static String getLibraryArchJava() {

        String arch = "";
        try {
            arch = getLibraryArch();
        }
        catch (UnsatisfiedLinkError e){
        }
        return arch;
    }

    /**
     * Both natives are resolved in the library loaded by loadLibs; btAudioSetAndroidObjects is
     * called from onCreate only when the btaudio config value is "true".
     */
    public static native String getLibraryArch();

    public native void btAudioSetAndroidObjects();

    /**
     * 功能：屏幕截图
     **/
    public void captureScreen(JSONObject prms) {
        Imager.getInstacne(gameactivity).captureScreen(prms);
    }

    public void onClipImage(JSONObject prms) {
        Imager.getInstacne(gameactivity).onClipImage(prms);
    }

    /**
     * A non-empty exclusive value opens a separate BTWebviewActivity that receives the whole prms
     * as a JSON string extra named prms; otherwise the shared in-app browser opens in the current
     * activity. optString returns "" for a missing key.
     */
    public void openCustomWebView(JSONObject prms) {
        // 多一层，为了判断exclusive
        String exclusive = prms.optString("exclusive");
        if (exclusive == null || "".equals(exclusive)) {
            InnerBrowser.getInstacne(gameactivity).openCustomWebView(prms);
        } else {
            Intent intent = new Intent(gameactivity, BTWebviewActivity.class);
            intent.putExtra("prms", prms.toString());
            myStartActivity(intent);
        }
    }

    /**
     * prms is not used; the shared browser is always closed.
     */
    public void closeCustomWebView(JSONObject prms) {
        InnerBrowser.getInstacne(gameactivity).closeCustomWebView(null);
    }

    public void doCustomWebViewAction(JSONObject prms) {
        InnerBrowser.getInstacne(gameactivity).doCustomWebViewAction(prms);
    }

    public void playVideo(JSONObject prms) {
        VideoPlayer.getInstacne(gameactivity).playVideo(prms, this);
    }

    private void _installApk(String file) {
        System.out.println("_installApk file=" + file);
        Uri data = null;
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String fs = null;
            try {
                PackageManager pm = gameactivity.getPackageManager();
                PackageInfo pinfo = pm.getPackageInfo(gameactivity.getPackageName(),
                    PackageManager.GET_PROVIDERS);
                ProviderInfo[] pis = pinfo.providers;
                for (ProviderInfo provider : pis) {
                    if (provider.name.equals("com.platform.unitils.FileProvider"))
                        fs = provider.authority;
                }
                data = FileProvider.getUriForFile(gameactivity, fs, new File(file));
            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(gameactivity, "安装出错", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Before N a plain file URI is allowed; setFlags here and on the N branch replaces any
            // flags rather than adding to them.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            data = Uri.fromFile(new File(file));
        }
        i.setDataAndType(data, "application/vnd.android.package-archive");
        gameactivity.startActivity(i);
    }

    /**
     * Remembered so onRequestPermissionsResult can resume the install after the read permission is
     * granted.
     */
    private String installApkPath;

    /**
     * An empty or missing path returns silently; otherwise the install starts at once if read
     * permission is held, or after the grant arrives in onRequestPermissionsResult.
     */
    public void installApk(JSONObject prms) {
        System.out.println("installApk prms=" + prms);
        String path = prms.optString("path");
        if (path == null || "".equals(path)) {
            return;
        }
        installApkPath = path;
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            _installApk(path);
        } else {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, CODE_FOR_READ_PERMISSION);
        }
    }

    public void pause(JSONObject prms) {
    }

    // 判断字符串是否为null或者空
    public boolean isNullOrEmpty(String s) {
        if (s == null || "".equals(s)) {
            return true;
        }
        return false;
    }

    /**
     * 本地消息添加
     **/
    public void addLocalNotification(JSONObject prms) {
        System.out.println(TAG + "addLocalNotification prms=" + prms);
        if (prms != null) {
            try {
                String body = prms.getString("body");
                String key  = prms.getString("key");
                // body, key and time are required: getString or getDouble throws for a missing
                // one, the catch logs it, and nothing is scheduled. time is in seconds and is
                // truncated, so 90.7 becomes 90. repeatInterval defaults to 4 and is passed to
                // OnePushSDK unchanged.
                int time = (int) prms.getDouble("time");
                int repeatInterval = 4;
                if (prms.has("repeatInterval")) {
                    repeatInterval = prms.getInt("repeatInterval");
                }
                // Multiplying by 1000L widens to long first, so 3000000 seconds gives 3000000000
                // ms instead of overflowing int.
                long t = time * 1000L;

                OnePushSDK.getInstance().addLocalPush(key, body, t, repeatInterval);
            } catch (Exception e) {
                e.printStackTrace();
                LogUnitils.printLog(TAG + "addLocalNotification e=" + e.toString());
            }
        }
    }

    /**
     * 云控消息添加
     **/
    public void addRemoteNotification(JSONObject prms) {
        // Missing keys become ""; the platform key is sent as the workcat argument. A null prms is
        // not caught here.
        System.out.println(TAG + "addRemoteNotification prms=" + prms);

        String gn = prms.optString("gn");
        String workcat = prms.optString("platform");
        String serverid = prms.optString("serverid");
        String pid = prms.optString("pid");
        String url = prms.optString("url");
        OnePushSDK.getInstance().addRemotePush(gn, workcat, serverid, pid, url);
    }

    /**
     * 推送消息删除
     **/
    public void cancelLocalNotification(JSONObject prms) {
        LogUnitils.printLog(TAG + "cancelLocalNotification prms=" + prms);
        try {
            // This local tag hides the static log tag inside the try block; a missing key throws
            // JSONException, which is logged.
            String tag = prms.getString("key");
            OnePushSDK.getInstance().clearLocalNotificationByKey(tag);
        } catch (Exception e) {
            e.printStackTrace();
            LogUnitils.printLog(TAG + "cancelLocalNotification e=" + e.toString());
        }
    }

    /**
     * 本地消息清除
     **/
    public void cancelAllLocalNotification(JSONObject prms) {
        LogUnitils.printLog(TAG + "cancelAllLocalNotification prms=" + prms);
        OnePushSDK.getInstance().clearAllLocalNotification();
    }

    /**
     * 消息声音设置
     **/
    public void setNotificationSound(JSONObject prms) {
        LogUnitils.printLog(TAG + "setNotificationSound prms=" + prms);
        String soundName = prms.optString("soundName");
        OnePushSDK.getInstance().setNotificationSound(soundName);
    }

    /** 本地地址 **/
    public static String getWritablePath(JSONObject prms) {
        // Same path as getFilesDir, reachable statically through instances.
        return instances.gameactivity.getFilesDir().getAbsolutePath();
    }

    /** 获取/data/data下的地址路径 **/
    public String getFilesDir(JSONObject prms) {
        return gameactivity.getFilesDir().getAbsolutePath();
    }

    /** 读取文件内容 **/
    public static String getFileData(JSONObject prms) {
        String filename = prms.optString("filename");
        Log.d("BT_SDK_JAVA", "getFileData:" + filename);
        return PlatformUtil.readFileWithEncode(filename, instances.gameactivity);
    }

    /** 删除目录下的dmp文件 **/
    public static boolean deleteFoder(File folder) {
        // Deletes only plain files directly inside folder whose path ends with "dmp";
        // subdirectories are not entered and failed deletes are ignored. Returns true in every
        // case, including when folder is missing or not a directory.
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile() && files[i].getPath().endsWith("dmp")) {
                        files[i].delete();
                    }
                }
            }
        }
        return true;
    }

    /** 获取设备信息 **/
    public static String getDeviceInfo(JSONObject prms) {
        return PlatformUtil.getDeviceInfo(instances.gameactivity).toString();
    }

    /** 获取IMEI码 **/
    public static String getIMEI() {
        return DeviceUuidFactory.getIMEI(instances.gameactivity);
    }

    public static String getIMEI(JSONObject p) {
        return DeviceUuidFactory.getIMEI(instances.gameactivity);
    }

    /** 获取包名 **/
    public static String getPN() {
        return instances.gameactivity.getPackageName();
    }

    /** 获取崩溃日志目录 **/
    public static String getSDCardPath(JSONObject p) {
        // Returns the BuglyReport crash-log directory, not the external storage root the name
        // suggests.
        return BuglyReport.getBuglyDir(instances.gameactivity);
    }

    /** 获取设备标示码 **/
    public static String getUuid(JSONObject p) {
        // Returns "" on any exception, including the NullPointerException thrown before onCreate
        // sets instances.
        String result = "";
        try {
            result = DeviceUuidFactory.getUUID(instances.gameactivity).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 获取当前屏幕亮度
    public String getMainScreenBrightness(JSONObject prms) {
        // Returns "0.0" if reading fails; otherwise a float string in the 0 to 1 range.
        String b = "0.0";
        try {
            float lightValue = gameactivity.getWindow().getAttributes().screenBrightness;
            // 窗口未设置亮度时读取系统亮度
            if (Float.compare(lightValue, -1f) == 0) {
                // A window value of -1 means the window follows the system setting, which is
                // stored as 0 to 255; for example 128 becomes 128 / 255 = 0.50196.
                lightValue =
                    Settings.System.getInt(gameactivity.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            }
            b = String.valueOf(lightValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    // 设置当前屏幕亮度
    public void setMainScreenBrightness(JSONObject prms) {
        // Values above 1.0 are clamped to 1.0; lower values, including -1 which returns the window
        // to the system brightness, pass through. A non-numeric string throws
        // NumberFormatException, which is caught and leaves brightness unchanged.
        try {
            if (prms.has("brightness")) {
                float b = Float.valueOf(prms.optString("brightness"));
                if (b > 1.0f) {
                    b = 1.0f;
                }
                WindowManager.LayoutParams lp = gameactivity.getWindow().getAttributes();
                lp.screenBrightness = b;
                gameactivity.getWindow().setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 按1136x640计算适配缩放比例 */
    public float getAdaptationScale() {
        // Uses the default display size as reported to this window, which may exclude system bars.
        WindowManager windowManager = gameactivity.getWindowManager();
        float width = windowManager.getDefaultDisplay().getWidth();
        float height = windowManager.getDefaultDisplay().getHeight();
        // Takes the smaller of the two axis ratios so a 1136x640 design fits inside the screen;
        // for 1920x1080, 1920/1136 = 1.690 and 1080/640 = 1.6875, so 1.6875 is returned.
        return width / 1136.0F < height / 640.0F ? width / 1136.0F : height / 640.0F;
    }

    /** 获取操作系统版本 */
    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 获取字符串长度 */
    public static int getLength(String param) {
        // param must be valid JSON text; on a parse error pr stays null and optString then throws
        // NullPointerException. A missing string key gives length 0, and length counts UTF-16
        // units, so one emoji counts as 2.
        JSONObject pr = null;
        try {
            pr = new JSONObject(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = pr.optString("string");
        LogUnitils.printLog(TAG + "string is:" + json);
        return json.length();
    }

    /** 获取产品型号 */
    public static String getModel() {
        return Build.MODEL;
    }

    /** 复制字符串到剪贴板 */
    @SuppressLint("NewApi")
    public void copyStringToPasteboard(JSONObject prms) {
        // Copies the trimmed text; a missing key copies "".
        String text = prms.optString("string");
        ((ClipboardManager) gameactivity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text.trim());
    }

    /**
     * 退出确认框
     */
    public void doExit() {
        // PIHelper.onDestroy runs as soon as the dialog is shown, whether the player then confirms
        // or cancels.
        Log.d(tag, "doExit");
        PIHelper.onDestroy();

        AlertDialog.Builder builder = new AlertDialog.Builder(gameactivity);
        builder.setTitle("提示").setMessage("确认退出游戏").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            // Confirm sets isExit, gives the channel subclass its preExit hook, then exitGame ends
            // the process.
            public void onClick(DialogInterface dialog, int which) {
                isExit = true;
                preExit(); // 加上平台退出接口调用
                exitGame(); // 加上退出消息抛出和应用退出
            }
        }).setNegativeButton("取消", null).show();

    }

    /**
     * The ActionType 7 message is sent before finish and System.exit(0), because nothing after
     * exit runs.
     */
    protected void exitGame() {
        System.out.println(TAG + "exitGame");
        JSONObject callBack = new JSONObject();
        try {
            callBack.put("ActionType", "7");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", callBack);

        gameactivity.finish();
        System.exit(0);
    }

    public void preExit() {

    }

    /**
     * Base channels add no order fields, so this returns ""; subclasses fill the map.
     */
    public String getOrderExt(JSONObject prms) {

        Map<String, String> params = new HashMap<String, String>();
        return map2String(params);
    }

    /**
     * Each entry is prefixed with "&", so {a=1, b=2} gives "&a=1&b=2" in HashMap iteration order;
     * keys and values are not URL-encoded, and a null map gives "".
     */
    public String map2String(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append("&");
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
            }
        }

        return sb.toString();
    }

    /**
     * Returns the default time-zone ID, such as "Europe/Paris", not a country code; prms is
     * ignored.
     */
    public static String getLocaleCountryCode(JSONObject prms) {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getID();
    }

    public String getLocaleInfo(JSONObject prms) {
        JSONObject json = new JSONObject();
        try {
            Locale mLocale = Locale.getDefault();
            try {
                // Currency.getInstance throws for a locale without a country, such as plain "en",
                // so both currency fields become "" while the other fields are still filled.
                Currency currency = Currency.getInstance(mLocale);
                json.put("CurrencyCode", currency.getCurrencyCode());
                json.put("CurrencySymbol", currency.getSymbol());
            } catch (Exception e) {
                e.printStackTrace();
                json.put("CurrencyCode", "");
                json.put("CurrencySymbol", "");
            }
            json.put("Country", mLocale.getCountry());
            json.put("DisplayCountry", mLocale.getDisplayCountry());
            json.put("Language", mLocale.getLanguage());
            TimeZone timeZone = TimeZone.getDefault();
            json.put("TimeZoneID", timeZone.getID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * A missing url key throws JSONException, which is caught and logged; otherwise the string
     * overload opens it.
     */
    public void openUrl(JSONObject obj) {
        String url;
        try {
            url = obj.getString("url");
            openUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, e.getMessage());
        }

    }

    // Open phone number screen and maintain system default
    public void call(JSONObject obj) {
        try {
            // The phone number is read from the url key; ACTION_CALL dials at once and needs the
            // CALL_PHONE permission, otherwise the SecurityException is caught and logged.
            String phoneNum = obj.getString("url");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
            startActivity(intent);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e(tag, e1.getMessage());
        }
    }

    /**
     * First tries a plain ACTION_VIEW. If starting it throws, the intent is rebuilt and pinned to
     * whichever activity resolves it; if nothing resolves, the second startActivity throws out of
     * this method.
     */
    public void openUrl(String url) {
        Log.d(url, "openUrl:" + url);
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        // 默认方式打开失败时，指定解析到的组件再打开
        catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ComponentName cn = intent.resolveActivity(gameactivity.getPackageManager());
            if (cn != null) {
                intent.setClassName(cn.getPackageName(), cn.getClassName());
            }
            this.startActivity(intent);

        }
    }

    /**
     * Unlike checkMemory, this ActionType 13 message carries isSystemWarning "1" and no memory
     * figures.
     */
    public void onLowMemory() {
        try {
            JSONObject callBack = new JSONObject();
            callBack.put("ActionType", "13");
            callBack.put("errornu", "0");
            callBack.put("isSystemWarning", "1");
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", callBack);
            Log.i(tag, "low memory");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static flag set by the exit dialog and by setIsExit.
     */
    private static boolean isExit = false;

    /**
     * Order matters: gameactivity and instances first, since everything else reads them; config
     * properties before loadLibs, which takes its path and name from config; the crash handler
     * next; and native audio setup only after the library is loaded. The remaining steps share one
     * try, so an exception in any step skips every step after it, for example leaving dbOrderDao
     * or btShowLogo null.
     */
    public void onCreate(Activity activity) {
        this.gameactivity = activity;

        instances = this;

        GameConfigObject.getInstance().getProperties(this.gameactivity);
        loadLibs(GameConfigObject.getInstance().get("updatelibpath"),
            GameConfigObject.getInstance().get("libname"));

        boolean isBreakOn = true;

        // The handler stays on unless breakpad is exactly "off"; a missing or empty value keeps it
        // on.
        if (GameConfigObject.getInstance().isMapKey("breakpad")) {
            String stats = GameConfigObject.getInstance().get("breakpad");
            if (stats != null && !"".equals(stats)) {
                if ("off".equals(stats)) {
                    isBreakOn = false;
                }
            }
        }
        Log.d(TAG, "break is " + isBreakOn);
        if (isBreakOn) {
            // 加入渠道错误截取开启
            Thread.UncaughtExceptionHandler defaultHandler =
                Thread.getDefaultUncaughtExceptionHandler();
            // The previous default handler is passed in so it still runs after this one reports.
            Thread.setDefaultUncaughtExceptionHandler(new BaseSdk.DefaultExceptionHandler(this,
                defaultHandler));
        }

        if (GameConfigObject.getInstance().isMapKey("btaudio")) {
            String stats = GameConfigObject.getInstance().get("btaudio");
            if (stats != null && !"".equals(stats)) {
                if ("true".equals(stats)) {
                    btAudioSetAndroidObjects();
                }
            }
        }

        try {

            // HaiNa sdk init
            HainaReport.getInstance().init(gameactivity);
            // Push sdk init and start
            initPush();

            MiitInterface.getDeviceIds(gameactivity);

            ZYWebView.setActivity(gameactivity);
            AndroidNDKHelper.SetNDKReciever(this, gameactivity);

            // The task fires every second after a one-second delay on the timer's daemon thread,
            // not the UI thread; it counts only while isTop, and each time timeI reaches a
            // multiple of 60 (60, 120, ...) it checks memory and saves the device snapshot.
            TimerTask interval = new TimerTask() {
                @Override
                public void run() {
                    if (isTop) {
                        timeI++;
                        if ((timeI % 60 == 0)) {
                            checkMemory();
                            holdDeviceInfo();
                        }
                    }
                }
            };

            timer = new Timer(true);
            timer.schedule(interval, 1000, 1000);

            PowerManager pManager =
                (PowerManager) this.gameactivity.getSystemService(Context.POWER_SERVICE);
            // A SCREEN_DIM_WAKE_LOCK keeps the screen on, at least dimmed, while held; onPause
            // releases it and onResume acquires a new one.
            mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
            mWakeLock.acquire();

            boolean addShortCut = PlatformUtil.readSharedPreferences(gameactivity, "shortCut")
                .equals("true");
            if (!addShortCut) {
            }

            // 发送Active
            JSONObject param = new JSONObject();
            // Launch tracking with empty pl, pid and extend and type StartUp, formatted by
            // formatData and handed to HainaReport.
            param.put("pl", "");
            param.put("pid", "");
            param.put("type", "StartUp");
            param.put("extend", "");
            sendLaunchTracking(param);

            // Order DAO, crash-log upload check, logo helper and user-defaults store are all
            // created here; their methods below dereference them.
            dbOrderDao = new DBOrderDao(gameactivity);
            // 崩溃文件上报
            new BuglyReport(this.gameactivity).checkLogFile();
            btShowLogo = new BTShowLogo(gameactivity);
            btUserDefault = new BTUserDefault(gameactivity);
            // Reads the query of the launching VIEW intent into paramsFromBrowser;
            // handleUrlCallBack delivers it later.
            getParamFromBS();

            // A momery_warning config value that is not an integer makes Integer.valueOf throw,
            // which the outer catch swallows, skipping PIHelper, the device SDK, the sensor
            // manager and the cache priming below.
            momery_warning = 500;
            if (GameConfigObject.getInstance().isMapKey("momery_warning")) {
                momery_warning =
                    Integer.valueOf(GameConfigObject.getInstance().get("momery_warning"));
            }

            PIHelper.onCreate(gameactivity);

            // Each notch visibility change is sent to the game as ActionType 99 with isNotchHide
            // "1" when hidden and "0" otherwise.
            BTDeviceSDK.getInstance().init(gameactivity,gameactivity.getWindow().getDecorView(),new BTNotchChangeListener(){
                public void onChange(boolean hide) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    if(hide) {
                        map.put("isNotchHide", "1");
                    }
                    else {
                        map.put("isNotchHide", "0");
                    }
                    AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("99", "0", "刘海屏改变", map));
                }
            });

            btSensorManager = new BTSensorManager(gameactivity);
            Log.d("getLocaleInfo",getLocaleInfo(null));
            // Fills the device-feature and resolution caches now so later calls that hit the
            // one-second timeout return real values instead of "{}" or "".
            getDeviceFeature(null);//提前调用一次防止接收回调里return空字符串
            getResolution(null);//提前调用一次防止接收回调里return空字符串
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** 加载so库，优先使用files目录下更新过的版本 */
    private void loadLibs(String resPath, String libName) {
        // Both resPath and libName must be non-empty; otherwise the method returns without loading
        // any library, and the native methods stay unlinked.
        if (resPath == null || "".equals(resPath)) {
            Log.e(tag, "resPath error");
            return;
        }
        if (libName == null || "".equals(libName)) {
            Log.i(tag, "libname error");
            return;
        }
        // resPath is appended to the files directory by string concatenation, so it has to start
        // with a separator, for example "/update/libgame.so".
        String filesDir = gameactivity.getFilesDir().getAbsolutePath();
        // A ".remove" marker deletes itself and the installed library, so the bundled one is used
        // unless an update is also pending.
        File removeFlag = new File(filesDir + resPath + ".remove");
        if (removeFlag.exists()) {
            removeFlag.delete();
            File lib = new File(filesDir + resPath);
            if (lib.exists()) {
                lib.delete();
            }
        }
        // A pending ".update" file replaces the installed library by rename; e.g.
        // files/update/libgame.so.update becomes files/update/libgame.so. If the rename fails, the
        // old file is already gone and the bundled library loads instead.
        File updateFile = new File(filesDir + resPath + ".update");
        if (updateFile.exists()) {
            File lib = new File(filesDir + resPath);
            if (lib.exists()) {
                lib.delete();
            }
            updateFile.renameTo(lib);
        }
        // A library present in the files directory wins over the copy packaged with the app, which
        // System.loadLibrary loads by name.
        File lib = new File(filesDir + resPath);
        if (lib.exists()) {
            System.load(lib.getAbsolutePath());
        } else {
            System.loadLibrary(libName);
        }
    }

    /**
     * Releases the wake lock and the push and PI helpers, then a separate thread waits 200 ms,
     * shows the home screen and kills the process, so this method returns to its caller before the
     * process ends.
     */
    @SuppressLint("Wakelock")
    public void onDestroy() {
        System.out.println(TAG + "sdklib onDestroy");

        if (mWakeLock != null) {
            mWakeLock.release();
        }

        OnePushSDK.getInstance().onDestroy();

        PIHelper.onDestroy();

        /* 回到桌面并结束进程 */
        new Thread() {
            public void run() {
                System.out.println(TAG + "Thread run");
                super.run();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.i(tag, "onDestroy2");
                Intent backHome = new Intent(Intent.ACTION_MAIN);
                backHome.addCategory(Intent.CATEGORY_HOME);
                backHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(backHome);
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        }.start();

    }

    /**
     * Null means no lock is held: onPause releases and nulls it, and onResume acquires a new one
     * only when it is null.
     */
    PowerManager.WakeLock mWakeLock;

    /**
     * Resumes the device SDK, push, browser and PI helpers, then re-acquires the wake lock dropped
     * in onPause.
     */
    public void onResume() {
        BTDeviceSDK.getInstance().onResume();
        OnePushSDK.getInstance().onResume();
        InnerBrowser.getInstacne(gameactivity).onResume();
        PIHelper.onResume();

        try {
            if (mWakeLock == null) {
                PowerManager pManager =
                    (PowerManager) gameactivity.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
                mWakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, e.getMessage());
        }
    }

    public void onPause() {

        InnerBrowser.getInstacne(gameactivity).onPause();
        PIHelper.onPause();

        try {
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, e.getMessage());
        }

    }

    public void onRestart() {

    }

    /**
     * isTop gates the timer's counter, so only time between onStart and onStop is counted.
     */
    public void onStart() {
        isTop = true;
    }

    /* onStop( )是当Activity不再可见的时候调用 */
    public void onStop() {
        isTop = false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        BTDeviceSDK.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * Both start methods launch through gameactivity; the crash handler and onDestroy call
     * startActivity from background threads and set FLAG_ACTIVITY_NEW_TASK themselves.
     */
    public void myStartActivity(Intent intent) {
        startActivity(intent);
    }

    public void startActivity(Intent intent) {
        gameactivity.startActivity(intent);
    }

    /**
     * Schedules the same activity class to start 100 ms later through an RTC alarm, then exits.
     * FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, and any failure
     * while scheduling is ignored, so the process exits with no restart.
     */
    public void restartApplication(JSONObject param) {
        Log.i(tag, "restartApplication");

        try {
            Intent mStartActivity = new Intent(gameactivity, gameactivity.getClass());
            int mPendingIntentId = 123456;
            PendingIntent mPendingIntent =
                PendingIntent.getActivity(gameactivity, mPendingIntentId, mStartActivity,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr =
                (AlarmManager) gameactivity.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        } catch (Exception e) {
        }

        System.exit(0);
    }

    /**
     * Calls Application.onTerminate directly, finishes the activity and runs onDestroy, whose kill
     * thread waits 200 ms, but System.exit(0) follows immediately.
     */
    public void quit(JSONObject obj) {

        gameactivity.getApplication().onTerminate();
        gameactivity.finish();

        onDestroy();
        System.exit(0);
    }

    /**
     * Every activity result is offered to the image helper, the browser, PIHelper and the share
     * module before the scan check; a decoded scan result needs a non-null data intent carrying
     * the text extra.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Imager.getInstacne(gameactivity).onActivityResult(requestCode, resultCode, data);
        InnerBrowser.getInstacne(gameactivity).onActivityResult(requestCode, resultCode, data);

        PIHelper.onActivityResult(requestCode, resultCode, data);

        onShareActivityResult(requestCode, resultCode, data);

        // 串码回调处理
        if (requestCode == ID_start_capture && resultCode == ID_decode_succeeded) {
            String value = data.getStringExtra("text");
            checkToken(value);
        }
    }

    /**
     * Returns true for every key, handled or not; the back key calls exit(null).
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(tag, "onKeyDown" + keyCode);
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(tag, "on back envent");
            exit(null);
        }
        return true;
    }

    public void setIsExit(boolean exit) {
        isExit = exit;
    }

    /**
     * Static so native code can obtain the asset manager; needs onCreate first.
     */
    public static AssetManager getAssetManager() {
        System.out.println("java getAssetManager");
        return instances.gameactivity.getAssets();
    }

    /* 从网页打开应用时携带的参数 */
    protected Map<String, String> paramsFromBrowser;

    /**
     * A new launch URI is parsed twice: its decoded query goes to the game at once as ActionType
     * 14, and its raw pairs are stored in paramsFromBrowser for a later handleUrlCallBack.
     */
    public void onNewIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            JSONObject jsonObject = paserUrlParam(uri);
            this.getParamFromBS(uri);
            try {
                jsonObject.put("ActionType", "14");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
        }
    }

    /**
     * Only ACTION_VIEW launches carry parameters here; other launches leave paramsFromBrowser
     * unchanged.
     */
    protected void getParamFromBS() {
        Intent intent = gameactivity.getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();

            getParamFromBS(uri);
        }
    }

    protected void getParamFromBS(Uri uri) {
        if (uri == null) {
            return;
        }

        String url = uri.toString();

        if (!url.contains("?")) {
            return;
        }

        if (url.length() <= url.indexOf("?")) {
            return;
        }

        String paramString = url.substring(url.indexOf("?") + 1);
        if (paramString == null || !(paramString.length() > 0)) {
            return;
        }

        // The map is replaced only after a non-empty query is found; a duplicate key keeps its
        // last value, and a fragment is not stripped, so "a=1#top" stores "1#top".
        String[] paramstrings = paramString.split("&");
        // 初始化
        this.paramsFromBrowser = new HashMap<String, String>();
        for (String p : paramstrings) {
            if (p == null) {
                continue;
            }

            if (!p.contains("=")) {
                continue;
            }

            if (p.length() <= p.indexOf("=")) {
                continue;
            }
            // Splits on the first "=", so "k=a=b" stores key k with value "a=b", and "=v" stores
            // an empty key.
            int split = p.indexOf("=");
            String key = p.substring(0, split);
            String value = p.substring(split + 1);
            this.paramsFromBrowser.put(key, value);
        }
    }

    /**
     * Sends the stored pairs once as ActionType 26, merged into callBackParams or a new object; a
     * JSON failure skips the send. The map is cleared on every call, so the same parameters are
     * never delivered twice.
     */
    public void handleUrlCallBack(JSONObject callBackParams) {

        if (this.paramsFromBrowser != null && this.paramsFromBrowser.size() > 0) {
            try {
                if (callBackParams == null) {
                    callBackParams = new JSONObject();
                }
                callBackParams.put("ActionType", "26");
                callBackParams.put("errornu", "0");
                callBackParams.put("errordesc", "获取从网页打开本地应用的参数");
                for (Map.Entry<String, String> object : this.paramsFromBrowser.entrySet()) {
                    callBackParams.put(object.getKey(), object.getValue());
                }
                AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", callBackParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.paramsFromBrowser = null;

    }

    //解析一个URL格式的字符串
    public static JSONObject paserUrlParam(Uri stringUrl) {
        // Unlike getParamFromBS, getQueryParameter decodes values and returns only the first value
        // of a repeated key.
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : stringUrl.getQueryParameterNames()) {
                jsonObject.put(key, stringUrl.getQueryParameter(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    protected void initPush() {
        LogUnitils.printLog(TAG + "initPush");

        // Initialised with the application context, and the service listener ignores both events.
        OnePushSDK.getInstance().init(
            gameactivity.getApplicationContext(),
            new OnePushListener() {
                @Override
                public void onServiceConnected() {
                }

                @Override
                public void onServiceDisconnected() {
                }
            });
    }

    public void onTrimMemory(int level) {
        Log.w("BTSDK_JAVA", "onTrimMemory level=" + level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL is forwarded, using the same ActionType 13 fields as
        // checkMemory.
        if (level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            try {
                JSONObject callBack = new JSONObject();
                callBack.put("ActionType", "13");

                callBack.put("memoryFree", PlatformUtil.getAvailableMemory(gameactivity));
                callBack.put("memoryApp", PlatformUtil.getAppMemory(gameactivity));
                callBack.put("memoryTotal", PlatformUtil.getTotalMemory());
                AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", callBack);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {

        // 屏幕方向等配置变化
        if (newConfig != null) {
            JSONObject callBack = new JSONObject();
            try {
                callBack.put("ActionType", "98");
                callBack.put("errornu", "0");
                // orientation is the Configuration integer as a string: "1" for portrait, "2" for
                // landscape.
                callBack.put("orientation", "" + newConfig.orientation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", callBack);
        }
    }

    /**
     * Static so the share modules can report a finished share as ActionType 11.
     */
    public static void shareBack() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("ActionType", "11");
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 微信分享
    public void shareWeixin(JSONObject prms) {
        // Looked up by reflection so the build runs without the share module; if the class or
        // method is missing, the exception is printed and nothing is shared. initWX is called
        // before every share, and both are invoked as static methods.
        try {
            @SuppressWarnings("rawtypes")
            Class shareHelper = Class.forName("com.platform.weixin.ShareHelper");
            Method method = shareHelper.getMethod("initWX", Context.class);
            System.out.println(method);
            method.invoke(null, gameactivity);
            // prms.getClass() is JSONObject, so the lookup matches a shareWeixin(JSONObject)
            // signature.
            method = shareHelper.getMethod("shareWeixin", prms.getClass());
            System.out.println(method);
            method.invoke(null, prms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareQQ(JSONObject prms) {

        try {
            @SuppressWarnings("rawtypes")
            Class shareInvoke = Class.forName("com.platform.sdk.share.invoke.ShareSDKInvoke");
            Method method = shareInvoke.getMethod("shareQQ", Activity.class, JSONObject.class);
            // A new ShareSDKInvoke is built with its no-argument constructor on every call.
            method.invoke(shareInvoke.newInstance(), gameactivity, prms);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void shareWeiBo(JSONObject prms) {

        try {
            @SuppressWarnings("rawtypes")
            Class shareInvoke = Class.forName("com.platform.sdk.share.invoke.ShareSDKInvoke");
            Method method = shareInvoke.getMethod("shareWeiBo", Activity.class, JSONObject.class);
            method.invoke(shareInvoke.newInstance(), gameactivity, prms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onShareActivityResult
     */
    public void onShareActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every activity result; without the share module it prints a
        // ClassNotFoundException each time.
        try {
            @SuppressWarnings("rawtypes")
            Class shareInvoke = Class.forName("com.platform.sdk.share.invoke.ShareSDKInvoke");
            Method method =
                shareInvoke.getMethod("onActivityResult", int.class, int.class, Intent.class);
            method.invoke(shareInvoke.newInstance(), requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Returns "" on any failure; the crash handler calls it from a worker thread, since Android
     * forbids network calls on the main thread.
     */
    public String sendDataByPost(String url, HttpParams params) {
        Log.d(tag, "url+" + url);
        String result = "";
        try {
            result = HttpClient.defaultClient().httpPost(url, params);
            Log.d(tag, "track result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes the counted foreground seconds and the current app memory so a later run can read the
     * last values before a crash.
     */
    private void holdDeviceInfo() {
        PlatformUtil.setSharedPreferences(gameactivity, BUGLY_TIME, String.valueOf(timeI));
        // 保存游戏内存数据
        PlatformUtil.setSharedPreferences(gameactivity, BUGLY_APP_MEMORY,
            String.valueOf(PlatformUtil.getAppMemory(gameactivity)));
    }

    public void checkMemory() {
        try {
            // The three figures must parse as integers; any parse failure is caught and skips the
            // check. The callback re-reads them, so the reported numbers can differ slightly from
            // the ones compared.
            int free = Integer.parseInt(PlatformUtil.getAvailableMemory(gameactivity));
            int total = Integer.parseInt(PlatformUtil.getTotalMemory());
            int app = Integer.parseInt(PlatformUtil.getAppMemory(gameactivity));
            // Fires when free memory is under 10% of the total, or when the app uses more than
            // momery_warning MB. For example 350 of 4000 gives 0.0875 and sends ActionType 13.
            if (((float) free / (float) total < 0.1) || app > momery_warning) {
                // 可用内存低于总内存的10%
                Log.i(tag, "memoryFree " + free + "M");
                JSONObject callBack = new JSONObject();
                callBack.put("ActionType", "13");

                callBack.put("memoryFree", PlatformUtil.getAvailableMemory(gameactivity));
                callBack.put("memoryApp", PlatformUtil.getAppMemory(gameactivity));
                callBack.put("memoryTotal", PlatformUtil.getTotalMemory());
                AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", callBack);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or missing value keeps the current threshold; a non-numeric one throws
     * NumberFormatException to the caller.
     */
    public void setMemoryWarning(JSONObject prms) {
        String warning = prms.optString("memory_warning");
        if (!TextUtils.isEmpty(warning)) {
            Log.i(TAG, "设置memory warning阈值为:" + warning);
            momery_warning = Integer.parseInt(warning);
        }
    }

    /**
     * Goes through instances, so it uses the activity set by the latest onCreate.
     */
    public void submitBug(JSONObject prms) {
        new BuglyReport(instances.gameactivity).submitBug(prms);
    }

    /**
     * Read by the crash handler at crash time, so only the value set last is reported.
     */
    private JSONObject crashInfo; // 崩溃额外提交信息

    public void setCrashInfo(JSONObject prms) {
        LogUnitils.printLog(TAG + "setCrashInfo");
        this.crashInfo = prms;
    }

    /**
     * All three order calls delegate to dbOrderDao, which exists only once onCreate has reached
     * it.
     */
    public void setRequestDJOrderInfo(JSONObject prms) {
        dbOrderDao.setRequestDJOrderInfo(prms);
    }

    public void saveDJOrder(JSONObject prms) {
        dbOrderDao.saveDJOrder(prms);
    }

    public void issueDJOrders(JSONObject prms) {
        dbOrderDao.issueDJOrders(prms);
    }

    /** 应用程序显示log调试 **/
    public static void bt_log(JSONObject prms) {

        // "debug" prints through LogUnitils with the TAG prefix, "release" through Log.i; any
        // other level, including a missing one, drops the message.
        String m = prms.optString("log");

        String logLevel = prms.optString("logLevel");

        if ("debug".equals(logLevel)) {
            LogUnitils.printLog(TAG + m);
        } else if ("release".equals(logLevel)) {
            Log.i(tag, m);
        }

    }

    /**
     * prms is unused. The review info request runs first, and only on success is the review flow
     * launched; a failed request just logs Error.
     */
    public void showInAppComment(JSONObject prms) {
        Log.i(TAG, "showInAppComment");

        final ReviewManager manager = ReviewManagerFactory.create(gameactivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(
            new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(gameactivity, reviewInfo);
                        // This listener logs the same success text whether or not the flow task
                        // succeeded.
                        flow.addOnCompleteListener(
                            new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    Log.i(TAG, "showInAppComment: isSuccessful");
                                }
                            });
                    } else {
                        Log.i(TAG, "showInAppComment: Error");
                    }
                }
            });
    }

    /**
     * Returns "" before onCreate creates btUserDefault; a missing key is looked up as "".
     */
    public String getStringForKey(JSONObject prms) {
        if (btUserDefault == null)
            return "";

        String key = prms.optString("key");
        String value = btUserDefault.getStringForKey(key);
        return value;
    }

    /**
     * Writes are ignored before onCreate; flush asks the store to persist pending writes.
     */
    public void setStringForKey(JSONObject prms) {
        if (btUserDefault == null)
            return;

        String key = prms.optString("key");
        String value = prms.optString("value");
        btUserDefault.setStringForKey(key, value);
    }

    public void flush(JSONObject prms) {
        if (btUserDefault != null)
            btUserDefault.flush();
    }

    public void setLoginInfo(JSONObject prms) {
    }

    /**
     * The intent has no action, so it resolves by data alone. Returns "1" when startActivity does
     * not throw and "0" when it does, such as when no app handles the URI.
     */
    public String openUrlAndBack(JSONObject prms) {
        System.out.println("openUrlAndBack param=" + prms);
        String url = prms.optString("url");
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
            return "1";
        } catch (Exception e) {

        }
        return "0";
    }

    /**
     * Builds the expansion-file path from the version code and package name; for versionCode 12
     * and package com.example.game it is <external
     * storage>/Android/obb/com.example.game/main.12.com.example.game.obb. The file is not checked
     * for existence, and "" is returned on any failure.
     */
    public String generateSaveFileName(JSONObject prms) {
        String res = "";
        try {
            int v = gameactivity.getPackageManager()
                .getPackageInfo(gameactivity.getPackageName(), 0).versionCode;
            String fileName = "main." + v + "." + gameactivity.getPackageName() + ".obb";
            File fsPath = Environment.getExternalStorageDirectory();
            String fsName = "Android";
            String fsName2 = "obb";
            String fsPackageName = gameactivity.getPackageName();
            String dir = fsPath.toString() + File.separator + fsName + File.separator + fsName2
                + File.separator + fsPackageName;
            res = dir + File.separator + fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public void requestPermissions(Context activity) {
        BTPermissions.requestPermissions(activity);
    }

    /**
     * Opens the scanner at once if the camera is allowed, otherwise the result arrives in
     * onRequestPermissionsResult with CODE_FOR_CAMERA.
     */
    public void scan(JSONObject prms) {
        if (checkPermission(Manifest.permission.CAMERA)) {
            openScan();
        } else {
            requestPermission(Manifest.permission.CAMERA, CODE_FOR_CAMERA);
        }
    }

    // 6.0 权限兼容
    public boolean checkPermission(String permission) {
        // Calls checkSelfPermission by reflection; if that fails, permission is assumed only below
        // Android M, where permissions are granted at install time.
        boolean check;
        try {
            Class<?> actClass = gameactivity.getClass();
            Method checkSelfPermission =
                actClass.getMethod("checkSelfPermission", String.class);
            check =
                (Integer) checkSelfPermission.invoke(gameactivity, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
            check = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
        }

        return (check);
    }

    @SuppressLint("InlinedApi")
    public void requestPermission(String permission, int callbackId) {
        try {
            Class<?> actClass = gameactivity.getClass();
            Method requestPermissions =
                actClass.getMethod("requestPermissions", String[].class, int.class);
            // The answer arrives in onRequestPermissionsResult with callbackId as requestCode; if
            // the reflective call fails, the exception is printed and no answer arrives.
            requestPermissions.invoke(gameactivity, new String[] { permission }, callbackId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the BTPermissions check result to the game as ActionType 32 instead of returning it.
     */
    public void checkPermission(JSONObject prms) {
        String permission = prms.optString("permission");
        String res = BTPermissions.checkPermissions(instances.gameactivity, permission);
        JSONObject iJSONObject = new JSONObject();
        try {
            iJSONObject.put("ActionType", "32");
            iJSONObject.put("result", res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", iJSONObject);
    }

    public void requestPermission(JSONObject prms) {
        String permission = prms.optString("permission");
        BTPermissions.requestPermissions(instances.gameactivity, permission);
    }

    /**
     * With the permission held it only logs; otherwise it shows the non-cancelable explanation
     * dialog, whose button requests the permission.
     */
    public void readPermission(JSONObject prms) {
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {

            Log.i("BTSDK","readPermission-弹窗");

        } else {
            showReadDialog();
        }
    }

    public void showReadDialog() {
        Log.i("BTSDK","readPermission-showReadDialog");
        final AlertDialog.Builder builder = new AlertDialog.Builder(gameactivity);
        builder.setMessage(
            "本アクセス権限はゲームに不可欠な権限です。許可しない場合ゲームは正常進行できず、必要内容の更新ができません。").setPositiveButton(
            "確認", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        CODE_FOR_READ_PERMISSION);
                }
            });
        // setCancelable(false) leaves the confirm button as the only way to close the dialog.
        builder.setCancelable(false).show();
    }

    /** 权限说明弹框 */
    private void showDialog(String buttonText, String firstText, String secondText,
        View.OnClickListener listener) {
        // Layout, view IDs and style are resolved by resource name at run time through
        // PlatformUtil.getRes, so those names must exist in the app's resources.
        View view = LayoutInflater.from(gameactivity)
            .inflate(PlatformUtil.getRes(gameactivity, "permission_dialog_alert", "layout"), null);
        TextView firstView = (TextView) view.findViewById(
            PlatformUtil.getRes(gameactivity, "gamesdk_alert_first_text", "id"));
        TextView secondView = (TextView) view.findViewById(
            PlatformUtil.getRes(gameactivity, "gamesdk_alert_second_text", "id"));
        // Html.fromHtml lets the callers' font colour tags render.
        firstView.setText(Html.fromHtml(firstText));
        secondView.setText(Html.fromHtml(secondText));
        Button button = (Button) view.findViewById(
            PlatformUtil.getRes(gameactivity, "gamesdk_alert_negative", "id"));
        button.setText(buttonText);
        // The new dialog is stored in the dialog field so the button listeners can dismiss it; an
        // earlier reference is overwritten without being dismissed.
        dialog = new Dialog(gameactivity, PlatformUtil.getRes(gameactivity, "_dialog_style", "style"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        button.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Only the first permission and result are checked; empty arrays, which come back when a
     * request is interrupted, are ignored. Other request codes are ignored too.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length > 0 && grantResults.length > 0) {
            if (requestCode == CODE_FOR_READ_PERMISSION) {
                System.out.println("onRequestPermissionsResult requestCode=" + requestCode);
                if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // installApkPath is set only by installApk, so a grant that came from
                    // readPermission starts no install.
                    if (installApkPath != null) {
                        _installApk(installApkPath);
                    }
                } else {
                    try {
                        Method shouldShow = gameactivity.getClass()
                            .getMethod("shouldShowRequestPermissionRationale", String.class);
                        // shouldShowRequestPermissionRationale true means the user may still be
                        // asked, so the dialog re-requests; false after a denial means asking
                        // again would show nothing, so the other dialog opens settings.
                        if ((Boolean) shouldShow.invoke(gameactivity,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showDialog("去允许",
                                "应用需要获取<font color='#62affd'>存储空间</font>权限",
                                "用于为您提供正常的下载服务",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        dialog = null;
                                        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                                            CODE_FOR_READ_PERMISSION);
                                    }
                                });
                        } else {
                            showDialog("前往设置",
                                "应用需要获取<font color='#62affd'>存储空间</font>权限才能正常使用",
                                "点击前往设置后，在\"权限\"中设置开启",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        dialog = null;
                                        simpleSetting();
                                    }
                                });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == CODE_FOR_CAMERA) {
                if (permissions[0].equals(Manifest.permission.CAMERA)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openScan();
                } else {
                    // A denied camera request first reports the scan as failed (ActionType 33,
                    // errornu 1), then shows one of the two dialogs.
                    scanCallBack();
                    try {
                        Method shouldShow = gameactivity.getClass()
                            .getMethod("shouldShowRequestPermissionRationale", String.class);
                        if ((Boolean) shouldShow.invoke(gameactivity, Manifest.permission.CAMERA)) {
                            new AlertDialog.Builder(gameactivity)
                                .setMessage("\u30ab\u30e1\u30e9\u6a5f\u80fd\u306e\u5236\u9650\u3092\u89e3\u9664\u3059\u308b\u4e8b\u3067\u3001\u3053\u3061\u3089\u306e\u6a5f\u80fd\u3092\u4f7f\u7528\u3059\u308b\u4e8b\u304c\u3067\u304d\u307e\u3059\u3002\uff0a\u8a2d\u5b9a\u4e0a\u306e\u30ab\u30e1\u30e9\u6a5f\u80fd\u3092\u5236\u9650\u3057\u3066\u3044\u308b\u969b\u306f\u3001\u6b63\u5e38\u306b\u3053\u3061\u3089\u306e\u6a5f\u80fd\u3092\u4f7f\u7528\u3059\u308b\u4e8b\u304c\u3067\u304d\u307e\u305b\u3093\u3002")
                                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermission(Manifest.permission.CAMERA, CODE_FOR_CAMERA);
                                    }
                                }).setCancelable(false).show();
                        } else {
                            new AlertDialog.Builder(gameactivity)
                                .setMessage("\u30ab\u30e1\u30e9\u6a5f\u80fd\u306e\u5236\u9650\u3092\u89e3\u9664\u3059\u308b\u4e8b\u3067\u3001\u3053\u3061\u3089\u306e\u6a5f\u80fd\u3092\u4f7f\u7528\u3059\u308b\u4e8b\u304c\u3067\u304d\u307e\u3059\u3002\uff0a\u8a2d\u5b9a\u4e0a\u306e\u30ab\u30e1\u30e9\u6a5f\u80fd\u3092\u5236\u9650\u3057\u3066\u3044\u308b\u969b\u306f\u3001\u8a2d\u5b9a\u4e0a\u304b\u3089\u5236\u9650\u89e3\u9664\u3092\u884c\u3063\u305f\u4e0a\u3067\u3001\u518d\u5ea6\u3053\u3061\u3089\u306e\u6a5f\u80fd\u3092\u3054\u5229\u7528\u304f\u3060\u3055\u3044\u3002")
                                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        simpleSetting();
                                    }
                                }).setCancelable(false).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /** 打开应用详情设置页，失败时打开系统设置 */
    public void simpleSetting() {
        // Opens this app's details page in system settings; if starting it throws, the general
        // settings screen is opened instead.
        Intent intent = new Intent();
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", gameactivity.getPackageName(), null));
            }
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    @SuppressLint("NewApi")
    public String getMemoryInfo(JSONObject prms) {
        ActivityManager am =
            (ActivityManager) gameactivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        JSONObject jo = new JSONObject();
        try {
            // MemoryInfo fields are bytes; dividing by 1024 gives KB, so 8589934592 bytes becomes
            // 8388608, which fits in an int.
            jo.put("availMem", String.valueOf((int) (memoryInfo.availMem / 1024L)));
            jo.put("lowMemory", String.valueOf(memoryInfo.lowMemory));
            jo.put("threshold", String.valueOf((int) (memoryInfo.threshold / 1024L)));
            jo.put("totalMem", String.valueOf((int) (memoryInfo.totalMem / 1024L)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    public void systemScreenShot(JSONObject jsonObject) {

        // The manager is created on first use; "0" stops listening, "1" starts it, and any other
        // value leaves it as it is.
        initSystemscreenShot();
        if (null != mSystemScreenShotManager)
            // 不需要监听应用级别的截图
            if (jsonObject.optString("isOpen").equals("0"))
                mSystemScreenShotManager.stopListen();
            else if (jsonObject.optString("isOpen").equals("1"))
                mSystemScreenShotManager.startListen();

    }

    private void initSystemscreenShot() {
        if (null == mSystemScreenShotManager) {
            // Created once; every capture is reported as ActionType 30, errornu 0 with the image
            // path, or errornu 1 when the path is empty.
            mSystemScreenShotManager = SystemScreenShotManager.newInstance(gameactivity);
            mSystemScreenShotManager
                .setListener(new SystemScreenShotManager.OnScreenShotListener() {
                    @Override
                    public void onShot(String imagePath) {

                        JSONObject jsonObject = null;

                        if (TextUtils.isEmpty(imagePath)) {
                            jsonObject = SDKHelper.callBack("30", "1", "截图失败", null);
                        } else {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("path", imagePath);
                            jsonObject = SDKHelper.callBack("30", "0", "截图成功", map);
                        }

                        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
                    }
                });

        }
    }

    /**
     * Looks up the text stored under type in the scanMessage object of the
     * platform/game_config.json asset; returns "" when the asset, the object or the key is
     * missing.
     */
    private String getScanMsg(String type) {
        String msg = "";
        try {
            InputStream is = gameactivity.getAssets().open("platform/game_config.json");

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];

            is.read(buffer);

            // Convert the buffer into a string.
            String result = new String(buffer);
            JSONObject jsonObject = new JSONObject(result);

            is.close();
            msg = jsonObject.getJSONObject("scanMessage").optString(type);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Everything after the first "newsdk_accessToken=" is the token, so
     * "x?newsdk_accessToken=abc&y=1" yields "abc&y=1", sent as ActionType 33 with errornu 0. Text
     * without the marker shows the configured invalid-code message instead.
     */
    public void checkToken(String value) {
        if (value.contains("newsdk_accessToken=")) {
            int token_location = value.indexOf("newsdk_accessToken=");
            String token = value.substring(token_location + "newsdk_accessToken=".length());
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("accessToken", token);
            JSONObject jsonObject = SDKHelper.callBack("33", "0", "", params);
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
        } else {
            String msg_invalid = getScanMsg("2");
            Toast.makeText(gameactivity, msg_invalid, Toast.LENGTH_LONG).show();
        }
    }

    /** 扫码失败回调 */
    private void scanCallBack() {
        // Scan failure is ActionType 33 with errornu "1", the same type a successful token uses
        // with "0".
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
            SDKHelper.callBack("33", "1", "", null));
    }

    /**
     * Locale.toString form, such as "ja_JP" or "en".
     */
    public static String getLocalLang() {
        String res = Locale.getDefault().toString();
        return res;
    }

    // 打开扫码界面
    private void openScan() {
        // The scanner activity is found by reflection so builds without it still run; if the class
        // is missing, nothing opens and no callback is sent.
        Class<?> captureActivity = null;
        try {
            captureActivity = Class.forName("com.platform.main.scancode.CaptureActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (captureActivity != null) {
            Intent intent = new Intent(gameactivity, captureActivity);
            String msg_desc = getScanMsg("1");
            // getScanMsg never returns null, so both extras are always set, possibly to "".
            if (msg_desc != null)
                intent.putExtra("msg_default_status", msg_desc);

            String msg_title = getScanMsg("3");
            if (msg_title != null)
                intent.putExtra("msg_title", msg_title);

            gameactivity.startActivityForResult(intent, ID_start_capture);
        }
    }

    /**
     * Shows the server's errordesc as a long toast; a missing field shows an empty toast.
     */
    public void scanLoginCallBack(JSONObject jsonObject) {
        if (null != jsonObject) {
            String errordesc = jsonObject.optString("errordesc");
            Toast.makeText(gameactivity, errordesc, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Created in onCreate; getSensorInfo dereferences it without a check.
     */
    private BTSensorManager btSensorManager;

    public String getSensorInfo(JSONObject prms) {
        JSONObject iJSONObject = new JSONObject();
        try {
            iJSONObject.put("SensorName", btSensorManager.getSensorName());
            iJSONObject.put("SensorVendor", btSensorManager.getSensorVendor());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return iJSONObject.toString();
    }

    public String getVersionName() {

        PackageManager pm = gameactivity.getPackageManager();
        String versionName = "";
        try {
            versionName =
                pm.getPackageInfo(gameactivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;

    }

    public void showMessage(JSONObject prms) {
        String msg = prms.optString("msg");
        Toast.makeText(gameactivity, msg, Toast.LENGTH_LONG).show();
    }

    // 海纳统计
    public void retention(JSONObject params) {
        LogUnitils.printLog(TAG + "retention:" + params.toString());
        String msg = params.optString("content");
        HainaReport.getInstance().addRetention(msg);
    }

    // HaiNa Log上报
    public String formatData(JSONObject prms){
		// Sends one string shaped as a JSON array holding a single "TakeSample|..." record. Field
		// order is positional: pid, uuid, model, OS release, network, extend, pl, type, package,
		// android, IMEI, an empty slot, version name, brand, total memory, device type, time zone,
		// library arch, OAID and the MD5 of ANDROID_ID. Values are inserted as they are, without
		// escaping.
		String uuid = this.getUuid(null);
		String pid = prms.optString("pid");
		String pl = prms.optString("pl");
		String type = prms.optString("type");
		String arch = this.getLibraryArchJava();
		String extend = prms.optString("extend");
		String oaid = MiitInterface.getOaid();
		String androidId = PlatformUtil.getMD5(Settings.Secure.getString(gameactivity.getContentResolver(),Settings.Secure.ANDROID_ID));

		String msg = "[\"" + "TakeSample|" + pid + "|"+ uuid + "|"+ Build.MODEL + "|" +
		Build.VERSION.RELEASE + "|" +
		PlatformUtil.getNetwork(instances.gameactivity) + "|"+ extend +
		"|" + pl + "|" + type + "|"+ this.getPN() + "|android|"+ this.getIMEI() +
		"||"+ PlatformUtil.gerVersionName(gameactivity) + "|"+ Build.BRAND + "|" +
		PlatformUtil.getTotalMemory() + "|"+ PlatformUtil.getDeviceType(gameactivity) + "|" +
		TimeZone.getDefault().getID() + "|"+ arch + "|" + oaid + "|" + androidId +"\"]";

		return msg;
	}

    /**
     * Launch events use the same TakeSample format as formatData and go through HainaReport's
     * retention queue.
     */
    public void sendLaunchTracking(JSONObject params) {
        LogUnitils.printLog(TAG + "sendLaunchTracking_" + getPlatform());
		String msg = this.formatData(params);
		HainaReport.getInstance().addRetention(msg);
    }

    /**
     * Returns IMEI, OAID ("" when null) and the raw ANDROID_ID as JSON; unlike formatData, the ID
     * is not hashed here.
     */
    public String getExtraStat(JSONObject prms) { // 游戏取渠道额外字段
        System.out.println("getExtraStat param=" + prms);
        String ret;

        JSONObject jo = new JSONObject();
        try {
            String oaid = MiitInterface.getOaid();
            String deviceIMEI = this.getIMEI();
            String androidId	 = Settings.System.getString(gameactivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            jo.put("IMEI", deviceIMEI);
            jo.put("OAID", oaid == null ? "":oaid);
            jo.put("android_id",androidId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ret = jo.toString();
        System.out.println("getExtraStat r=" + ret);

        return ret;
    }

    /**
     * Base channels report "0"; subclasses override.
     */
    public String isZYXSDK(JSONObject prms) {
        return "0";
    }

    /**
     * Adds the platform name to prms before the logo helper shows the view; needs btShowLogo from
     * onCreate.
     */
    public void showLogoView(JSONObject prms) {
        try {
            prms.put("pl", this.getPlatform());
            btShowLogo.showLogoView(prms);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
