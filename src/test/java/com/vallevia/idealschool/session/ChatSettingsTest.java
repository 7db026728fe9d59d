/*
 * Drives a single P2P chat's settings screen row by row against the signed-in teacher's history
 * with qs_t_lijun. A text is sent first, so that the chat has a message to search and a recent
 * contact to pin. The chat's only toolbar action opens SessionSettingActivity. recent() and ok()
 * are shared helpers: the first re-reads the recent contact after each change, and the second
 * confirms whichever AlertDialog a row has just opened. The rows run in a fixed order that the
 * checks depend on: history is cleared before the group is created, and the settings activity
 * stays open throughout.
 */
package com.vallevia.idealschool.session;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nim.uikit.business.session.activity.WatchPicAndVideoMenuActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.SignedInTest;
import com.vallevia.idealschool.contact.activity.NewUserProfileSettingActivity;
import com.vallevia.idealschool.main.activity.TeamListActivity;
import com.vallevia.idealschool.session.activity.SessionSettingActivity;
import com.vallevia.idealschool.session.search.SearchMessageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen's settings action opens SessionSettingActivity, and each of its rows works. */
public class ChatSettingsTest extends SignedInTest {

    private static final String LIJUN = "qs_t_lijun";

    /**
     * Queries the recent contacts on every call rather than caching, so each tag check sees the
     * state after the latest toggle; it returns null when this account has no recent entry.
     */
    private static RecentContact recent() {
        for (RecentContact r : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            if (LIJUN.equals(r.getContactId())) {
                return r;
            }
        }
        return null;
    }

    /**
     * Confirms the most recently shown dialog through its positive button, then settles so the
     * confirmed action has run before the caller asserts.
     */
    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void settingsOfAP2PChat() {
        signIn("wangfang", "wf123456");
        // The second argument false sends the message as a new message, not a resend; await blocks
        // until the send completes, so the history exists before the chat opens.
        await(NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(LIJUN, SessionTypeEnum.P2P, "明天下午开会"), false));

        SessionHelper.startP2PSession(host, LIJUN);
        MessageActivity chat = next(host, MessageActivity.class);
        Menu menu = chat.getToolBar().getMenu();
        // The chat toolbar holds exactly one action, the settings entry, which is fired by its
        // item id.
        assertEquals(1, menu.size());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        SessionSettingActivity settings = next(chat, SessionSettingActivity.class);
        // Name and school labels are awaited rather than read at once, since they are filled in
        // after the activity starts.
        waitUntil(() -> "李军".equals(text(settings, R.id.tv_name)));
        waitUntil(() -> "数学组".equals(text(settings, R.id.tv_school_name)));
        assertEquals("李军", title(settings));

        // pin: the recent contact's tag
        CompoundButton top = settings.findViewById(R.id.chat_set_top).findViewById(R.id.item_switch);
        // The pin switch is clicked only once it is enabled.
        waitUntil(top::isEnabled);
        top.performClick();
        settle();
        // Pinning is stored as tag bit 1L on the recent contact, and the second click must clear
        // that same bit.
        assertTrue(RecentContactsFragment.isTagSet(recent(), 1L));
        top.performClick();
        settle();
        assertFalse(RecentContactsFragment.isTagSet(recent(), 1L));

        // mute
        CompoundButton mute = settings.findViewById(R.id.chat_message_mute).findViewById(R.id.item_switch);
        assertFalse(mute.isChecked());
        mute.performClick();
        // The mute switch starts unchecked; after one click a confirming toast appears and the IM
        // service reports that this account no longer needs notification.
        waitForToast("开启免打扰成功");
        assertFalse(NIMClient.getService(FriendService.class).isNeedMessageNotify(LIJUN));

        // search the chat text
        settings.findViewById(R.id.search_chat_content).performClick();
        SearchMessageActivity search = next(settings, SearchMessageActivity.class);
        ListView found = search.findViewById(R.id.search_message_list);
        ((TextView) search.findViewById(R.id.search_message_text)).setText("开会");
        // The search runs on typed text: "开会" matches the one sent message, while "放假" matches
        // nothing and shows the empty view.
        waitUntil(() -> found.getAdapter().getCount() == 1);
        assertEquals("明天下午开会", ((IMMessage) found.getAdapter().getItem(0)).getContent());
        ((TextView) search.findViewById(R.id.search_message_text)).setText("放假");
        waitUntil(() -> found.getAdapter().getCount() == 0);
        assertTrue(search.findViewById(R.id.search_message_empty).isShown());

        // pictures and videos of the chat
        settings.findViewById(R.id.search_chat_images_and_videos).performClick();
        settle();
        next(settings, WatchPicAndVideoMenuActivity.class);

        // clear the history
        settings.findViewById(R.id.clean_message_history).performClick();
        // Clearing asks for confirmation first; after ok() the success toast is shown and the
        // first ten messages of the chat are empty.
        ok();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(await(NIMClient.getService(MsgService.class).queryMessageList(LIJUN, SessionTypeEnum.P2P, 0, 10)).isEmpty());

        // a group with this person, which then opens and shows in the group list
        settings.findViewById(R.id.create_team).performClick();
        // Confirming creates a group named "群聊" with two members, this account and qs_t_lijun. Its
        // chat is started from the settings screen, and it must then be the only entry in the
        // group list.
        ok();
        waitUntil(() -> !NIMClient.getService(TeamService.class).queryTeamListBlock().isEmpty());
        Team team = NIMClient.getService(TeamService.class).queryTeamListBlock().get(0);
        assertEquals("群聊", team.getName());
        assertEquals(2, team.getMemberCount());
        Intent teamChat = shadowOf(settings).getNextStartedActivity();
        assertEquals(team.getId(), teamChat.getStringExtra(MessageActivity.EXTRA_SESSION_ID));
        TeamListActivity.start(host, TeamListActivity.ADVANCED_TEAM);
        TeamListActivity teams = next(host, TeamListActivity.class);
        ListView teamList = teams.findViewById(R.id.team_list);
        waitUntil(() -> teamList.getAdapter().getCount() == 1);

        // the profile
        settings.findViewById(R.id.goto_user_profile).performClick();
        // The profile row passes the chat partner's account under "account".
        assertEquals(LIJUN, next(settings, NewUserProfileSettingActivity.class).getIntent().getStringExtra("account"));
    }
}
