/*
 * Stand-in for the engine-side web view helper org.go3k.utilities.ZYWebView. The project only
 * hands it the game activity; it keeps it.
 */
package org.go3k.utilities;

import android.app.Activity;

public class ZYWebView {
    private static Activity activity;

    public static void setActivity(Activity a) {
        activity = a;
    }
}
