/*
 * Class row identical to ClassLeadNode except that it reports item type 14 to the adapter.
 */
package com.vallevia.idealschool.contact.model;

import com.vallevia.idealschool.data.models.ClassItem;

public class ClassTeachNode extends ClassNode {
    public ClassTeachNode(ClassItem item) {
        super(item);
    }

    @Override
    public int getItemType() {
        return 14;
    }
}
