/*
 * Hosts the main screen's tab pager and tab strip, routes unread-count changes to the matching tab
 * badges, and opens the conversation of a message passed in an intent extra. start and logout both
 * send intents to the single existing instance. An intent carrying the quit flag signs out, opens
 * login and finishes, whether it arrives in onCreate or onNewIntent. Otherwise onCreate builds the
 * tabs, registers for unread counts and then parses the intent.
 */
package com.vallevia.idealschool.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.common.ui.viewpager.PagerSlidingTabStrip;
import com.vallevia.idealschool.login.LoginActivity;
import com.vallevia.idealschool.login.LogoutHelper;
import com.vallevia.idealschool.main.adapter.MainTabPagerAdapter;
import com.vallevia.idealschool.main.helper.MainTabHelper;
import com.vallevia.idealschool.main.helper.SystemMessageUnreadManager;
import com.vallevia.idealschool.main.model.MainTabModel;
import com.vallevia.idealschool.main.reminder.ReminderItem;
import com.vallevia.idealschool.main.reminder.ReminderManager;
import com.vallevia.idealschool.main.reminder.ReminderSettings;
import com.vallevia.idealschool.session.SessionHelper;

/**
 * 主界面: the tabs MainTabHelper configured for the user's role and school systems, with unread
 * badges. A message handed in (from a notification) opens its conversation.
 */
public class MainActivity extends UI implements ReminderManager.UnreadNumChangedCallback {

    /**
     * Key for a serialized IMMessage. onParseIntent uses it to open that message's team or P2P
     * conversation.
     */
    public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    private static final String EXTRA_APP_QUIT = "APP_QUIT";

    private static final String EXTRA_KICK_OUT = "KICK_OUT";

    private ViewPager pager;

    private PagerSlidingTabStrip tabs;

    private MainTabPagerAdapter adapter;

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance, which receives the intent through
        // onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            // A non-activity context, such as a service, needs NEW_TASK to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * Signs out and opens the login screen (with the kicked-out notice when kickOut). Goes through
     * this activity so that the main screen closes as well.
     */
    public static void logout(Context context, boolean kickOut) {
        Intent extra = new Intent();
        extra.putExtra(EXTRA_APP_QUIT, true);
        extra.putExtra(EXTRA_KICK_OUT, kickOut);
        // Sending the quit request through start makes the running main screen itself handle it
        // and finish, instead of leaving it behind the login screen.
        start(context, extra);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_APP_QUIT, false)) {
            onLogout(getIntent().getBooleanExtra(EXTRA_KICK_OUT, false));
            // Returns before setContentView, so a quitting instance never builds tabs or registers
            // reminders.
            return;
        }
        setContentView(R.layout.main_activity);

        initTabs();
        registerReminders();
        onParseIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent from now on.
        setIntent(intent);
        if (intent.getBooleanExtra(EXTRA_APP_QUIT, false)) {
            onLogout(intent.getBooleanExtra(EXTRA_KICK_OUT, false));
            return;
        }
        onParseIntent(intent);
    }

    @Override
    protected void onDestroy() {
        ReminderManager.getInstance().unregisterUnreadNumChangedCallback(this);
        super.onDestroy();
    }

    private void initTabs() {
        pager = findView(R.id.main_tab_pager);
        tabs = findView(R.id.main_tab_strip);
        adapter = new MainTabPagerAdapter(getSupportFragmentManager(), this, pager);
        // Keeps as many neighbouring pages alive as the adapter reports, so switching tabs does
        // not destroy them.
        pager.setOffscreenPageLimit(adapter.getCacheCount());
        pager.setAdapter(adapter);
        // The adapter also listens for page changes, which is how tab fragments learn they became
        // current or left.
        pager.addOnPageChangeListener(adapter);
        tabs.setViewPager(pager);
        tabs.setOnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onCurrentTabClicked(int position) {
                adapter.onCurrentTabClicked(position);
            }
        });
        // The pager tells no page selection for its first page.
        adapter.onPageSelected(pager.getCurrentItem());
    }

    private void registerReminders() {
        ReminderManager.getInstance().registerUnreadNumChangedCallback(this);
        // The callback is registered first, and then the current session and system-message totals
        // are pushed, which seeds the badges.
        ReminderManager.getInstance().updateSessionUnreadNum(NIMClient.getService(MsgService.class).getTotalUnreadCount());
        ReminderManager.getInstance().updateContactUnreadNum(SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount());
    }

    @Override
    public void onUnreadNumChanged(ReminderItem item) {
        // Reminder ids are looked up in MainTabHelper's map. A reminder with no tab, or an update
        // arriving before the tab strip exists, is ignored.
        MainTabModel tab = MainTabHelper.getInstance().MaintabMap.get(item.getId());
        if (tab != null && tabs != null) {
            tabs.setUnreadCount(tab.fragmentId, ReminderSettings.unreadMessageShowRule(item.getUnread()));
        }
    }

    private void onParseIntent(Intent intent) {
        if (!intent.hasExtra(EXTRA_NOTIFY_CONTENT)) {
            return;
        }
        IMMessage message = (IMMessage) intent.getSerializableExtra(EXTRA_NOTIFY_CONTENT);
        // The extra is removed once read, so parsing the same intent again does not reopen the
        // conversation.
        intent.removeExtra(EXTRA_NOTIFY_CONTENT);
        if (message == null) {
            return;
        }
        // Only team and P2P messages open a conversation; any other session type is ignored.
        if (message.getSessionType() == SessionTypeEnum.Team) {
            SessionHelper.startTeamSession(this, message.getSessionId());
        } else if (message.getSessionType() == SessionTypeEnum.P2P) {
            SessionHelper.startP2PSession(this, message.getSessionId());
        }
    }

    private void onLogout(boolean kickOut) {
        // Signs out first, then starts the login screen with the kick-out flag, then closes the
        // main screen.
        LogoutHelper.logout();
        LoginActivity.start(this, kickOut);
        finish();
    }
}
