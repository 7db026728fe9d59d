// Stand-in for the NetEase IM SDK (not served by any registry): one row of the signed-in account's recent conversations.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public interface RecentContact extends Serializable {
    /** The other account (P2P) or the team id (Team). */
    String getContactId();

    SessionTypeEnum getSessionType();

    /** Sender of the last message. */
    String getFromAccount();

    String getFromNick();

    String getRecentMessageId();

    MsgTypeEnum getMsgType();

    MsgStatusEnum getMsgStatus();

    int getUnreadCount();

    /** Text of the last message. */
    String getContent();

    long getTime();

    MsgAttachment getAttachment();

    /** App-defined bits (e.g. pinned); saved by MsgService.updateRecent. */
    long getTag();

    void setTag(long tag);
}
