package com.platform.main.sdk.haina;

import android.content.Context;

import com.bt.http.HttpClient;
import com.bt.http.HttpParams;

import newsdk.base.GameConfigObject;
import newsdk.base.LogUnitils;

/**
 * Haina tracking. Each retention line is posted, off the UI thread, to the hainaUrl setting with
 * the fields appid (hainaAppId), secret (hainaSecret) and content.
 */
public class HainaReport {
    private static HainaReport instance;

    public static synchronized HainaReport getInstance() {
        if (instance == null) {
            instance = new HainaReport();
        }
        return instance;
    }

    /** Reads bt.properties, which holds the Haina address and keys. */
    public void init(Context context) {
        GameConfigObject.getInstance().getProperties(context);
    }

    public void addRetention(String content) {
        final String url = GameConfigObject.getInstance().get("hainaUrl");
        final HttpParams params = new HttpParams();
        params.put("appid", GameConfigObject.getInstance().get("hainaAppId"));
        params.put("secret", GameConfigObject.getInstance().get("hainaSecret"));
        params.put("content", content);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpClient.defaultClient().httpPost(url, params);
                LogUnitils.printLog("HainaReport " + url + " answered: " + result);
            }
        }).start();
    }
}
