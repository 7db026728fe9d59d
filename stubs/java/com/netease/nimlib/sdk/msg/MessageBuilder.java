// Stand-in for the NetEase IM SDK (not served by any registry): builds messages sent as the signed-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.core.ImCore;
import com.netease.nimlib.core.MessageImpl;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new MessageImpl(ImCore.getAccount(), sessionId, sessionType, MsgTypeEnum.text, text,
                System.currentTimeMillis());
    }

    /** A message that is never sent: an anchor for history queries (time 0 means now) or a target to open. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return new MessageImpl(ImCore.getAccount(), sessionId, sessionType, MsgTypeEnum.undef, null, time);
    }
}
