/*
 * Exercises the My tab from end to end for a teacher account. The test starts MainActivity from
 * the host and finds the pager position of the My tab by searching MainTabHelper's tabs for
 * MyListShellFragment. It then checks the settings list rows and follows three paths: the head row
 * to the own profile, the feedback row to the mail link, and the footer button to logout and back
 * to login.
 */
package com.vallevia.idealschool.my;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.SignedInTest;
import com.vallevia.idealschool.contact.activity.NewUserProfileSettingActivity;
import com.vallevia.idealschool.login.LoginActivity;
import com.vallevia.idealschool.main.activity.MainActivity;
import com.vallevia.idealschool.main.fragment.MyListShellFragment;
import com.vallevia.idealschool.main.helper.MainTabHelper;
import com.vallevia.idealschool.main.model.MainTabModel;
import com.vallevia.idealschool.my.activity.SettingsActivity;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The My tab of the main screen, and the feedback screen's mail link. */
public class MyTabTest extends SignedInTest {

    @Test
    public void myTabOpensTheOwnProfileFeedbackAndLogsOut() {
        signIn("wangfang", "wf123456");
        MainActivity.start(host, null);
        MainActivity main = next(host, MainActivity.class);
        // The My tab's fragmentId is used as the pager index; tab stays -1 only when no tab has
        // MyListShellFragment.
        int tab = -1;
        for (MainTabModel m : MainTabHelper.getInstance().MaintabArray) {
            if (m.clazz == MyListShellFragment.class) {
                tab = m.fragmentId;
            }
        }
        ((ViewPager) main.findViewById(R.id.main_tab_pager)).setCurrentItem(tab);
        settle();
        ListView list = main.findViewById(R.id.settings_listview);
        // the own head row, then feedback; the footer logs out
        assertEquals(4, list.getAdapter().getCount());
        View head = list.getAdapter().getView(0, null, list);
        assertEquals("王芳", text(head, R.id.head_title_label));
        assertEquals("青山实验中学", text(head, R.id.head_detail_label));
        assertEquals("意见反馈", text(list.getAdapter().getView(2, null, list), R.id.title_label));

        click(list, 0);
        NewUserProfileSettingActivity profile = next(main, NewUserProfileSettingActivity.class);
        // The profile screen receives the signed-in user's own IM account under "account".
        assertEquals("qs_t_wangfang", profile.getIntent().getStringExtra("account"));

        click(list, 2);
        SettingsActivity feedback = next(main, SettingsActivity.class);
        assertEquals("意见反馈", title(feedback));
        TextView content = feedback.findViewById(R.id.tvContent);
        assertEquals("feedback@contact.example", content.getText().toString());
        // The address in the feedback text carries a clickable span, and clicking the first one
        // must start a SENDTO intent whose data is "mailto:" followed by that same address.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@contact.example", mail.getDataString());

        main.findViewById(R.id.settings_button_logout).performClick();
        Intent quit = shadowOf(main).getNextStartedActivity();
        // Logout does not go to the login screen directly: it restarts MainActivity with APP_QUIT
        // set, and only that relaunch starts LoginActivity.
        assertTrue(quit.getBooleanExtra("APP_QUIT", false));
        MainActivity leaving = open(MainActivity.class, quit);
        assertEquals(LoginActivity.class.getName(), shadowOf(leaving).getNextStartedActivity().getComponent().getClassName());
    }
}
