// Stand-in for the NetEase IM SDK (not served by any registry): a message; the stored record keeps sender and target, the copies handed out are as one account sees them.
package com.netease.nimlib.core;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.UUID;

public class MessageImpl implements IMMessage, Cloneable {
    final String uuid = UUID.randomUUID().toString();
    String from;
    /** Receiver account (P2P) or team id. */
    String target;
    SessionTypeEnum sessionType;
    MsgTypeEnum msgType;
    String content;
    long time;
    long seq;
    MsgStatusEnum status = MsgStatusEnum.sending;
    /** Set on copies handed out: the account they were made for. */
    String viewer;

    public MessageImpl(String from, String target, SessionTypeEnum sessionType, MsgTypeEnum msgType,
                       String content, long time) {
        this.from = from;
        this.target = target;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content;
        this.time = time;
        this.viewer = from;
    }

    MessageImpl viewFor(String account) {
        try {
            MessageImpl m = (MessageImpl) clone();
            m.viewer = account;
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    boolean isOut() {
        return from != null && from.equalsIgnoreCase(viewer);
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        boolean in = viewer != null && from != null && !isOut();
        return sessionType == SessionTypeEnum.P2P && in ? from : target;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return from;
    }

    @Override
    public String getFromNick() {
        synchronized (ImCore.LOCK) {
            UserRecord u = ImCore.user(from);
            return u == null ? from : u.name;
        }
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return isOut() ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public boolean isTheSame(IMMessage other) {
        return other != null && uuid.equals(other.getUuid());
    }
}
