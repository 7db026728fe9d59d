// Stand-in for the NetEase IM UIKit: supplies the items of a contact list (called off the main thread).
package com.netease.nim.uikit.business.contact.core.query;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;

import java.util.List;

public interface IContactDataProvider {

    /** The items for the query; query is null for a plain load. */
    List<AbsContactItem> provide(TextQuery query);
}
