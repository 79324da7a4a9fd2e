/*
 * Gathers device and app facts as strings, reads files and assets, and keeps settings in the
 * bt_sdk preference file. getDeviceInfo bundles the single probes into one JSON object; most
 * probes catch their own failures and return a default such as "", "0" or "unkonw", and
 * getDeviceInfo catches the rest. readAll is the stream reader behind readFileWithEncode, and
 * readSharedPreferences and setSharedPreferences share the same preference file.
 */
package newsdk.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

/** Device, app and file helpers shared by BaseSdk and InterfaceAndroid. Memory figures are in MB. */
public class PlatformUtil {
    private static final String PREFS = "bt_sdk";
    /**
     * Bytes per MB, for availMem; the kB figures are divided by 1024 instead.
     */
    private static final long MB = 1024L * 1024L;

    /** The identifier of a resource of the app's package, 0 when there is none. */
    public static int getRes(Context ctx, String name, String type) {
        // A lookup by name; with 0 for a missing id, findViewById in the callers returns null.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    /** The device fields a crash report carries. */
    public static JSONObject getDeviceInfo(Context ctx) {
        JSONObject info = new JSONObject();
        try {
            info.put("MODEL", Build.MODEL);
            info.put("BRAND", Build.BRAND);
            info.put("SystemVersion", Build.VERSION.RELEASE);
            info.put("AppVersion", gerVersionName(ctx));
            info.put("network", getNetwork(ctx));
            info.put("memoryTotal", getTotalMemory());
            info.put("memoryFree", getAvailableMemory(ctx));
            info.put("memoryApp", getAppMemory(ctx));
            info.put("deviceType", getDeviceType(ctx));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /** "WIFI", "mobile_" and the subtype, or "unkonw" when not connected. */
    public static String getNetwork(Context ctx) {
        try {
            ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo is null with no network, which falls through to "unkonw".
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()
                && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                // Any connected type other than exactly "WIFI" is reported as mobile, e.g.
                // "mobile_LTE".
                if ("WIFI".equals(networkInfo.getTypeName())) {
                    return "WIFI";
                }
                return "mobile_" + networkInfo.getSubtypeName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unkonw";
    }

    public static String gerVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The device's memory from /proc/meminfo, "0" when it can't be read. */
    public static String getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // For example "MemTotal:  3891788 kB" keeps the digits 3891788 and gives
                    // 3891788 / 1024 = 3800 MB.
                    long kb = Long.parseLong(line.replaceAll("\\D+", ""));
                    return String.valueOf(kb / 1024L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    public static String getAvailableMemory(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // availMem is in bytes; integer division truncates to whole MB.
        return String.valueOf(memoryInfo.availMem / MB);
    }

    /** The memory this process uses (its PSS). */
    public static String getAppMemory(Context ctx) {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // getTotalPss is in kB, so dividing by 1024 gives whole MB.
        return String.valueOf(memoryInfo.getTotalPss() / 1024);
    }

    /** "pad" on a large screen, else "phone". */
    public static String getDeviceType(Context ctx) {
        int size = ctx.getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Both large and xlarge screens give "pad"; small, normal and undefined sizes give
        // "phone".
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    /** The file's text as UTF-8: an absolute path, else an asset. "" when it can't be read. */
    public static String readFileWithEncode(String filename, Context ctx) {
        // try-with-resources closes whichever stream was opened, file or asset.
        try (InputStream in = new File(filename).isAbsolute()
            ? new FileInputStream(filename) : ctx.getAssets().open(filename)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Everything left in the stream; the caller closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Loops until read returns -1, so a stream that is already at its end gives an empty
        // array.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String readSharedPreferences(Context ctx, String name) {
        // "" when the key was never set.
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(name, "");
    }

    public static void setSharedPreferences(Context ctx, String key, String value) {
        SharedPreferences.Editor editor =
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously, so a following readSharedPreferences sees the value.
        editor.commit();
    }

    /** The MD5 digest as lower-case hex, null on error (a null input). */
    public static String getMD5(String inStr) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(inStr.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                // b & 0xff maps each byte to 0..255, so each byte gives two digits (byte -1 gives
                // "ff") and the 16-byte digest gives 32 characters; getBytes uses the platform's
                // default charset.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
