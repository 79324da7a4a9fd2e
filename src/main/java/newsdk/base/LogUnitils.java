package newsdk.base;

import android.util.Log;

/** Debug log of the SDK. */
public class LogUnitils {
    public static void printLog(String msg) {
        Log.d("BTSDK_JAVA", msg);
    }
}
