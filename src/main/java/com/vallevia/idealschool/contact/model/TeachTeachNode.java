/*
 * Teacher row like TeachLeadNode, differing only in the item type it reports, which is 12.
 */
package com.vallevia.idealschool.contact.model;

import com.vallevia.idealschool.data.models.TeacherUser;

public class TeachTeachNode extends TeachNode {
    public TeachTeachNode(TeacherUser tItem) {
        super(tItem);
    }

    @Override
    public int getItemType() {
        return 12;
    }
}
