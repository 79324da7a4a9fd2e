/*
 * Uploads crash files and bug reports to the crash host named in the game's settings, each as an
 * HTTP POST on its own thread. Both kinds start from fixedFields, which adds environment,
 * platform, game, device fields and the UUID, and then add their own fields. isBugNeedSend
 * remembers sent messages by their MD5 in shared preferences, and getBuglyDir names the folder
 * that checkLogFile uploads and empties.
 */
package newsdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.bt.http.HttpClient;
import com.bt.http.HttpParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONObject;

/** Crash logs and dumps, and bug reports, sent to crashHost + "/index.php". */
public class BuglyReport {
    private static final String SENT_PREFS = "bugly_sent";
    private final Context context;

    public BuglyReport(Context context) {
        this.context = context;
    }

    /** The folder where crash logs and dumps are kept, made when missing. */
    public static String getBuglyDir(Context ctx) {
        File dir = new File(ctx.getFilesDir(), "bugly");
        // The result of mkdirs is ignored; a folder that already exists is fine.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** False for a message already sent, so one crash is sent once; else notes it as sent. */
    public static synchronized boolean isBugNeedSend(Context ctx, String message) {
        SharedPreferences sent =
            ctx.getSharedPreferences(SENT_PREFS, Context.MODE_PRIVATE);
        // String.valueOf turns null into "null", so a null message is keyed like the text "null".
        String key = PlatformUtil.getMD5(String.valueOf(message));
        if (sent.contains(key)) {
            return false;
        }
        // commit writes before returning, and the method is synchronized, so two calls in this
        // process with the same message can't both get true.
        sent.edit().putLong(key, System.currentTimeMillis()).commit();
        return true;
    }

    /** Sends each log or dump an earlier run left in the folder, and removes it once sent. */
    public void checkLogFile() {
        // The folder is listed on the caller's thread; only the uploads run on the new thread.
        final File[] files = new File(getBuglyDir(context)).listFiles();
        final String url = reportUrl();
        if (files == null || files.length == 0 || url == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (File file : files) {
                    if (!file.isFile()) {
                        continue;
                    }
                    // Names ending in "dmp" are sent with env "cpp", every other file with "log".
                    HttpParams p = fixedFields(file.getName().endsWith("dmp") ? "cpp" : "log");
                    // The stored time and memory are read at upload time, so every file in one
                    // pass carries the same values.
                    p.put(BaseSdk.BUGLY_TIME,
                        PlatformUtil.readSharedPreferences(context, BaseSdk.BUGLY_TIME));
                    p.put(BaseSdk.BUGLY_APP_MEMORY,
                        PlatformUtil.readSharedPreferences(context, BaseSdk.BUGLY_APP_MEMORY));
                    p.put("dumpfile", file.getName());
                    p.put("minidump", Base64.encodeToString(readBytes(file), Base64.DEFAULT));
                    // An empty reply counts as failure and the file stays for the next call.
                    if (!"".equals(HttpClient.defaultClient().httpPost(url, p))) {
                        file.delete();
                    }
                }
            }
        }).start();
    }

    /** Sends prms' fields, after the device's, as a bug report. */
    public void submitBug(JSONObject prms) {
        final String url = reportUrl();
        if (url == null) {
            return;
        }
        final HttpParams p = fixedFields("bug");
        Iterator<String> keys = prms.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values go through optString, so a nested object or array is sent as its JSON text.
            p.put(key, prms.optString(key));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The reply is ignored; a failed report is not retried.
                HttpClient.defaultClient().httpPost(url, p);
            }
        }).start();
    }

    private String reportUrl() {
        String host = GameConfigObject.getInstance().get("crashHost");
        if (TextUtils.isEmpty(host)) {
            LogUnitils.printLog("not set crashHost in bt.properties");
            return null;
        }
        return host + "/index.php";
    }

    private HttpParams fixedFields(String env) {
        HttpParams p = new HttpParams();
        p.put("env", env);
        p.put("pl", GameConfigObject.getInstance().get("pl"));
        p.put("os", "android");
        p.put("gn", GameConfigObject.getInstance().get("gn"));
        JSONObject info = PlatformUtil.getDeviceInfo(context);
        Iterator<String> keys = info.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            p.put(key, info.optString(key));
        }
        p.put("uuid", DeviceUuidFactory.getUUID(context).toString());
        return p;
    }

    private static byte[] readBytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return PlatformUtil.readAll(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An unreadable file is sent as an empty dump and still deleted if the post succeeds.
        return new byte[0];
    }
}
