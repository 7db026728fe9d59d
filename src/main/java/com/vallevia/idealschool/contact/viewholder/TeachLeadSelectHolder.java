/*
 * Draws a contact row like the other selector holders, but also shows the border_text view on
 * every refresh and never highlights search text. In multi mode the checkbox state is read from
 * SelectArrayManager's shared list of selected ids, and the avatar depends on the contact type.
 */
package com.vallevia.idealschool.contact.viewholder;

import android.view.View;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nim.uikit.business.contact.selector.viewholder.ContactsSelectHolder;

public class TeachLeadSelectHolder extends ContactsSelectHolder {
    public TeachLeadSelectHolder(boolean isMulti) {
        super(isMulti);
    }

    public TeachLeadSelectHolder() {
    }

    @Override
    public void refresh(ContactDataAdapter contactAdapter, int position, ContactItem item) {

        // Looked up from the inherited view on each refresh rather than cached, then made visible.
        TextView border_text = view.findViewById(R.id.border_text);
        border_text.setVisibility(View.VISIBLE);

        if (multi) {
            boolean enable = contactAdapter.isEnabled(position);
            boolean isSelect = SelectArrayManager.getInstance().selectUsers.contains(item.getContact().getContactId());
            select.setVisibility(View.VISIBLE);
            // Disabled rows get a grey checked box without restoring the background; enabled ones
            // restore defaultBackground first.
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

        // Removes compound drawables a reused row may still hold.
        nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        nickname.setText(contact.getDisplayName());
        if (contact.getContactType() == IContact.Type.Friend || contact.getContactType() == IContact.Type.TeamMember) {
            nickname.setText(contact.getDisplayName());
            image.loadBuddyAvatar(contact.getContactId());
        } else if (contact.getContactType() == IContact.Type.Team) {
            image.loadTeamIconByTeam(NimUIKit.getTeamProvider().getTeamById(contact.getContactId()));
        }else if (contact.getContactType() == 11) {
            nickname.setText(contact.getDisplayName());
            image.loadBuddyAvatar(contact.getContactId());
        }

        // Made visible for any type, including ones that loaded no new image.
        image.setVisibility(View.VISIBLE);
    }
}
