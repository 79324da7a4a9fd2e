package newsdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Identifiers of this device: a UUID kept for the app, and the phone's IMEI where given. */
public class DeviceUuidFactory {
    private static final String PREFS = "device_id";
    private static final String KEY = "uuid";

    /**
     * Made once, from ANDROID_ID when the platform gives one, else at random, then kept, so it
     * stays the same for this app on this device.
     */
    public static synchronized UUID getUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
            id = (androidId == null || androidId.isEmpty() ? UUID.randomUUID()
                : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))).toString();
            prefs.edit().putString(KEY, id).commit();
        }
        return UUID.fromString(id);
    }

    /** The phone's device id, "" where the platform doesn't give it (no permission, no phone). */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
