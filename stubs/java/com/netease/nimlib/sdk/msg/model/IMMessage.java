// Stand-in for the NetEase IM SDK (not served by any registry): one message as the signed-in account sees it.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public interface IMMessage extends Serializable {
    String getUuid();

    /** The other account (P2P) or the team id (Team). */
    String getSessionId();

    SessionTypeEnum getSessionType();

    String getFromAccount();

    /** The sender's profile name, or the account when unknown. */
    String getFromNick();

    MsgTypeEnum getMsgType();

    String getContent();

    long getTime();

    MsgDirectionEnum getDirect();

    MsgStatusEnum getStatus();

    void setStatus(MsgStatusEnum status);

    boolean isTheSame(IMMessage other);
}
