package com.platform.onepush.sdk;

/** Hears when the push service is ready and when it is gone. */
public interface OnePushListener {
    void onServiceConnected();

    void onServiceDisconnected();
}
