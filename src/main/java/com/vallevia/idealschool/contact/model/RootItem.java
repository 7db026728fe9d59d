/*
 * Top-level list item pairing an image resource id with a name; it extends AbsContactItem directly
 * rather than Node and reports item type 16.
 */
package com.vallevia.idealschool.contact.model;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;

public class RootItem extends AbsContactItem {
    public int image_id;
    public String name;

    public RootItem(int image_id, String name) {
        this.image_id = image_id;
        this.name = name;
    }

    @Override
    public String belongsGroup() {
        return null;
    }

    @Override
    public int getItemType() {
        return 16;
    }
}
