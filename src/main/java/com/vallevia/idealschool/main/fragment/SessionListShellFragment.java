/*
 * Embeds the UIKit recent-contacts fragment into the messages tab once the tab is initialised. Its
 * callback forwards unread totals to ReminderManager for the tab badge and opens team or P2P
 * conversations on tap. A repeated tap on the tab scrolls the list back to the top.
 */
package com.vallevia.idealschool.main.fragment;

import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.main.reminder.ReminderManager;
import com.vallevia.idealschool.session.SessionHelper;

/**
 * 消息列表界面: the UIKit's recent conversations; a tap opens the conversation, and the unread
 * total goes to the messages tab's badge.
 */
public class SessionListShellFragment extends MainTabFragment {

    private RecentContactsFragment fragment;

    public SessionListShellFragment() {
        setContainerId(0);
    }

    @Override
    protected void onInit() {
        fragment = new RecentContactsFragment();
        // The fragment is placed into the messages_fragment container, which comes from the tab
        // layout inflated just before onInit.
        fragment.setContainerId(R.id.messages_fragment);
        // Keeps the instance that addFragment returns, so the callback is set on the fragment that
        // was actually added.
        fragment = (RecentContactsFragment) ((UI) getActivity()).addFragment(fragment);
        fragment.setCallback(new RecentContactsCallback() {
            @Override
            public void onUnreadCountChange(int unreadCount) {
                // Each unread change is passed on to ReminderManager, which notifies MainActivity
                // to update the badge.
                ReminderManager.getInstance().updateSessionUnreadNum(unreadCount);
            }

            @Override
            public void onItemClick(RecentContact recent) {
                if (recent.getSessionType() == SessionTypeEnum.Team) {
                    SessionHelper.startTeamSession(getActivity(), recent.getContactId());
                } else if (recent.getSessionType() == SessionTypeEnum.P2P) {
                    SessionHelper.startP2PSession(getActivity(), recent.getContactId());
                }
            }
        });
    }

    @Override
    public void onCurrentTabClicked() {
        // fragment is null until the tab has been initialised, so an early tap does nothing.
        if (fragment != null) {
            fragment.scrollToTop();
        }
    }
}
