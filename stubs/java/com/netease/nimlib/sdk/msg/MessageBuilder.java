// Stand-in for the NetEase IM SDK (not served by any registry): builds messages sent as the signed-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.core.ImCore;
import com.netease.nimlib.core.MessageImpl;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new MessageImpl(ImCore.getAccount(), sessionId, sessionType, MsgTypeEnum.text, text, null,
                System.currentTimeMillis());
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return new MessageImpl(ImCore.getAccount(), sessionId, sessionType, MsgTypeEnum.image, null,
                new ImageAttachment(file, displayName), System.currentTimeMillis());
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               int width, int height, String displayName) {
        return new MessageImpl(ImCore.getAccount(), sessionId, sessionType, MsgTypeEnum.video, null,
                new VideoAttachment(file, duration, width, height, displayName), System.currentTimeMillis());
    }

    /** A message that is never sent: an anchor for history queries (time 0 means now) or a target to open. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return new MessageImpl(ImCore.getAccount(), sessionId, sessionType, MsgTypeEnum.undef, null, null, time);
    }
}
