// Stand-in for the NetEase IM UIKit: what the app hears from the recent conversations list.
package com.netease.nim.uikit.business.recent;

import com.netease.nimlib.sdk.msg.model.RecentContact;

public interface RecentContactsCallback {
    /** The total unread count of the listed conversations changed. */
    void onUnreadCountChange(int unreadCount);

    /** A conversation was tapped. */
    void onItemClick(RecentContact recent);
}
