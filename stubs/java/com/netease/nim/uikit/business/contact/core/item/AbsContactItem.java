// Stand-in for the NetEase IM UIKit: one row of a contact list (data item, label or custom row).
package com.netease.nim.uikit.business.contact.core.item;

public abstract class AbsContactItem {

    /** The view type the adapter picks the view holder class by. */
    public abstract int getItemType();

    /** The group id this item belongs to by itself, or null for no group. */
    public abstract String belongsGroup();
}
