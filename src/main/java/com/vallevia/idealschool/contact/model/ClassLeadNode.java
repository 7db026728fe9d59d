/*
 * Class row that wraps a ClassItem like its parent ClassNode but reports item type 13 to the
 * adapter.
 */
package com.vallevia.idealschool.contact.model;

import com.vallevia.idealschool.data.models.ClassItem;

public class ClassLeadNode extends ClassNode {
    public ClassLeadNode(ClassItem item) {
        super(item);
    }

    @Override
    public int getItemType() {
        return 13;
    }
}
