/*
 * Stand-in for the WeChat share module that shareWeixin finds by name. It prints what it is asked
 * to share and answers at once through the shareBack of the flow that initialized it.
 */
package com.platform.weixin;

import android.content.Context;

import com.platform.main.sdk.base.InterfaceAndroid;

import newsdk.base.BaseSdk;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class ShareHelper {
    private static Context context;

    /** The new flow (BaseSdk) passes its activity as a Context. */
    public static void initWX(Context ctx) {
        context = ctx;
    }

    /** The legacy flow looks initWX up by its activity's grandparent class, Cocos2dxActivity. */
    public static void initWX(Cocos2dxActivity activity) {
        context = activity;
    }

    public static void shareWeixin(JSONObject prms) {
        System.out.println("ShareHelper.shareWeixin " + prms);
        if (context instanceof InterfaceAndroid) {
            InterfaceAndroid.shareBack();
        } else {
            BaseSdk.shareBack();
        }
    }
}
