/*
 * Turns each connectivity broadcast into a status code and passes it to the receiving context when
 * that context is a WelcomeActivity or a UI screen. For any other context the code is worked out
 * and then dropped.
 */
package com.vallevia.idealschool.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vallevia.idealschool.main.activity.WelcomeActivity;
import com.netease.nim.uikit.common.activity.UI;

/**
 * Network change receiver: tells the screen it was registered by the network state, 200 when
 * connected, 400 when not.
 */
public class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service and a missing active network both give 400, so null at
        // either step counts as disconnected.
        int status = info != null && info.isConnected() ? 200 : 400;
        if (context instanceof WelcomeActivity) {
            ((WelcomeActivity) context).onNetStaticReceiver(status);
        } else if (context instanceof UI) {
            ((UI) context).onNetStaticReceiver(status);
        }
    }
}
