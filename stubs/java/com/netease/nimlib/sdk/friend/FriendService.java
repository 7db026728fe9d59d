// Stand-in for the NetEase IM SDK (not served by any registry): friends (the other accounts of the school) and the per-account mute flag.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;

import java.util.List;

public interface FriendService {
    /** notify false mutes the account's messages for the signed-in user. */
    InvocationFuture<Void> setMessageNotify(String account, boolean notify);

    boolean isNeedMessageNotify(String account);

    List<String> getMuteList();

    boolean isMyFriend(String account);

    List<String> getFriendAccounts();
}
