/*
 * Teacher row wrapping a TeacherUser through TeachNode and reporting item type 11 to the adapter.
 */
package com.vallevia.idealschool.contact.model;

import com.vallevia.idealschool.data.models.TeacherUser;

public class TeachLeadNode extends TeachNode {
    public TeachLeadNode(TeacherUser tItem) {
        super(tItem);
    }

    @Override
    public int getItemType() {
        return 11;
    }
}
