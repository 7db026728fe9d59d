/*
 * Robolectric tests of the login screen. They drive real activities with clicks and typed text,
 * then check what follows: toasts, dialogs, started intents and the values stored in Preferences.
 * waitFor is used wherever a server answer arrives asynchronously. Some tests point G.API at an
 * unreachable base url and back at the test server. Each change is followed by refreshServerUrl,
 * which is needed for the new base to take effect.
 */
package com.vallevia.idealschool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.arcfacedemo.activity.RegisterAndRecognizeActivity;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.data.UrlConfig;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.login.LoginActivity;
import com.vallevia.idealschool.login.SchoolSelectActivity;
import com.vallevia.idealschool.main.activity.MainActivity;
import com.vallevia.idealschool.main.helper.MainTabHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen: choose a school, log in, demo account, server switch. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SignedInTest {

    @Test
    public void chooseSchoolFromLettersAndFilter() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class)).setup().get();
        // With no school chosen yet, the login button stops at the school-select toast.
        type(login, "wangfang", "wf123456");
        click(login.findViewById(R.id.btn_login));
        assertEquals("选择学校", ShadowToast.getTextOfLatestToast());
        click(login.findViewById(R.id.select_school));
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        // The school picker is opened for a result and must receive a bitmap extra.
        assertNotNull(open.getParcelableExtra("bitmap"));

        SchoolSelectActivity select = Robolectric.buildActivity(SchoolSelectActivity.class, open).setup().get();
        ListView list = select.findViewById(R.id.group_list);
        // The list alternates letter headers and schools, so six rows mean three letters and three
        // schools. Even rows are read from the header view and odd rows from the contact name
        // view.
        waitFor(() -> list.getAdapter().getCount() == 6);
        String rows = "";
        for (int i = 0; i < 6; i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(i % 2 == 0 ? R.id.school_label_text : R.id.contacts_item_name);
            rows += row.getText() + " ";
        }
        assertEquals("H 河畔小学 L 理想学校演示校 Q 青山实验中学 ", rows);

        ((TextView) select.findViewById(R.id.filter_edit)).setText("演示");
        // Filtering down to the demo school leaves its letter header and the school itself, two
        // rows. Row 1 is the school.
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The picker's result intent is handed to the login screen by hand, as the two activities
        // were built separately.
        shadowOf(login).receiveResult(open, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("理想学校演示校", text(login, R.id.welcome_text));
        // Choosing the demo school makes the demo account button visible.
        assertEquals(View.VISIBLE, login.findViewById(R.id.test_user_login).getVisibility());
    }

    @Test
    public void teacherLogsInWithTheRoleTabs() throws Exception {
        logIn(QS, "wangfang", "wf123456");
        // After login, the IM status and each stored preference are checked against the test
        // server's data for this teacher.
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals("qs_t_wangfang", Preferences.getNIMUserAccount());
        assertEquals("10001", Preferences.getDSUserID());
        assertEquals("1", Preferences.getUserType());
        assertEquals(QS, Preferences.getDSSchoolInfo().id);
        assertEquals("王芳", Preferences.getDSUserInfo().name);
        // management + teaching systems: messages, contacts, two apps tabs, my
        assertEquals(5, MainTabHelper.getInstance().MaintabArray.size());
    }

    @Test
    public void privacyConsentComesFirstWhenNotYetAgreed() throws Exception {
        LoginActivity login = loginScreen(QS);
        type(login, "lijun", "lj123456");
        click(login.findViewById(R.id.btn_login));
        // Waits until the latest dialog is the consent dialog, recognised by its agree button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.do_update) != null);
        Dialog privacy = ShadowDialog.getLatestDialog();
        TextView agree = privacy.findViewById(R.id.do_update);
        // Agree starts disabled and becomes enabled only after the agree_click view is tapped.
        assertFalse(agree.isEnabled());

        TextView links = privacy.findViewById(R.id.agree_text);
        ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)[0].onClick(links);
        assertEquals("服务协议", shadowOf(app()).getNextStartedActivity().getStringExtra("title"));

        click(privacy.findViewById(R.id.agree_click));
        assertTrue(agree.isEnabled());
        // the consent request fails: told, the wait ends, and agreeing again goes on
        G.API.URL_API_BASE = "http://127.0.0.1:9/server/api/";
        G.API.refreshServerUrl();
        click(agree);
        toastIs("服务器连接失败");
        assertFalse(DialogMaker.isShowing());
        // Restoring the test server's url makes the second agree go through to MainActivity and
        // close the consent dialog.
        G.API.URL_API_BASE = server.baseUrl();
        G.API.refreshServerUrl();
        click(agree);
        assertStarts(MainActivity.class, started(login));
        assertFalse(privacy.isShowing());
    }

    @Test
    public void studentFaceDataIsStoredBeforeSignIn() throws Exception {
        // The face file is deleted first, so a non-empty length afterwards proves this login wrote
        // it.
        File face = new File(app().getFilesDir(), "register/features/faceData");
        face.delete();
        logIn(QS, "liuyang", "ly123456");
        assertTrue(face.length() > 0);
        // The student ends with four main tabs, one fewer than the teacher's five.
        assertEquals(4, MainTabHelper.getInstance().MaintabArray.size());
    }

    @Test
    public void studentWithoutFaceDataIsSentToRegistration() throws Exception {
        // Each row holds an account, its password and the message the dialog must show. Both cases
        // end at face registration.
        for (String[] user : new String[][]{{"sunli", "sl123456", "用户未注册人脸信息，请先注册！"},
                {"zhoujie", "zj123456", "用户信息审核失败，请重新提交审核！"}}) {
            LoginActivity login = loginScreen(QS);
            type(login, user[0], user[1]);
            click(login.findViewById(R.id.btn_login));
            waitFor(() -> {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // ProgressDialog extends AlertDialog, so progress dialogs are skipped while
                // waiting for the message dialog.
                return d != null && d.isShowing() && !(d instanceof ProgressDialog);
            });
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(user[2], shadowOf(dialog).getMessage().toString());
            click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            assertStarts(RegisterAndRecognizeActivity.class, started(login));
            // No IM account was stored, so the student was sent to registration without being
            // signed in.
            assertNull(Preferences.getNIMUserAccount());
            // Dismissed so the next round's wait cannot find this dialog still showing.
            dialog.dismiss();
        }
    }

    private static void toastIs(String text) throws Exception {
        // Polls, since the toast appears only after an asynchronous answer.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mistakesAreToldAndNothingIsStored() throws Exception {
        LoginActivity login = loginScreen(QS);
        type(login, "wangfang", "wf1");
        click(login.findViewById(R.id.btn_login));
        // A three-character password is refused before any request, so the toast is checked at
        // once without waiting.
        assertEquals("请输入正确账号密码！ ", ShadowToast.getTextOfLatestToast());

        // four characters, as the login button allows: the server judges them
        type(login, "wangfang", "wf12");
        click(login.findViewById(R.id.btn_login));
        toastIs("用户名或密码错误");

        // no network: nothing listens on this address (the next test's app start makes a new G.API)
        G.API.URL_API_BASE = "http://127.0.0.1:9/server/api/";
        G.API.refreshServerUrl();
        type(login, "wangfang", "wf123456");
        click(login.findViewById(R.id.btn_login));
        toastIs("网络请求失败!");
        // None of the three failed attempts stored an IM account.
        assertNull(Preferences.getNIMUserAccount());
    }

    @Test
    public void schoolWithoutFaceValueLogsInAndAFaceDataErrorEndsTheWait() throws Exception {
        School school = school(QS);
        // A school whose face setting is null must not block login, so the teacher still reaches
        // MainActivity.
        school.is_face_recognition = null;
        LoginActivity login = loginScreen(school);
        type(login, "wangfang", "wf123456");
        click(login.findViewById(R.id.btn_login));
        assertStarts(MainActivity.class, started(login));

        // the face data request of a student answers 404
        school.api_gateway = server.baseUrl();
        // The login screen is opened again so it picks up the changed school. The 404 must end in
        // the network toast with the progress dialog closed.
        login = loginScreen(school);
        type(login, "liuyang", "ly123456");
        click(login.findViewById(R.id.btn_login));
        toastIs("登录失败，请检查网络后重试");
        assertFalse(DialogMaker.isShowing());
    }

    @Test
    public void demoAccountFillsAndLogsIn() throws Exception {
        LoginActivity login = loginScreen(DEMO);
        click(login.findViewById(R.id.test_user_login));
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the choice list is the demo student, as the filled account name checked below
        // shows.
        shadowOf(choose).clickOnItem(1);
        click(choose.getButton(DialogInterface.BUTTON_POSITIVE));
        assertStarts(MainActivity.class, started(login));
        assertEquals("demostudent", text(login, R.id.edit_login_account));
        assertEquals("demo_s_student", Preferences.getNIMUserAccount());
    }

    /** Row i of the open ActionSheet (测试, 开发, 生产, 取消). */
    private static View sheetRow(int i) {
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The sheet's content holds one container whose children are the rows, in the order listed
        // above.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(i);
    }

    @Test
    public void fiveTapsOnTheVersionSwitchTheServer() throws Exception {
        View version = loginScreen(QS).findViewById(R.id.version_name);
        for (int i = 0; i < 4; i++) {
            click(version);
        }
        // Four taps open nothing. The fifth tap opens the sheet.
        assertNull(ShadowDialog.getLatestDialog());
        click(version);
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheetRow(0));
        assertFalse(sheet.isShowing());
        assertEquals("测试", UrlConfig.getAet());
        assertEquals("测试", Preferences.getAet());
        // The first row stores its environment in both UrlConfig and Preferences and sets isDebug
        // in the setting preferences.
        assertTrue(app().getSharedPreferences("setting", 0).getBoolean("isDebug", false));
        // the server property still wins
        assertEquals(server.baseUrl(), G.API.URL_API_BASE);

        for (int i = 0; i < 5; i++) {
            click(version);
        }
        // Row 2 switches to production and clears isDebug.
        click(sheetRow(2));
        assertEquals("生产", UrlConfig.getAet());
        assertFalse(app().getSharedPreferences("setting", 0).getBoolean("isDebug", true));
    }
}
