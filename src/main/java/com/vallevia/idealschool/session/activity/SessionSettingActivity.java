/*
 * Builds the settings screen for one-to-one chat with a single peer account, which arrives as the
 * "account" intent extra set by start. onCreate fills in the row titles and wires the listeners.
 * onResume calls updateUserInfo, which refreshes the switch states and the profile header from the
 * IM SDK and from the app's REST API. onClick sends row taps to search, media browsing, history
 * clearing, group creation or the profile screen. The switch listeners share the ignoreSW flag,
 * and the pin switch relies on lastRecentContact, which is only filled in asynchronously by
 * updateUserInfo.
 */
package com.vallevia.idealschool.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.idealschool.G;
import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.contact.activity.NewUserProfileSettingActivity;
import com.vallevia.idealschool.data.models.UsersItem;
import com.vallevia.idealschool.session.search.SearchMessageActivity;
import com.vallevia.idealschool.team.TeamCreateHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nim.uikit.business.session.activity.WatchPicAndVideoMenuActivity;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialog;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.widget.SwitchButton;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SessionSettingActivity extends UI implements View.OnClickListener {

    /**
     * Tag used when logging from updateUserInfoView.
     */
    public static final String TAG = SessionSettingActivity.class.getSimpleName();

    private View create_team;
    private View search_chat_content;
    private View search_chat_images_and_videos;
    private View chat_set_top;
    private View chat_message_mute;
    private View clean_message_history;

    /**
     * Peer id read from the intent; it is the session id for every SDK call, search, profile
     * launch and team creation on this screen.
     */
    private String account;

    private View goto_user_profile;

    // 为true时忽略开关的回调（代码设置开关状态时使用）
    boolean ignoreSW = false;

    SwitchButton sw_message_notify = null;
    SwitchButton sw_set_top = null;

    // 当前会话对应的最近联系人
    RecentContact lastRecentContact = null;

    /**
     * With FLAG_ACTIVITY_SINGLE_TOP, an instance already at the top of the task is reused instead
     * of a second copy being stacked.
     */
    public static void start(Context context, String account) {
        Intent intent = new Intent();
        intent.setClass(context, SessionSettingActivity.class);
        intent.putExtra("account", account);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Kept as a field so updateDsInfo can change titleString and apply the toolbar again once the
     * API returns the user's name.
     */
    private ToolBarOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_setting);
        // The title starts empty and is filled from the REST response in updateDsInfo.
        options = new NimToolBarOptions();
        options.titleString = "";
        setToolBar(R.id.toolbar, options);

        user_head_image = (HeadImageView) findViewById(R.id.user_head_image);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_school_name = (TextView) findViewById(R.id.tv_school_name);


        // The name and school labels stay blank until the asynchronous lookups in updateUserInfo
        // complete.
        tv_name.setText("");
        tv_school_name.setText("");

        account = getIntent().getStringExtra("account");

        create_team = findViewById(R.id.create_team);
        search_chat_content = findViewById(R.id.search_chat_content);
        search_chat_images_and_videos = findViewById(R.id.search_chat_images_and_videos);
        chat_set_top = findViewById(R.id.chat_set_top);
        chat_message_mute = findViewById(R.id.chat_message_mute);
        clean_message_history = findViewById(R.id.clean_message_history);

        ((TextView) create_team.findViewById(R.id.item_title)).setText("发起群聊");
        ((TextView) create_team.findViewById(R.id.item_detail)).setText("");
        ((TextView) create_team.findViewById(R.id.item_detail)).setHint("");
        create_team.setOnClickListener(this);

        ((TextView) search_chat_content.findViewById(R.id.item_title)).setText("查找聊天内容");
        ((TextView) search_chat_content.findViewById(R.id.item_detail)).setText("");
        ((TextView) search_chat_content.findViewById(R.id.item_detail)).setHint("");
        search_chat_content.setOnClickListener(this);

        ((TextView) search_chat_images_and_videos.findViewById(R.id.item_title)).setText("查找聊天图片");
        ((TextView) search_chat_images_and_videos.findViewById(R.id.item_detail)).setText("");
        ((TextView) search_chat_images_and_videos.findViewById(R.id.item_detail)).setHint("");
        search_chat_images_and_videos.setOnClickListener(this);

        ((TextView) chat_set_top.findViewById(R.id.item_title)).setText("聊天置顶");
        ((TextView) chat_message_mute.findViewById(R.id.item_title)).setText("消息免打扰");
        sw_set_top = (SwitchButton) chat_set_top.findViewById(R.id.item_switch);
        sw_message_notify = (SwitchButton) chat_message_mute.findViewById(R.id.item_switch);

        // 监听开关
        sw_set_top.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                if (ignoreSW) {
                    return;
                }

                // Without a recent contact there is nothing to tag, so the switch is put back;
                // ignoreSW stops that setCheck from running this listener again.
                if (lastRecentContact == null) {
                    ignoreSW = true;
                    sw_set_top.setCheck(!checkState);
                    ignoreSW = false;
                    return;
                }
                // RECENT_TAG_STICKY marks a pinned conversation. It must match the tag checked in
                // updateUserInfo, or the switch will not reflect the saved state.
                if (checkState) {
                    RecentContactsFragment.addTag(lastRecentContact, RecentContactsFragment.RECENT_TAG_STICKY);
                } else {
                    RecentContactsFragment.removeTag(lastRecentContact, RecentContactsFragment.RECENT_TAG_STICKY);
                }

                // Saves the changed tag on the recent contact through the SDK.
                NIMClient.getService(MsgService.class).updateRecent(lastRecentContact);
            }
        });

        // In the mute switch, checked means "do not disturb", which is the inverse of the SDK's
        // notify flag.
        sw_message_notify.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, final boolean checkState) {
                if (ignoreSW) {
                    return;
                }

                // When offline, the toggle is reverted at once and no request is sent.
                if (!NetworkUtil.isNetAvailable(SessionSettingActivity.this)) {
                    Toast.makeText(SessionSettingActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                    ignoreSW = true;
                    sw_message_notify.setCheck(!checkState);
                    ignoreSW = false;
                    return;
                }
                // The notify flag is the negated switch state, so checking the switch (true) sends
                // false, meaning stop notifying.
                NIMClient.getService(FriendService.class).setMessageNotify(account, !checkState)
                        .setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                if (checkState) {
                                    Toast.makeText(SessionSettingActivity.this, "开启免打扰成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SessionSettingActivity.this, "关闭免打扰成功", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailed(int code) {
                                // Code 408 gets the network-unavailable toast; any other code is
                                // shown raw.
                                if (code == 408) {
                                    Toast.makeText(SessionSettingActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SessionSettingActivity.this, "on failed:" + code, Toast.LENGTH_SHORT).show();
                                }
                                // A failed request puts the switch back to its previous state,
                                // guarded so the revert does not send another request.
                                ignoreSW = true;
                                sw_message_notify.setCheck(!checkState);
                                ignoreSW = false;
                            }

                            @Override
                            public void onException(Throwable exception) {
                                // An exception reverts the switch the same way but shows no toast.
                                ignoreSW = true;
                                sw_message_notify.setCheck(!checkState);
                                ignoreSW = false;
                            }
                        });
            }
        });

        // 初始化为不激活状态
        sw_set_top.setEnabled(false);
        sw_message_notify.setEnabled(false);

        ((TextView) clean_message_history.findViewById(R.id.item_title)).setText("清空聊天记录");
        ((TextView) clean_message_history.findViewById(R.id.item_detail)).setText("");
        (clean_message_history.findViewById(R.id.item_detail)).setVisibility(View.GONE);
        clean_message_history.setOnClickListener(this);

        goto_user_profile = findViewById(R.id.goto_user_profile);
        goto_user_profile.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Refreshing on every resume brings back changes made on screens opened from here, such as
        // the profile.
        super.onResume();

        updateUserInfo();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_team) {
            createTeam();
        } else if (v.getId() == R.id.search_chat_content) {
            SearchMessageActivity.start(this, account, SessionTypeEnum.P2P);
        } else if (v.getId() == R.id.search_chat_images_and_videos) {
            // Fetches one message of this P2P session to serve as the anchor for the picture/video
            // browser. An empty result opens nothing, and failures are ignored without notice.
            NIMClient.getService(MsgService.class).queryMessageList(this.account,
                    SessionTypeEnum.P2P, 0, 1).setCallback(new RequestCallback<List<IMMessage>>() {
                @Override
                public void onSuccess(List<IMMessage> param) {
                    if (param != null && param.size() >= 1) {
                        final IMMessage anchor = param.get(0);
                        WatchPicAndVideoMenuActivity.startActivity(SessionSettingActivity.this, anchor);
                    }
                }

                @Override
                public void onFailed(int code) {

                }

                @Override
                public void onException(Throwable exception) {

                }
            });
        } else if (v.getId() == R.id.clean_message_history) {
            // The clear action runs only after the user confirms the dialog.
            EasyAlertDialogHelper.OnDialogActionListener cleanMessageHistoryListener = new EasyAlertDialogHelper.OnDialogActionListener() {

                @Override
                public void doCancelAction() {
                }

                @Override
                public void doOkAction() {
                    // Clears the local history and then tells open message list panels for this
                    // account to drop what they show. The success toast does not wait for any
                    // result.
                    NIMClient.getService(MsgService.class).clearChattingHistory(account, SessionTypeEnum.P2P);
                    MessageListPanelHelper.getInstance().notifyClearMessages(account);
                    Toast.makeText(SessionSettingActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
                }
            };
            EasyAlertDialog dialog = EasyAlertDialogHelper.createOkCancelDiolag(this, null, "确定要清空聊天记录吗？",
                    true, cleanMessageHistoryListener);
            dialog.show();
        } else if (v.getId() == R.id.goto_user_profile) {
            NewUserProfileSettingActivity.start(this, account);
        }
    }

    HeadImageView user_head_image;
    TextView tv_name, tv_school_name;

    private void updateUserInfo() {

        // Read synchronously, so the mute switch can be set before the asynchronous queries below.
        boolean needNotify = NIMClient.getService(FriendService.class).isNeedMessageNotify(account);
        // 初始化SW
        ignoreSW = true;

        sw_message_notify.setEnabled(true);
        sw_message_notify.setCheck(!needNotify);
        ignoreSW = false;

        // 初始化置顶SW
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {

            @Override
            public void onResult(int code, List<RecentContact> recentContacts, Throwable throwable) {
                // The result code is not checked. A null or empty list leaves the pin switch
                // disabled and lastRecentContact null.
                if (recentContacts == null || recentContacts.size() <= 0) {
                    return;
                }
                for (RecentContact recentContact : recentContacts) {
                    // The first recent contact whose id equals the peer account decides the pin
                    // state.
                    if (recentContact.getContactId().equals(account)) {
                        // Raised around the setCheck calls so the pin listener does not write the
                        // tag back. Both branches enable the switch and differ only in the checked
                        // value.
                        ignoreSW = true;
                        // 有记录，已有聊天记录
                        boolean isTop = RecentContactsFragment.isTagSet(recentContact, RecentContactsFragment.RECENT_TAG_STICKY);
                        if (isTop) {
                            sw_set_top.setCheck(true);
                            sw_set_top.setEnabled(true);
                        } else {
                            sw_set_top.setCheck(false);
                            sw_set_top.setEnabled(true);
                        }

                        // Stored so the pin listener has a contact to tag and update.
                        lastRecentContact = recentContact;
                        ignoreSW = false;
                        break;
                    }
                }
            }
        });

        // 调接口，为了拿到用户名称
        if (!TextUtils.isEmpty(account)) {
            // Requests the app's user record for just this account; only the first item of a
            // non-empty body is used, in updateDsInfo.
            String[] selectAccounts = {account};
            G.API.RequestUsers(new Callback<List<UsersItem>>() {
                @Override
                public void onResponse(Call<List<UsersItem>> call, Response<List<UsersItem>> response) {
                    if (response != null && response.isSuccessful() && response.body() != null
                            && response.body().size() > 0) {
                        updateDsInfo(response.body());
                    }
                }

                // A failed REST call leaves the title and school label as they were.
                @Override
                public void onFailure(Call<List<UsersItem>> call, Throwable t) {

                }
            }, G.API.URL_API_BASE, selectAccounts);
        }

        // Cached user info is drawn right away. Otherwise it is loaded asynchronously, and
        // updateUserInfoView runs whether or not that load succeeds, logging and returning if the
        // info is still missing.
        if (NimUIKit.getUserInfoProvider().getUserInfo(account) != null) {
            updateUserInfoView();
        } else if (!TextUtils.isEmpty(account)) {
            NimUIKit.getUserInfoProvider().getUserInfoAsync(account, new SimpleCallback<NimUserInfo>() {

                @Override
                public void onResult(boolean success, NimUserInfo result, int code) {
                    updateUserInfoView();
                }
            });
        }
    }

    /**
     * Sets the toolbar title to the user's name and the school label from the department, or from
     * classa when there is no department.
     */
    private void updateDsInfo(List<UsersItem> dsInfos) {
        if (dsInfos == null || dsInfos.size() < 1) {
            return;
        }
        final UsersItem user = dsInfos.get(0);
        options.titleString = user.name;
        setToolBar(R.id.toolbar, options);
        String schoolName = "";
        // A department that is present takes priority even when its name is empty. For example, a
        // department with an empty name gives "" even if classa.name is "A", while a null
        // department with classa.name "A" gives "A".
        if (user.department != null) {
            if (!TextUtils.isEmpty(user.department.name)) {
                schoolName += user.department.name;
            }
            else{
                schoolName += "";
            }
        } else if (user.classa != null) {
            if (!TextUtils.isEmpty(user.classa.name)) {
                schoolName += user.classa.name;
            }
            else{
                schoolName += "";
            }
        }
        // With neither department nor classa, the label is set to an empty string.
        tv_school_name.setText(schoolName);
    }

    private void updateUserInfoView() {
        // The avatar is loaded before the null check, so it is requested even when the user info
        // is missing.
        user_head_image.loadBuddyAvatar(account);

        NimUserInfo u = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (u == null) {
            LogUtil.e(TAG, "userInfo is null when updateUserInfoView");
            return;
        } else {
            // Display name order: contact alias first, then the name from UserInfoHelper,
            // otherwise empty.
            String alias = NimUIKit.getContactProvider().getAlias(account);
            String nick = UserInfoHelper.getUserName(account);
            if (!TextUtils.isEmpty(alias)) {
                tv_name.setText(alias);
            } else if (!TextUtils.isEmpty(nick)) {
                tv_name.setText(nick);
            } else {
                tv_name.setText("");
            }
        }
    }

    /**
     * Asks for confirmation, then creates an advanced team made up of the peer and the logged-in
     * user, with a fixed team name.
     */
    private void createTeam() {
        // Final copy of the account so the anonymous listener can capture it.
        final String sessionId = account;
        EasyAlertDialogHelper.OnDialogActionListener actionListener = new EasyAlertDialogHelper.OnDialogActionListener() {

            @Override
            public void doCancelAction() {

            }

            @Override
            public void doOkAction() {
                List<String> memberAccounts = new ArrayList<>();
                memberAccounts.add(sessionId);
                // Adds the current user's own IM account, so the team holds both sides of this
                // chat.
                memberAccounts.add(IdealSchoolCache.getNIMAccount());
                TeamCreateHelper.createAdvancedTeamWithName(SessionSettingActivity.this, memberAccounts, "群聊");
            }
        };
        // Cancelling the dialog does nothing, and no team is created.
        EasyAlertDialog dialog = EasyAlertDialogHelper.createOkCancelDiolag(this, null, "确定要与对方建立群组？",
                true, actionListener);
        dialog.show();
    }

}
