// Stand-in for the NetEase IM SDK (not served by any registry): one row of the signed-in account's recent conversations.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public interface RecentContact extends Serializable {
    /** The other account (P2P) or the team id (Team). */
    String getContactId();

    SessionTypeEnum getSessionType();

    MsgTypeEnum getMsgType();

    int getUnreadCount();

    /** Text of the last message. */
    String getContent();

    long getTime();

    /** App-defined bits (e.g. pinned); saved by MsgService.updateRecent. */
    long getTag();

    void setTag(long tag);
}
