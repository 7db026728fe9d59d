// Stand-in for the NetEase IM UIKit: the app's own function rows at the top of the contacts list.
package com.netease.nim.uikit.api.model.contact;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;

import java.util.List;

public interface ContactsCustomization {

    /** The view holder of the function rows. */
    Class<? extends AbsContactViewHolder<? extends AbsContactItem>> onGetFuncViewHolderClass();

    /** The function rows, shown above the contacts. */
    List<AbsContactItem> onGetFuncItems();

    void onFuncItemClick(AbsContactItem item);
}
