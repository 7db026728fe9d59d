/*
 * Covers both profile screens, the star switch, changing the own avatar and the notice screens. On
 * NewUserProfileSettingActivity the rows are read by fixed positions in its settings list: 0 for
 * the head, 2 for the name, 6 for the department or class, 8 for the phone, and 9 and 11 for the
 * notices. starred asks the server for the star list, so a toggle is checked against stored state
 * rather than the switch alone. Some tests force failures by changing G.API.URL_API_BASE or by
 * replacing G.API with a client aimed at an unreachable address.
 */
package com.vallevia.idealschool.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nim.uikit.common.media.picker.PickImageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.vallevia.idealschool.G;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.SignedInTest;
import com.vallevia.idealschool.data.DataClient;
import com.vallevia.idealschool.contact.activity.NewUserProfileActivity;
import com.vallevia.idealschool.contact.activity.NewUserProfileSettingActivity;
import com.vallevia.idealschool.contact.activity.ShowHeadimageActivity;
import com.vallevia.idealschool.data.models.UsersItem;
import com.vallevia.idealschool.my.activity.FeedbackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The profile screens, the star switch, the own avatar and the notices. */
public class ProfileTest extends SignedInTest {

    /**
     * Waits until the settings list has an adapter, because the row lookups below read it directly
     * and would otherwise hit null.
     */
    private NewUserProfileSettingActivity profile(String account) {
        NewUserProfileSettingActivity.start(host, account);
        NewUserProfileSettingActivity screen = next(host, NewUserProfileSettingActivity.class);
        waitUntil(() -> ((ListView) screen.findViewById(R.id.settings_listview)).getAdapter() != null);
        return screen;
    }

    /**
     * Builds a fresh row view from the adapter instead of using an on-screen child. The values
     * therefore reflect the adapter's current data even if the list has not been laid out.
     */
    private static View rowView(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.settings_listview);
        return list.getAdapter().getView(position, null, list);
    }

    private boolean starred(String account) {
        // Fetches the star list of qs_t_wangfang through the API, whichever account is passed in.
        // It then reports whether any returned user's accid equals the given account.
        for (UsersItem u : call((Request<List<UsersItem>>) cb -> G.API.RequestStarContacts(cb, G.API.URL_API_BASE, "qs_t_wangfang"))) {
            if (account.equals(u.accid)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void otherUsersProfileShowsTheRowsSwitchesTheStarAndChats() {
        signIn("wangfang", "wf123456");
        NewUserProfileSettingActivity screen = profile("qs_t_lijun");
        View head = rowView(screen, 0);
        assertEquals("李军", text(head, R.id.head_title_label));
        // the title is centred across the toolbar (the manifest declares RTL support)
        TextView title = titleView(screen.getToolBar());
        assertEquals("个人信息", title.getText().toString());
        assertEquals(View.TEXT_ALIGNMENT_CENTER, title.getTextAlignment());
        assertEquals("青山实验中学", text(head, R.id.head_detail_label));
        assertEquals("李军", text(rowView(screen, 2), R.id.detail_label));
        assertEquals("数学组", text(rowView(screen, 6), R.id.detail_label));
        assertEquals("所在部门", text(rowView(screen, 6), R.id.title_label));
        assertEquals("13800000002", text(rowView(screen, 8), R.id.detail_label));
        CompoundButton star = head.findViewById(R.id.setting_item_toggle);
        assertEquals(View.VISIBLE, star.getVisibility());
        assertFalse(star.isChecked());
        // The tap reaches the server; the toast confirms the request finished, and starred
        // confirms the server stored it.
        star.performClick();
        waitForToast("设置重要联系人成功");
        assertTrue(starred("qs_t_lijun"));
        // the stored state shows next time, and a second tap removes it
        screen = profile("qs_t_lijun");
        star = rowView(screen, 0).findViewById(R.id.setting_item_toggle);
        assertTrue(star.isChecked());
        star.performClick();
        waitForToast("取消重要联系人成功");
        assertFalse(starred("qs_t_lijun"));
        // the footer sends a message
        Button send = screen.findViewById(R.id.settings_button_logout);
        assertEquals("发消息", send.getText().toString());
        send.performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("qs_t_lijun", chat.getStringExtra(MessageActivity.EXTRA_SESSION_ID));
        // a student's profile shows the class
        NewUserProfileSettingActivity.startForClassUser(host, "qs_s_liuyang");
        NewUserProfileSettingActivity student = next(host, NewUserProfileSettingActivity.class);
        waitUntil(() -> ((ListView) student.findViewById(R.id.settings_listview)).getAdapter() != null
                && "初一（1）班".equals(text(rowView(student, 6), R.id.detail_label)));
        assertEquals("所在班级", text(rowView(student, 6), R.id.title_label));
    }

    @Test
    public void ownHeadRowChangesTheAvatar() throws Exception {
        signIn("wangfang", "wf123456");
        NewUserProfileSettingActivity screen = profile("qs_t_wangfang");
        assertEquals("修改头像", text(rowView(screen, 0), R.id.detail_label));
        ListView list = screen.findViewById(R.id.settings_listview);
        // cancelled: nothing changes
        click(list, 0);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PickImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("", NIMClient.getService(UserService.class).getUserInfo("qs_t_wangfang").getAvatar());
        // picked: the picker's file is uploaded and becomes the IM avatar
        click(list, 0);
        pick = shadowOf(screen).getNextStartedActivityForResult();
        PickImageActivity picker = open(PickImageActivity.class, pick.intent);
        // Writes a 64 by 64 PNG to the cache directory to act as the file the system picker
        // returns.
        File png = new File(host.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // PickImageActivity itself starts a system pick. Answering that with the file's URI makes
        // the picker finish, and its result is then relayed to the profile screen by hand.
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload and the profile update are asynchronous, so the test waits until the IM
        // avatar is no longer empty.
        waitUntil(() -> !NIMClient.getService(UserService.class).getUserInfo("qs_t_wangfang").getAvatar().isEmpty());
        assertEquals(screen.getString(R.string.head_update_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownRowsOpenTheNoticesAndTheAvatar() {
        signIn("wangfang", "wf123456");
        NewUserProfileSettingActivity screen = profile("qs_t_wangfang");
        ListView list = screen.findViewById(R.id.settings_listview);
        // Rows 9 and 11 both open FeedbackActivity, and each mode shows its own title and its own
        // visible view.
        click(list, 9);
        FeedbackActivity writeOff = next(screen, FeedbackActivity.class);
        assertEquals("注销用户", title(writeOff));
        assertEquals(View.VISIBLE, writeOff.findViewById(R.id.writeoff).getVisibility());
        click(list, 11);
        FeedbackActivity update = next(screen, FeedbackActivity.class);
        assertEquals("更新用户信息", title(update));
        assertEquals(View.VISIBLE, update.findViewById(R.id.updateinfo).getVisibility());
        // the head row's button shows the own avatar
        rowView(screen, 0).findViewById(R.id.head_detail_show_image).performClick();
        ShowHeadimageActivity avatar = next(screen, ShowHeadimageActivity.class);
        assertEquals("头像", title(avatar));
        assertTrue(avatar.findViewById(R.id.show_head_image).isShown());
        // with no answer from the school's server the cached IM profile still shows
        G.API.URL_API_BASE += "none/";
        assertEquals("王芳", text(rowView(profile("qs_t_wangfang"), 2), R.id.detail_label));
    }

    @Test
    public void olderProfilePageSwitchesTheStarCallsAndChats() {
        signIn("wangfang", "wf123456");
        NewUserProfileActivity.start(host, "qs_t_lijun");
        NewUserProfileActivity screen = next(host, NewUserProfileActivity.class);
        CompoundButton star = screen.findViewById(R.id.sw_star_user);
        // The switch starts disabled until the star state has loaded, so tapping earlier would not
        // be a real toggle.
        waitUntil(star::isEnabled);
        waitUntil(() -> "数学组".equals(text(screen, R.id.tv_dept)));
        assertEquals("李军", text(screen, R.id.tv_name));
        assertEquals("13800000002", text(screen, R.id.tv_phone));
        assertFalse(star.isChecked());
        star.performClick();
        waitForToast("设置重要联系人成功");
        assertTrue(starred("qs_t_lijun"));
        star.performClick();
        waitForToast("取消重要联系人成功");
        assertFalse(starred("qs_t_lijun"));
        // no answer from the server: the switch goes back
        System.setProperty("idealschool.server", "http://127.0.0.1:1/server/api/");
        G.API = new DataClient(host);
        star.performClick();
        waitForToast("设置重要联系人失败");
        assertFalse(star.isChecked());
        // The call button dials the loaded phone number through ACTION_DIAL with a tel URI, and it
        // does not place the call.
        screen.findViewById(R.id.btn_call_phone).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
        screen.findViewById(R.id.btn_chat_p2p).performClick();
        assertEquals("qs_t_lijun", shadowOf(screen).getNextStartedActivity().getStringExtra(MessageActivity.EXTRA_SESSION_ID));

        // For a class user the star area and the chat button are both hidden.
        NewUserProfileActivity.startForClassUser(host, "qs_s_liuyang");
        NewUserProfileActivity classUser = next(host, NewUserProfileActivity.class);
        assertEquals(View.GONE, classUser.findViewById(R.id.rl_star_area).getVisibility());
        assertEquals(View.GONE, classUser.findViewById(R.id.btn_chat_p2p).getVisibility());
    }
}
