/*
 * Row model for a select-all entry, keyed by a department id and reported as item type 17.
 */
package com.vallevia.idealschool.contact.model;

/**
 * 全选
 */
public class AllSelectNode extends Node {
    public String id;
    public AllSelectNode(String id) {
        this.id = id;
    }

    @Override
    public String belongsGroup() {
        return null;
    }

    @Override
    public int getItemType() {
        return 17;
    }
}
