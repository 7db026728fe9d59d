// Stand-in for the NetEase IM UIKit: the P2P or team chat screen; shows the conversation and sends text messages.
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.OnlineStateContentProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This stub sends only text and shows at most the latest 100 stored messages, with no way to load
 * older ones; the UIKit chat screen also sends pictures, audio and more, and loads earlier history
 * when pulled.
 */
public class MessageActivity extends UI {

    public static final String EXTRA_SESSION_ID = "account";
    public static final String EXTRA_SESSION_TYPE = "type";

    private static final int MENU_SETTINGS = 1;
    private static final int HISTORY_LIMIT = 100;

    private String sessionId;
    private SessionTypeEnum sessionType;
    private final List<IMMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private EditText input;

    /** A one-line text for a message: its text, or a tag for a picture or video. */
    public static String getDigest(Context context, MsgTypeEnum type, String content) {
        if (type == MsgTypeEnum.image) {
            return context.getString(R.string.nim_msg_picture);
        } else if (type == MsgTypeEnum.video) {
            return context.getString(R.string.nim_msg_video);
        } else if (type == MsgTypeEnum.text || !TextUtils.isEmpty(content)) {
            return content == null ? "" : content;
        }
        return context.getString(R.string.nim_msg_other);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        sessionType = SessionTypeEnum.typeOfValue(getIntent().getIntExtra(EXTRA_SESSION_TYPE, SessionTypeEnum.P2P.getValue()));

        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = sessionTitle();
        setToolBar(R.id.nim_toolbar, options);
        OnlineStateContentProvider online = NimUIKitImpl.getOnlineStateContentProvider();
        if (online != null && sessionType == SessionTypeEnum.P2P && getToolBar() != null) {
            getToolBar().setSubtitle(online.getDetailDisplay(sessionId));
        }

        ListView listView = findView(R.id.nim_message_list);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        input = findView(R.id.nim_message_input);
        findViewById(R.id.nim_message_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });

        registerObservers(true);
        loadHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
        NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, sessionType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void onDestroy() {
        registerObservers(false);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (settingsListener() != null) {
            menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.nim_session_settings)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SessionCustomization.OnSettingsClickListener listener = settingsListener();
        if (item.getItemId() == MENU_SETTINGS && listener != null) {
            listener.onSettingsClick(this, sessionId, sessionType);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private SessionCustomization.OnSettingsClickListener settingsListener() {
        SessionCustomization customization = NimUIKitImpl.getSessionCustomization(sessionType);
        return customization == null ? null : customization.onSettingsClickListener;
    }

    private String sessionTitle() {
        if (sessionType == SessionTypeEnum.Team) {
            Team team = NimUIKit.getTeamProvider().getTeamById(sessionId);
            return team != null && !TextUtils.isEmpty(team.getName()) ? team.getName() : sessionId;
        }
        return UserInfoHelper.getUserDisplayName(sessionId);
    }

    private void loadHistory() {
        NIMClient.getService(MsgService.class).queryMessageList(sessionId, sessionType, 0, HISTORY_LIMIT)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> param) {
                        if (isDestroyedCompatible() || param == null) {
                            return;
                        }
                        List<IMMessage> history = new ArrayList<>(param);
                        Collections.reverse(history);
                        for (IMMessage m : messages) {
                            if (!contains(history, m)) {
                                history.add(m);
                            }
                        }
                        messages.clear();
                        messages.addAll(history);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
    }

    private void sendText() {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(sessionId, sessionType, text);
        input.setText("");
        messages.add(message);
        adapter.notifyDataSetChanged();
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code) {
                onSendFailed();
            }

            @Override
            public void onException(Throwable exception) {
                onSendFailed();
            }
        });
    }

    private void onSendFailed() {
        if (!isDestroyedCompatible()) {
            adapter.notifyDataSetChanged();
            Toast.makeText(this, R.string.nim_send_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean inSession(IMMessage m) {
        return sessionId.equals(m.getSessionId()) && m.getSessionType() == sessionType;
    }

    private static boolean contains(List<IMMessage> list, IMMessage m) {
        for (IMMessage x : list) {
            if (x.isTheSame(m)) {
                return true;
            }
        }
        return false;
    }

    private final Observer<List<IMMessage>> incomingObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> incoming) {
            boolean changed = false;
            for (IMMessage m : incoming) {
                if (inSession(m) && !contains(messages, m)) {
                    messages.add(m);
                    changed = true;
                }
            }
            if (changed) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private final Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).isTheSame(message)) {
                    messages.set(i, message);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    };

    private final MessageListPanelHelper.LocalMessageObserver clearObserver = new MessageListPanelHelper.LocalMessageObserver() {
        @Override
        public void onClearMessages(String account) {
            if (sessionId.equals(account)) {
                messages.clear();
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void registerObservers(boolean register) {
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        observe.observeReceiveMessage(incomingObserver, register);
        observe.observeMsgStatus(statusObserver, register);
        MessageListPanelHelper.getInstance().registerObserver(clearObserver, register);
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.nim_message_item, parent, false);
            }
            IMMessage m = messages.get(position);
            boolean out = m.getDirect() == MsgDirectionEnum.Out;
            TextView from = convertView.findViewById(R.id.nim_message_from);
            TextView content = convertView.findViewById(R.id.nim_message_content);
            String name = UserInfoHelper.getUserDisplayName(m.getFromAccount());
            if (m.getStatus() == MsgStatusEnum.fail) {
                name = name + " (" + getString(R.string.nim_send_failed) + ")";
            }
            from.setText(name);
            content.setText(getDigest(MessageActivity.this, m.getMsgType(), m.getContent()));
            int gravity = out ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT;
            from.setGravity(gravity);
            content.setGravity(gravity);
            return convertView;
        }
    }
}
