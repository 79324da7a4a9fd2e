/*
 * Lists the lifecycle, result, intent, key, focus, configuration, state, permission and memory
 * callbacks an implementer receives from the game activity. Only onCreate is given the activity,
 * so an implementer keeps it from there for the later calls.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/** The activity callbacks the game activity hands on to the SDK. */
public interface InterfaceActivity {
    void onCreate(Activity activity);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onWindowFocusChanged(boolean hasFocus);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onLowMemory();

    void onTrimMemory(int level);
}
