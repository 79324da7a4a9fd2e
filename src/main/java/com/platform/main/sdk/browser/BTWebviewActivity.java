/*
 * Activity that hosts an InnerBrowser and forwards its resume, pause and activity results to it.
 * The browser's close action is routed to finish().
 */
package com.platform.main.sdk.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.platform.unitils.InnerBrowser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "exclusive" custom web view: shows the url of the extra "prms" (JSON, as openCustomWebView
 * takes it) full screen with the same link rules, and finishes when closed.
 */
public class BTWebviewActivity extends Activity {
    private InnerBrowser browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overriding closeCustomWebView makes the page's close action end this activity.
        browser = new InnerBrowser(this) {
            @Override
            public void closeCustomWebView(JSONObject prms) {
                finish();
            }
        };
        JSONObject prms;
        try {
            // A missing extra or malformed JSON lands in the catch, which finishes the activity
            // before any layout is set.
            prms = new JSONObject(getIntent().getStringExtra("prms"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            finish();
            return;
        }
        // optString gives "" for an absent key, so an extra without "showBg" passes "".
        setContentView(browser.createWebLayout(prms.optString("url"),
            prms.optString("showCloseBtn"), prms.optString("showBg")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The browser is paused and resumed with the activity.
        browser.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        browser.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities the page started reach the browser.
        browser.onActivityResult(requestCode, resultCode, data);
    }
}
