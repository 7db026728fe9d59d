// Stand-in for the NetEase IM UIKit: a list row holding one contact.
package com.netease.nim.uikit.business.contact.core.item;

import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nim.uikit.business.contact.core.query.PinYin;

public class ContactItem extends AbsContactItem {

    private final IContact contact;

    private final int dataItemType;

    public ContactItem(IContact contact, int type) {
        this.contact = contact;
        this.dataItemType = type;
    }

    public IContact getContact() {
        return contact;
    }

    @Override
    public int getItemType() {
        return dataItemType;
    }

    /** The initial letter of the display name (A-Z), or "#" when it has none. */
    @Override
    public String belongsGroup() {
        String name = contact == null ? null : contact.getDisplayName();
        String letter = name == null || name.isEmpty() ? null : PinYin.getLeadingUp(name.charAt(0));
        return letter == null ? "#" : letter;
    }
}
