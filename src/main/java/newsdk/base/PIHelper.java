package newsdk.base;

import android.app.Activity;
import android.content.Intent;

/**
 * The activity callbacks BaseSdk passes on for an extra module set up in BaseSdk.initPIManager.
 * That set-up is empty in this build, so no module is attached and the callbacks do nothing.
 */
public class PIHelper {
    public static void onCreate(Activity activity) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onDestroy() {
    }
}
