// Stand-in for the NetEase IM UIKit: a contact row of the contact selector, with a check box in multi mode.
package com.netease.nim.uikit.business.contact.selector.viewholder;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class ContactsSelectHolder extends AbsContactViewHolder<ContactItem> {

    protected final boolean multi;

    protected HeadImageView image;

    protected TextView nickname;

    protected ImageView select;

    protected Drawable defaultBackground;

    public ContactsSelectHolder() {
        this(false);
    }

    public ContactsSelectHolder(boolean multi) {
        this.multi = multi;
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.contact_select_item, null);
        image = (HeadImageView) view.findViewById(R.id.contact_head);
        nickname = (TextView) view.findViewById(R.id.contact_name);
        select = (ImageView) view.findViewById(R.id.contact_select);
        defaultBackground = view.getBackground();
        return view;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem item) {
        if (multi) {
            boolean selected = adapter instanceof ContactSelectActivity.ContactSelectAdapter
                    && ((ContactSelectActivity.ContactSelectAdapter) adapter).isSelected(item);
            select.setVisibility(View.VISIBLE);
            if (!adapter.isEnabled(position)) {
                select.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_grey);
            } else {
                select.setBackgroundResource(selected ? R.drawable.nim_contact_checkbox_checked_green
                        : R.drawable.nim_contact_checkbox_unchecked);
            }
        } else {
            select.setVisibility(View.GONE);
        }
        IContact contact = item.getContact();
        nickname.setText(contact.getDisplayName());
        image.loadBuddyAvatar(contact.getContactId());
    }

    protected void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
