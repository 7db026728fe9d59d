/*
 * Decides which entries a contact list filters out. Contact items are matched by contact id
 * against the given id collection: in exclude mode, the default, a match is filtered, and
 * otherwise every non-match is. Department nodes follow their own selectDisable flag, and any
 * other item type is kept.
 */
package com.vallevia.idealschool.contact.helper;

import com.vallevia.idealschool.contact.model.DepartmentNode;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItemFilter;
import com.netease.nim.uikit.business.contact.core.model.IContact;

import java.util.Collection;

public class NewContactItemFilter implements ContactItemFilter {
    private static final long serialVersionUID = -6813849507791265300L;
    private final Collection<String> ids;
    /**
     * Defaults to true, so the one-argument constructor filters the listed ids.
     */
    private boolean exclude = true;

    public NewContactItemFilter(Collection<String> ids) {
        this.ids = ids;
    }

    public NewContactItemFilter(Collection<String> ids, boolean exclude) {
        this.ids = ids;
        this.exclude = exclude;
    }

    @Override
    public Collection<String> getIds() {
        return ids;
    }

    /**
     * 返回true表示该项目被过滤
     */
    @Override
    public boolean filter(AbsContactItem item) {
        if (item instanceof ContactItem) {
            ContactItem ci = (ContactItem) item;
            IContact contact = ci.getContact();
            boolean contains = ids.contains(contact.getContactId());
            if (exclude) {
                return contains;
            } else {
                // Inverted mode keeps only the listed ids: with ids {a, b}, a and b stay and c is
                // filtered.
                return !contains;
            }
        } else if (item instanceof DepartmentNode) {
            return ((DepartmentNode) item).selectDisable;
        }
        return false;
    }
}
