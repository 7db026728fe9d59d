/*
 * Draws one contact in a selector list, with a checkbox in multi mode whose state comes from the
 * shared SelectArrayManager list of selected contact ids rather than from the adapter. For friends
 * and team members the name gets a blue highlight of the current search keyword and a buddy
 * avatar; teams get their team icon. The views and the multi flag are inherited from
 * ContactsSelectHolder.
 */
package com.vallevia.idealschool.contact.viewholder;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nim.uikit.business.contact.selector.viewholder.ContactsSelectHolder;

public class NewContactsSelectHolder extends ContactsSelectHolder {
    public NewContactsSelectHolder(boolean isMulti) {
        super(isMulti);
    }

    public NewContactsSelectHolder() {
    }

    @Override
    public void refresh(ContactDataAdapter contactAdapter, int position, ContactItem item) {
        if (multi) {
            boolean enable = contactAdapter.isEnabled(position);
            // Looked up by contact id in the singleton's selectUsers, so every holder reading that
            // singleton shows the same checked state for an id.
            boolean isSelect = SelectArrayManager.getInstance().selectUsers.contains(item.getContact().getContactId());
            select.setVisibility(View.VISIBLE);
            // Disabled rows show a grey checked box and keep their current background; enabled
            // rows first restore defaultBackground.
            if (!enable) {
                select.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_grey);
            } else {
                if (isSelect) {
                    setBackground(getView(), defaultBackground);
                    select.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green);
                } else {
                    setBackground(getView(), defaultBackground);
                    select.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked);
                }
            }

        } else {
            select.setVisibility(View.GONE);
        }

        IContact contact = item.getContact();

        // Clears any compound drawables a recycled view may carry from an earlier binding.
        nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        nickname.setText(contact.getDisplayName());
        if (contact.getContactType() == IContact.Type.Friend || contact.getContactType() == IContact.Type.TeamMember) {
            if (contactAdapter.getQuery() != null) {
                String keyword = contactAdapter.getQuery().text;
                String name = contact.getDisplayName();
                // This test is case-sensitive, but the loop below searches case-insensitively.
                if (name.contains(keyword)) {
                    SpannableString spannableString = new SpannableString(contact
                            .getDisplayName());
                    // highlight the last case-insensitive match of the keyword
                    int index = 0;
                    // Each start i that leaves room for the keyword is tested, and a later match
                    // overwrites index; e.g. name "Anna an" with keyword "an" matches at 0 and 5,
                    // so characters 5 to 7 turn blue.
                    for (int i = 0; i < name.length(); i++) {
                        if (i <= name.length() - keyword.length()) {
                            boolean matches = name.regionMatches(true, i, keyword, 0, keyword.length());
                            if (matches) {
                                index = i;
                            } else {
                                continue;
                            }
                        }
                    }
                    // The end is exclusive, so the span covers exactly keyword.length() characters
                    // from index.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1890ff")), index, index + keyword
                            .length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    nickname.setText(spannableString);
                }
            } else {
                nickname.setText(contact.getDisplayName());
            }
            image.loadBuddyAvatar(contact.getContactId());

        } else if (contact.getContactType() == IContact.Type.Team) {
            // Other contact types keep whatever the image view showed before, though it is still
            // made visible.
            image.loadTeamIconByTeam(NimUIKit.getTeamProvider().getTeamById(contact.getContactId()));
        }

        image.setVisibility(View.VISIBLE);
    }
}
