// Stand-in for the NetEase IM SDK (not served by any registry): all messages of the process, and each account's recent conversations, unread counts and cleared history.
package com.netease.nimlib.core;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MsgCore implements MsgService, MsgServiceObserve {
    private final Observers<List<IMMessage>> receiveObservers = new Observers<>();
    private final Observers<IMMessage> statusObservers = new Observers<>();
    private final Observers<List<RecentContact>> recentObservers = new Observers<>();

    /** Every message sent in the process, in sending order. */
    private final List<MessageImpl> messages = new ArrayList<>();
    /** Account (lower case) -> conversation key -> its recent conversation. */
    private final Map<String, Map<String, RecentImpl>> recents = new HashMap<>();
    /** Account (lower case) -> uuids of messages it cleared from its history. */
    private final Map<String, Set<String>> hidden = new HashMap<>();
    private String chatting;
    private long seq;

    private static String convKey(String contactId, SessionTypeEnum type) {
        return type.getValue() + "/" + ImCore.key(contactId);
    }

    private static boolean same(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    private TeamCore teams() {
        return (TeamCore) NIMClient.getService(TeamService.class);
    }

    private Map<String, RecentImpl> recentsOf(String account) {
        Map<String, RecentImpl> map = recents.get(ImCore.key(account));
        if (map == null) {
            map = new LinkedHashMap<>();
            recents.put(ImCore.key(account), map);
        }
        return map;
    }

    private Set<String> hiddenOf(String account) {
        Set<String> set = hidden.get(ImCore.key(account));
        if (set == null) {
            set = new HashSet<>();
            hidden.put(ImCore.key(account), set);
        }
        return set;
    }

    /**
     * The send finishes inside this call, storing the message and delivering it to the other
     * accounts of this process, whereas the SDK sends it to its server and reports the status
     * later. The resend flag is ignored here; a message whose uuid is already stored is answered
     * as a success without being stored again.
     */
    @Override
    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        String me = ImCore.account;
        if (!(msg instanceof MessageImpl) || me == null) {
            return fail(msg, me == null ? ResponseCode.RES_ECONNECTION : ResponseCode.RES_EPARAM);
        }
        MessageImpl m = (MessageImpl) msg;
        m.from = me;
        m.viewer = me;
        int code = dispatch(m);
        if (code != ResponseCode.RES_SUCCESS) {
            return fail(msg, code);
        }
        statusObservers.post(m);
        return SimpleFuture.success(null);
    }

    private InvocationFuture<Void> fail(IMMessage msg, int code) {
        if (msg != null) {
            msg.setStatus(MsgStatusEnum.fail);
            statusObservers.post(msg);
        }
        return SimpleFuture.failed(code);
    }

    /** Another account of the process sends a text (to an account or a team); the signed-in account receives it if it is a receiver. */
    public IMMessage deliverText(String fromAccount, String sessionId, SessionTypeEnum sessionType, String text) {
        MessageImpl m = new MessageImpl(fromAccount, sessionId, sessionType, MsgTypeEnum.text, text,
                System.currentTimeMillis());
        return dispatch(m) == ResponseCode.RES_SUCCESS ? m.viewFor(ImCore.account) : null;
    }

    /** Stores the message and updates every receiver's recent conversation; tells the signed-in account's observers. */
    private int dispatch(MessageImpl m) {
        String me;
        RecentContact changed = null;
        List<IMMessage> received = null;
        synchronized (ImCore.LOCK) {
            me = ImCore.account;
            UserRecord sender = ImCore.user(m.from);
            if (sender == null) {
                return ResponseCode.RES_ENONEXIST;
            }
            m.from = sender.account;
            Set<String> members = new LinkedHashSet<>();
            if (m.sessionType == SessionTypeEnum.P2P) {
                UserRecord to = ImCore.user(m.target);
                if (to == null) {
                    return ResponseCode.RES_ENONEXIST;
                }
                m.target = to.account;
                members.add(sender.account);
                members.add(to.account);
            } else if (m.sessionType == SessionTypeEnum.Team) {
                List<String> list = teams().members(m.target);
                if (list == null || !list.contains(sender.account)) {
                    return ResponseCode.RES_ENONEXIST;
                }
                members.addAll(list);
            } else {
                return ResponseCode.RES_EPARAM;
            }
            for (MessageImpl old : messages) {
                if (old.uuid.equals(m.uuid)) {
                    m.status = MsgStatusEnum.success;
                    return ResponseCode.RES_SUCCESS;
                }
            }
            m.seq = ++seq;
            m.time = System.currentTimeMillis();
            if (!messages.isEmpty()) {
                m.time = Math.max(m.time, messages.get(messages.size() - 1).time);
            }
            m.status = MsgStatusEnum.success;
            MessageImpl record = m.viewFor(m.from);
            messages.add(record);
            for (String p : members) {
                String contact = m.sessionType == SessionTypeEnum.Team ? m.target : (same(p, m.from) ? m.target : m.from);
                String key = convKey(contact, m.sessionType);
                RecentImpl r = recentsOf(p).get(key);
                if (r == null) {
                    r = new RecentImpl(contact, m.sessionType);
                    recentsOf(p).put(key, r);
                }
                r.last = record;
                if (!same(p, m.from) && !(same(p, me) && key.equals(chatting))) {
                    r.unread++;
                }
                if (same(p, me)) {
                    changed = view(r, me);
                    if (!same(p, m.from)) {
                        received = Collections.<IMMessage>singletonList(record.viewFor(me));
                    }
                }
            }
        }
        if (received != null) {
            receiveObservers.post(received);
        }
        if (changed != null) {
            recentObservers.post(Collections.singletonList(changed));
        }
        return ResponseCode.RES_SUCCESS;
    }

    private static RecentImpl view(RecentImpl r, String me) {
        RecentImpl c = r.copy();
        c.last = r.last.viewFor(me);
        return c;
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return SimpleFuture.success(queryRecentContactsBlock());
    }

    @Override
    public List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> list = new ArrayList<>();
        synchronized (ImCore.LOCK) {
            String me = ImCore.account;
            if (me != null) {
                for (RecentImpl r : recentsOf(me).values()) {
                    list.add(view(r, me));
                }
            }
        }
        Collections.sort(list, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return list;
    }

    /** The signed-in account's visible messages of a conversation, oldest first. Call under LOCK. */
    private List<MessageImpl> conversation(String sessionId, SessionTypeEnum type) {
        List<MessageImpl> list = new ArrayList<>();
        String me = ImCore.account;
        if (me == null || sessionId == null || type == null) {
            return list;
        }
        Set<String> gone = hiddenOf(me);
        for (MessageImpl m : messages) {
            boolean in = m.sessionType == type && (type == SessionTypeEnum.Team ? same(m.target, sessionId)
                    : (same(m.from, me) && same(m.target, sessionId)) || (same(m.from, sessionId) && same(m.target, me)));
            if (in && !gone.contains(m.uuid)) {
                list.add(m);
            }
        }
        return list;
    }

    private static List<IMMessage> views(List<MessageImpl> list, boolean newestFirst, int limit) {
        List<IMMessage> out = new ArrayList<>();
        for (MessageImpl m : list) {
            out.add(m.viewFor(ImCore.account));
        }
        if (newestFirst) {
            Collections.reverse(out);
        }
        return limit > 0 && out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
    }

    /** Index of the anchor in list, or -1 when it is not a stored message. */
    private static int indexOf(List<MessageImpl> list, IMMessage anchor) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).uuid.equals(anchor.getUuid())) {
                return i;
            }
        }
        return -1;
    }

    /** Messages before the anchor (or at it, when inclusive); an unsent anchor with time 0 means now. */
    private static List<MessageImpl> before(List<MessageImpl> list, IMMessage anchor, boolean inclusive) {
        int i = indexOf(list, anchor);
        if (i >= 0) {
            return new ArrayList<>(list.subList(0, inclusive ? i + 1 : i));
        }
        List<MessageImpl> out = new ArrayList<>();
        for (MessageImpl m : list) {
            if (anchor.getTime() == 0 || m.time < anchor.getTime()) {
                out.add(m);
            }
        }
        return out;
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageList(String account, SessionTypeEnum sessionType, int offset, int limit) {
        synchronized (ImCore.LOCK) {
            List<IMMessage> all = views(conversation(account, sessionType), true, 0);
            List<IMMessage> page = offset >= all.size() ? new ArrayList<IMMessage>()
                    : all.subList(offset, limit > 0 ? Math.min(all.size(), offset + limit) : all.size());
            return SimpleFuture.success(new ArrayList<>(page));
        }
    }

    /** Includes the anchor itself when it has the type. */
    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListByType(MsgTypeEnum type, IMMessage anchor, int limit) {
        synchronized (ImCore.LOCK) {
            List<MessageImpl> picked = new ArrayList<>();
            for (MessageImpl m : before(conversation(anchor.getSessionId(), anchor.getSessionType()), anchor, true)) {
                if (m.msgType == type) {
                    picked.add(m);
                }
            }
            return SimpleFuture.success(views(picked, true, limit));
        }
    }

    @Override
    public InvocationFuture<List<IMMessage>> searchMessageHistory(String keyword, List<String> fromAccounts, IMMessage anchor, int limit) {
        String word = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        synchronized (ImCore.LOCK) {
            List<MessageImpl> picked = new ArrayList<>();
            for (MessageImpl m : before(conversation(anchor.getSessionId(), anchor.getSessionType()), anchor, false)) {
                boolean fromOk = fromAccounts == null || fromAccounts.isEmpty();
                for (int i = 0; !fromOk && i < fromAccounts.size(); i++) {
                    fromOk = same(m.from, fromAccounts.get(i));
                }
                if (fromOk && m.msgType == MsgTypeEnum.text && m.content != null
                        && m.content.toLowerCase(Locale.ROOT).contains(word)) {
                    picked.add(m);
                }
            }
            return SimpleFuture.success(views(picked, true, limit));
        }
    }

    @Override
    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        synchronized (ImCore.LOCK) {
            for (MessageImpl m : conversation(account, sessionType)) {
                hiddenOf(ImCore.account).add(m.uuid);
            }
        }
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        RecentContact changed = null;
        synchronized (ImCore.LOCK) {
            String me = ImCore.account;
            RecentImpl r = me == null ? null : recentsOf(me).get(convKey(account, sessionType));
            if (r != null && r.unread > 0) {
                r.unread = 0;
                changed = view(r, me);
            }
        }
        if (changed != null) {
            recentObservers.post(Collections.singletonList(changed));
        }
    }

    @Override
    public int getTotalUnreadCount() {
        int n = 0;
        synchronized (ImCore.LOCK) {
            if (ImCore.account != null) {
                for (RecentImpl r : recentsOf(ImCore.account).values()) {
                    n += r.unread;
                }
            }
        }
        return n;
    }

    /** Saves the tag of the stored conversation. */
    @Override
    public void updateRecent(RecentContact recent) {
        synchronized (ImCore.LOCK) {
            String me = ImCore.account;
            RecentImpl r = me == null || recent == null ? null
                    : recentsOf(me).get(convKey(recent.getContactId(), recent.getSessionType()));
            if (r != null) {
                r.tag = recent.getTag();
            }
        }
    }

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        boolean opened = account != null && !account.isEmpty() && sessionType != null && sessionType != SessionTypeEnum.None;
        synchronized (ImCore.LOCK) {
            chatting = opened ? convKey(account, sessionType) : null;
        }
        if (opened) {
            clearUnreadCount(account, sessionType);
        }
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        receiveObservers.register(observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        statusObservers.register(observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        recentObservers.register(observer, register);
    }
}
