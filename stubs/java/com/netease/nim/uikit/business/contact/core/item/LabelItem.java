// Stand-in for the NetEase IM UIKit: a header or separator row of a contact list.
package com.netease.nim.uikit.business.contact.core.item;

public class LabelItem extends AbsContactItem {

    /** View type of label rows. */
    public static final int TYPE = -1;

    private final String text;

    public LabelItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getItemType() {
        return TYPE;
    }

    @Override
    public String belongsGroup() {
        return null;
    }
}
