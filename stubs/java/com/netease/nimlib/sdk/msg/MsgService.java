// Stand-in for the NetEase IM SDK (not served by any registry): messages, history and recent conversations of the signed-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** setChattingAccount value: no conversation is open. */
    String MSG_CHATTING_ACCOUNT_NONE = "";

    /** Sends as the signed-in account (fails with 404 for an unknown receiver or team). */
    InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend);

    /** Recent conversations, newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    List<RecentContact> queryRecentContactsBlock();

    /** Messages of a conversation, newest first, skipping offset of them. */
    InvocationFuture<List<IMMessage>> queryMessageList(String account, SessionTypeEnum sessionType, int offset, int limit);

    /** Messages of one type older than the anchor, newest first. */
    InvocationFuture<List<IMMessage>> queryMessageListByType(MsgTypeEnum type, IMMessage anchor, int limit);

    /** Text messages of the anchor's conversation containing keyword, older than the anchor, newest first; fromAccounts null or empty means anyone. */
    InvocationFuture<List<IMMessage>> searchMessageHistory(String keyword, List<String> fromAccounts, IMMessage anchor, int limit);

    void clearChattingHistory(String account, SessionTypeEnum sessionType);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    int getTotalUnreadCount();

    /** Saves the recent contact's tag. */
    void updateRecent(RecentContact recent);

    /** The open conversation: its incoming messages are not counted unread. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);
}
