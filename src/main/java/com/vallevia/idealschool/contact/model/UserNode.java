/*
 * Plain user row holding an optional display name, with no group and item type 8.
 */
package com.vallevia.idealschool.contact.model;

public class UserNode extends Node {
    public UserNode() {
    }

    public UserNode(String name) {
        this.name = name;
    }

    public String name;

    @Override
    public String belongsGroup() {
        return null;
    }

    @Override
    public int getItemType() {
        return 8;
    }
}
