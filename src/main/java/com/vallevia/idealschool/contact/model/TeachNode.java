/*
 * Shared base for teacher rows: it stores the TeacherUser, exposed through getTeach, and sets no
 * group; subclasses differ only in item type.
 */
package com.vallevia.idealschool.contact.model;

import com.vallevia.idealschool.data.models.TeacherUser;

public abstract class TeachNode extends Node {
    public TeacherUser tItem;

    public TeacherUser getTeach() {
        return tItem;
    }

    public TeachNode(TeacherUser tItem) {
        this.tItem = tItem;
    }

    @Override
    public String belongsGroup() {
        return null;
    }
}
