/*
 * Holds the activity that helpers such as InnerBrowser and Imager act on, and finds the
 * FrameLayout that InnerBrowser adds its floating view to. Each subclass keeps the activity it was
 * made for, and their getInstacne methods compare against it to decide whether to make a new
 * instance.
 */
package com.platform.unitils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** What the activity-bound helpers share: the game activity and the window's root FrameLayout. */
public class FunctionBase {
    protected Activity activity;

    public FunctionBase(Activity activity) {
        this.activity = activity;
    }

    /** The FrameLayout that InterfaceAndroid.getRootView finds in the window. */
    public FrameLayout getRootView() {
        // The decor view counts when it is itself a FrameLayout; otherwise the search goes two
        // levels deep, children from last to first, so the last child's subtree is searched before
        // any earlier child.
        View decorView = activity.getWindow().getDecorView();
        if (decorView instanceof FrameLayout) {
            return (FrameLayout) decorView;
        }
        if (decorView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) decorView;
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof FrameLayout) {
                    return (FrameLayout) child;
                } else if (child instanceof ViewGroup) {
                    ViewGroup childViewGroup = (ViewGroup) child;
                    for (int j = childViewGroup.getChildCount() - 1; j >= 0; j--) {
                        View t = childViewGroup.getChildAt(j);
                        if (t instanceof FrameLayout) {
                            return (FrameLayout) t;
                        }
                    }
                }
            }
        }
        // Null when no FrameLayout lies within two levels; callers must check, as
        // openCustomWebView does.
        return null;
    }

    public boolean isNullOrEmpty(String s) {
        // Only null and "" count; a string of spaces is not empty.
        return s == null || "".equals(s);
    }
}
