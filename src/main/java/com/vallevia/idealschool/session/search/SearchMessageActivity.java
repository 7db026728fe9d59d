/*
 * Reads a session id and type from the intent that start builds. It then runs a history search on
 * each change of the search text and lists the matches in two-line rows of sender nick and
 * content. Each search records its text in keyword, and a callback shows its result only if that
 * text is still the latest and the activity is not destroyed. This way a late answer never
 * overwrites a newer query. An empty query clears the list without calling the SDK.
 */
package com.vallevia.idealschool.session.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * Searches the text messages of one conversation, newest first.
 */
public class SearchMessageActivity extends UI {
    private static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    private static final String EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE";
    /**
     * Passed as the limit of each history search.
     */
    private static final int SEARCH_LIMIT = 100;

    private String sessionId;
    private SessionTypeEnum sessionType;
    private ArrayAdapter<IMMessage> adapter;
    private TextView tvEmpty;
    /** The text of the newest search; answers to older searches are dropped. */
    private String keyword = "";

    public static void start(Context context, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent();
        intent.setClass(context, SearchMessageActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_SESSION_TYPE, sessionType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_message);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = "查找聊天内容";
        options.isNeedNavigate = true;
        setToolBar(R.id.toolbar, options);

        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        // The enum comes back through getSerializableExtra because Java enums are Serializable,
        // matching how start stores it with putExtra.
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_SESSION_TYPE);

        tvEmpty = findView(R.id.search_message_empty);
        ListView listView = findView(R.id.search_message_list);
        // Because text1 is given as the text view id, super.getView first fills it with toString.
        // The override then overwrites both lines with the sender's nick and the message content.
        adapter = new ArrayAdapter<IMMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                IMMessage message = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(message.getFromNick());
                ((TextView) view.findViewById(android.R.id.text2)).setText(message.getContent());
                return view;
            }
        };
        listView.setAdapter(adapter);

        EditText searchText = findView(R.id.search_message_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so input made only of spaces counts as empty and clears the list.
                search(s.toString().trim());
            }
        });
    }

    private void search(final String text) {
        // Set before the early return, so clearing the field also makes callbacks of earlier
        // searches that are still pending out of date.
        keyword = text;
        if (TextUtils.isEmpty(text)) {
            showResult(null);
            return;
        }
        // An empty message in this session, stamped with the current time, serves as the search
        // anchor.
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, System.currentTimeMillis());
        NIMClient.getService(MsgService.class).searchMessageHistory(text, null, anchor, SEARCH_LIMIT)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // Example: typing a, then ab, starts two searches. If the answer for a
                        // arrives last, a no longer equals keyword ab, so that result is dropped.
                        if (!isDestroyedCompatible() && text.equals(keyword)) {
                            showResult(result);
                        }
                    }
                });
    }

    private void showResult(List<IMMessage> messages) {
        adapter.clear();
        if (messages != null) {
            adapter.addAll(messages);
        }
        // The empty label shows only when a search returned an empty list. A null result or a
        // cleared query hides it, so both the list and the label are empty.
        tvEmpty.setVisibility(messages != null && messages.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
