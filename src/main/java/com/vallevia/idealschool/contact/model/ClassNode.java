package com.vallevia.idealschool.contact.model;

import com.vallevia.idealschool.data.models.ClassItem;

/**
 * Base for class rows; subclasses only choose the item type, and grouping is always null.
 */
public abstract class ClassNode extends Node {
    public ClassItem SchoolItem;

    public ClassItem getSchool() {
        return SchoolItem;
    }
    public ClassNode(ClassItem item) {
        this.SchoolItem = item;
    }

    @Override
    public String belongsGroup() {
        return null;
    }
}
