/*
 * Shared base for class rows: it holds the wrapped ClassItem and sets no group, and its subclasses
 * differ only in the item type they report.
 */
package com.vallevia.idealschool.contact.model;

import com.vallevia.idealschool.data.models.ClassItem;

public abstract class ClassNode extends Node {
    public ClassItem classItem;

    public ClassItem getClassItem() {
        return classItem;
    }
    public ClassNode(ClassItem item) {
        this.classItem = item;
    }

    @Override
    public String belongsGroup() {
        return null;
    }
}
