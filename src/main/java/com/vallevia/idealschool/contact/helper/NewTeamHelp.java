/*
 * Builds contact selector options for inviting team members, with the invite title and a cap that
 * counts accounts already chosen. getCreateContactSelectOption calls getContactSelectOption first,
 * then replaces its limit with one tied to the team size.
 */
package com.vallevia.idealschool.contact.helper;

import com.vallevia.idealschool.R;
import com.netease.nim.uikit.api.NimUIKit;

import java.util.ArrayList;
import java.util.List;

public class NewTeamHelp {

    public static NewSelectItemOption getCreateContactSelectOption(ArrayList<String> alreadySelectAccounts, int teamMax) {
        // Remaining slots: teamMax 50 with 3 accounts already chosen leaves 47.
        int selectedLimit = teamMax - (alreadySelectAccounts == null ? 0 : alreadySelectAccounts.size()); // 还能选择多少

        NewSelectItemOption option = getContactSelectOption(alreadySelectAccounts);
        option.maxSelectNum = selectedLimit;
        option.maxSelectedTip = NimUIKit.getContext().getString(R.string.reach_team_member_capacity, teamMax);
        option.allowSelectEmpty = true;
        option.alreadySelectedAccounts = alreadySelectAccounts;
        return option;
    }

    public static NewSelectItemOption getContactSelectOption(List<String> alreadySelectedMembers) {
        NewSelectItemOption option = new NewSelectItemOption();
        option.title = NimUIKit.getContext().getString(R.string.invite_member);

        if (alreadySelectedMembers != null) {
            // A copy, so later changes to the caller's list do not change which entries are
            // disabled.
            ArrayList<String> filterAccounts = new ArrayList<>();
            filterAccounts.addAll(alreadySelectedMembers);
            // Exclude mode, so the contacts already chosen are disabled rather than offered again.
            option.itemDisableFilter = new NewContactItemFilter(filterAccounts);
            option.maxSelectNum = 200 - alreadySelectedMembers.size();
        } else {
            option.maxSelectNum = 200;
        }

        return option;
    }
}
