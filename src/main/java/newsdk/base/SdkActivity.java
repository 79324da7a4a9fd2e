/*
 * Forwards each lifecycle, activity-result, intent, key, focus, configuration, saved-state,
 * permission and memory callback of the Cocos2d-x game activity to one InterfaceActivity, a
 * DefaultSdk made when the activity object is built. Every override except onKeyDown calls the
 * superclass first and the sdk second, so the activity has finished its own handling of each event
 * before the sdk sees it.
 */
package newsdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The game activity of the new SDK: it creates the channel's BaseSdk and hands it every callback. */
public class SdkActivity extends Cocos2dxActivity {
    /**
     * Made at construction, before onCreate, so it already exists when the first callback is
     * forwarded. onCreate hands it the activity itself, and the later calls reach that same
     * object.
     */
    private final InterfaceActivity sdk = new DefaultSdk();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sdk gets the activity only after the superclass has finished its own creation, so
        // anything the superclass sets up is in place by then.
        sdk.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass is not called here, so Cocos2dxActivity's own onKeyDown is skipped. The
        // sdk's return value alone decides whether the key event counts as handled.
        return sdk.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        sdk.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdk.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results reach the sdk too, so a permission request it makes through this
        // activity gets its answer here.
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        sdk.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        sdk.onTrimMemory(level);
    }
}
