/*
 * Runs in two calls. The first, with prms, records pl and starts the video when a path is given.
 * The second, or the first when there is no video, adds a full-screen logo image and posts the
 * finish runnable on the main looper. logoFinishCallBack removes the view, clears isShowing and
 * notifies native.
 */
package com.platform.main.sdk.scene;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.platform.unitils.FunctionBase;
import com.platform.unitils.VideoPlayer;

import java.io.InputStream;

import org.json.JSONObject;

import newsdk.base.BaseSdk;
import newsdk.base.SDKHelper;
import newsdk.easyndk.AndroidNDKHelper;

/**
 * The logo sequence: an optional video (prms as playVideo takes them), then the platform's logo
 * (assets/platform/logo_<pl>.png) for LOGO_MILLIS; its end goes to native as ActionType 16.
 */
public class BTShowLogo extends FunctionBase {
    public static final String ACTION_TYPE = "16";
    public static final long LOGO_MILLIS = 2000;

    /**
     * true from the first call with prms until logoFinishCallBack runs.
     */
    public boolean isShowing = false;

    /**
     * Kept from the first call, because the second call after the video comes with null and still
     * needs pl.
     */
    private String pl = "";
    private ImageView logoView;
    /**
     * Main looper, so the removal in logoFinishCallBack happens on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            logoFinishCallBack();
        }
    };

    public BTShowLogo(Activity activity) {
        super(activity);
    }

    /**
     * Starts the sequence with prms; BaseSdk.endPlay calls it again with null once the video
     * finished, to show the logo.
     */
    public void showLogoView(JSONObject prms) {
        if (prms != null) {
            isShowing = true;
            pl = prms.optString("pl");
            // With a path, the logo waits for the later call made when the video ends.
            if (!isNullOrEmpty(prms.optString("path"))) {
                VideoPlayer.getInstacne(activity).playVideo(prms, BaseSdk.instances);
                return;
            }
        }
        FrameLayout root = getRootView();
        Bitmap logo = null;
        try {
            // For pl "abc" this opens platform/logo_abc.png. A missing asset is caught and leaves
            // logo null.
            InputStream is = activity.getAssets().open("platform/logo_" + pl + ".png");
            logo = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a root or an image, the sequence ends at once, so native still gets ActionType
        // 16.
        if (root == null || logo == null) {
            logoFinishCallBack();
            return;
        }
        logoView = new ImageView(activity);
        logoView.setBackgroundColor(Color.WHITE);
        logoView.setScaleType(ImageView.ScaleType.CENTER);
        logoView.setImageBitmap(logo);
        root.addView(logoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
        handler.postDelayed(finish, LOGO_MILLIS);
    }

    public void logoFinishCallBack() {
        // Removing the pending runnable keeps an early call from sending a second callback when
        // LOGO_MILLIS later expires.
        handler.removeCallbacks(finish);
        if (logoView != null && logoView.getParent() != null) {
            ((FrameLayout) logoView.getParent()).removeView(logoView);
        }
        logoView = null;
        isShowing = false;
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack(ACTION_TYPE, "0", "", null));
    }
}
