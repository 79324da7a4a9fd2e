/*
 * Stand-in for the QQ and Weibo share module that shareQQ, shareWeiBo and onShareActivityResult
 * find by name. It prints what it is asked to share and answers at once through the shareBack of
 * the flow whose activity asked; it starts no activity, so results handed to it are only printed.
 */
package com.platform.sdk.share.invoke;

import android.app.Activity;
import android.content.Intent;

import com.platform.main.sdk.base.InterfaceAndroid;

import newsdk.base.BaseSdk;

import org.json.JSONObject;

public class ShareSDKInvoke {

    public void shareQQ(Activity activity, JSONObject prms) {
        share(activity, "QQ", prms);
    }

    public void shareWeiBo(Activity activity, JSONObject prms) {
        share(activity, "WeiBo", prms);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("ShareSDKInvoke.onActivityResult " + requestCode + " " + resultCode);
    }

    private void share(Activity activity, String to, JSONObject prms) {
        System.out.println("ShareSDKInvoke.share" + to + " " + prms);
        if (activity instanceof InterfaceAndroid) {
            InterfaceAndroid.shareBack();
        } else {
            BaseSdk.shareBack();
        }
    }
}
