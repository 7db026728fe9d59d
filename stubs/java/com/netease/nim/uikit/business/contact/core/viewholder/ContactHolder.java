// Stand-in for the NetEase IM UIKit: a contact row with avatar and name.
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class ContactHolder extends AbsContactViewHolder<ContactItem> {

    protected HeadImageView head;

    protected TextView name;

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.contact_item, null);
        head = (HeadImageView) view.findViewById(R.id.contact_head);
        name = (TextView) view.findViewById(R.id.contact_name);
        return view;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem item) {
        IContact contact = item.getContact();
        name.setText(contact.getDisplayName());
        // This stub loads a buddy avatar even for a team contact; the UIKit holder shows the team
        // icon for one.
        head.loadBuddyAvatar(contact.getContactId());
    }
}
