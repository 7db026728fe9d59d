// Stand-in for the NetEase IM UIKit: options for picking the members of a new team.
package com.netease.nim.uikit.business.team.helper;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItemFilter;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;

import java.util.ArrayList;
import java.util.Collection;

public class TeamHelper {

    /** A multi-select buddy option that disables the existing members and caps the choice at the team's capacity. */
    public static ContactSelectActivity.Option getCreateContactSelectOption(ArrayList<String> memberAccounts, int teamCapacity) {
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.type = ContactSelectActivity.ContactSelectType.BUDDY;
        option.title = NimUIKit.getContext().getString(R.string.nim_invite_member);
        option.multi = true;
        option.maxSelectNum = teamCapacity - (memberAccounts == null ? 0 : memberAccounts.size());
        option.maxSelectedTip = NimUIKit.getContext().getString(R.string.nim_reach_team_member_capacity, teamCapacity);
        option.allowSelectEmpty = true;
        option.alreadySelectedAccounts = memberAccounts;
        if (memberAccounts != null) {
            option.itemDisableFilter = new IdFilter(new ArrayList<>(memberAccounts));
        }
        return option;
    }

    private static class IdFilter implements ContactItemFilter {
        private final ArrayList<String> ids;

        IdFilter(ArrayList<String> ids) {
            this.ids = ids;
        }

        @Override
        public boolean filter(AbsContactItem item) {
            return item instanceof ContactItem && ids.contains(((ContactItem) item).getContact().getContactId());
        }

        @Override
        public Collection<String> getIds() {
            return ids;
        }
    }
}
