// Stand-in for the NetEase IM UIKit: the app's customization of the chat screen.
package com.netease.nim.uikit.api.model.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class SessionCustomization {

    public interface OnSettingsClickListener {
        void onSettingsClick(Context context, String sessionId, SessionTypeEnum sessionType);
    }

    /** Runs when the chat screen's settings action is tapped; null hides the action. */
    public OnSettingsClickListener onSettingsClickListener;
}
