/*
 * Shows a web page in a floating panel added to the window's root FrameLayout at a given size and
 * position, and passes lifecycle and result calls on to it. openCustomWebView removes any earlier
 * panel, builds a new one with createWebLayout and places it. Link clicks, the close button and
 * doCustomWebViewAction all go through openLink. The panel, its web view and the pending
 * file-chooser callback are shared fields, so onResume, onPause and closeCustomWebView act on
 * whichever panel is current and do nothing once it is closed.
 */
package com.platform.unitils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.json.JSONObject;

import newsdk.base.LogUnitils;
import newsdk.base.PlatformUtil;

/**
 * The custom web view drawn over the game (layout systemweb), as InterfaceAndroid.createFloatView
 * draws it. BTWebviewActivity shows the same view full screen.
 */
public class InnerBrowser extends FunctionBase {
    private static final String TAG = InnerBrowser.class.getSimpleName();
    /** Request code of the page's file chooser; other results are left alone. */
    public static final int REQUEST_CODE_PICK_FILE = 5301;
    /**
     * Replaced rather than reused when the activity changes, so the old instance's panel fields go
     * with it.
     */
    private static InnerBrowser _instance = null;

    /** One browser per activity: a different activity gets a new one. */
    public static InnerBrowser getInstacne(Activity forActivity) {
        if (_instance == null || _instance.activity != forActivity)
            _instance = new InnerBrowser(forActivity);

        return _instance;
    }

    private LinearLayout mFloatLayout;
    private WebView webView;
    /**
     * Set by onShowFileChooser and cleared once onActivityResult has answered; only the latest
     * pending callback is kept.
     */
    private ValueCallback<Uri[]> mValueCallback;

    public InnerBrowser(Activity forActivity) {
        super(forActivity);
    }

    /** prms: url webW webH webPx webPy showCloseBtn showBg, all needed, as in InterfaceAndroid. */
    public void openCustomWebView(JSONObject prms) {
        LogUnitils.printLog(TAG + "openCustomWebView prms=" + prms);
        String url = prms.optString("url");
        int w = prms.optInt("webW");
        int h = prms.optInt("webH");
        int x = prms.optInt("webPx");
        int y = prms.optInt("webPy");
        String showCloseBtn = prms.optString("showCloseBtn");
        String showBg = prms.optString("showBg");
        // Negative sizes such as -1 (MATCH_PARENT) are rejected, but optInt yields 0 for a missing
        // or non-numeric key, so an absent position places the panel at 0,0 and an absent size
        // gives a 0-pixel panel; a missing flag is "" and stops the call.
        if (isNullOrEmpty(url) || w < 0 || h < 0 || x < 0 || y < 0 || isNullOrEmpty(showBg)
            || isNullOrEmpty(showCloseBtn)) {
            return;
        }
        // Removing first keeps one panel on screen; without it the old panel would stay attached
        // but no longer be reachable through mFloatLayout.
        removeLayout();
        View layout = createWebLayout(url, showCloseBtn, showBg);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.leftMargin = x;
        lp.topMargin = y;
        // With no FrameLayout found the panel is still built and its page loads, but nothing is
        // shown.
        FrameLayout rootView = getRootView();
        if (rootView != null) {
            rootView.addView(layout, lp);
        }
    }

    /** Inflates systemweb, hides the close button or the border when their flag is "0", loads url. */
    public View createWebLayout(String url, String showCloseBtn, String showBg) {
        // Inflated with no parent, so the LayoutParams given in openCustomWebView decide its size.
        mFloatLayout = (LinearLayout) activity.getLayoutInflater()
            .inflate(PlatformUtil.getRes(activity, "systemweb", "layout"), null);
        webView = (WebView) mFloatLayout.findViewById(PlatformUtil.getRes(activity, "system_webview", "id"));
        View close = mFloatLayout.findViewById(PlatformUtil.getRes(activity, "webview_close_imageview", "id"));
        // Only "0" hides; any other non-empty value keeps the button shown.
        if ("0".equals(showCloseBtn)) {
            close.setVisibility(View.GONE);
        }
        if ("0".equals(showBg)) {
            mFloatLayout.findViewById(PlatformUtil.getRes(activity, "webborderImageView", "id"))
                .setVisibility(View.GONE);
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCustomWebView(null);
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // 允许https页面加载http资源
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The immersive flags are set only when showCloseBtn is exactly "1" and the screen is in
        // landscape.
        if ("1".equals(showCloseBtn) && activity.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE) {
            webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // Returning true for every navigation means the web view never follows a link by itself;
        // openLink decides, and loads ordinary links explicitly.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
                // A second chooser opened before the first is answered replaces the stored
                // callback.
                mValueCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "请选择要上传的图片"),
                    REQUEST_CODE_PICK_FILE);
                // Returning true tells the WebView that the app will answer the callback, which
                // onActivityResult does.
                return true;
            }
        });
        webView.loadUrl(url);
        return mFloatLayout;
    }

    /**
     * The link rules: close=1 closes the view, mqqwpa: and t_jumpBrowser=1 (taken out of the link)
     * go to another app, anything else (reload=1 too) loads in the page.
     */
    private void openLink(String url) {
        // These are plain substring tests tried in this order, so a link carrying both close=1 and
        // t_jumpBrowser=1 closes the panel.
        if (url.contains("close=1")) {
            closeCustomWebView(null);
        } else if (url.startsWith("mqqwpa:") || url.contains("t_jumpBrowser=1")) {
            try {
                Uri uri = Uri.parse(url.replace("t_jumpBrowser=1", ""));
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                // If no app can open the link, the exception is caught and the panel stays as it
                // is.
                e.printStackTrace();
            }
        } else {
            webView.loadUrl(url);
        }
    }

    private void removeLayout() {
        // After removal getParent is null, so a second call does nothing; only a FrameLayout
        // parent is handled.
        if (mFloatLayout != null && mFloatLayout.getParent() instanceof FrameLayout) {
            ((FrameLayout) mFloatLayout.getParent()).removeView(mFloatLayout);
        }
    }

    public void closeCustomWebView(JSONObject prms) {
        removeLayout();
        // Clearing the fields makes doCustomWebViewAction, onResume and onPause do nothing until a
        // new panel opens.
        mFloatLayout = null;
        webView = null;
    }

    /** Applies the link rules to prms' url on the open view. */
    public void doCustomWebViewAction(JSONObject prms) {
        String url = prms.optString("url");
        // With no open panel the action is ignored.
        if (webView != null && !isNullOrEmpty(url)) {
            openLink(url);
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /** Hands the picked file (null when none) to the page's file chooser. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or arriving when no chooser waits, are left to other
        // handlers.
        if (requestCode != REQUEST_CODE_PICK_FILE || mValueCallback == null) {
            return;
        }
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        // A cancel passes null, so the page's chooser still finishes; clearing the field
        // afterwards means it is answered only once.
        mValueCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
        mValueCallback = null;
    }
}
