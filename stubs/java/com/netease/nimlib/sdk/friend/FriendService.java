// Stand-in for the NetEase IM SDK (not served by any registry): the per-account mute flag.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;

public interface FriendService {
    /** notify false mutes the account's messages for the signed-in user. */
    InvocationFuture<Void> setMessageNotify(String account, boolean notify);

    boolean isNeedMessageNotify(String account);
}
