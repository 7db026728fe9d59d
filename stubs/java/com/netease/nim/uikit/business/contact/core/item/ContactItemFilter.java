// Stand-in for the NetEase IM UIKit: decides which list items are hidden or disabled.
package com.netease.nim.uikit.business.contact.core.item;

import java.io.Serializable;
import java.util.Collection;

public interface ContactItemFilter extends Serializable {

    /** True when the item is filtered (hidden, or disabled when used as a disable filter). */
    boolean filter(AbsContactItem item);

    /** The contact ids this filter is about. */
    Collection<String> getIds();
}
