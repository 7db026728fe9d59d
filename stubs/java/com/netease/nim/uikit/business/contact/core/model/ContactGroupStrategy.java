// Stand-in for the NetEase IM UIKit: which group each list item goes to, and the order and titles of the groups.
package com.netease.nim.uikit.business.contact.core.model;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;

import java.util.HashMap;
import java.util.Map;

public class ContactGroupStrategy {

    public static final String GROUP_SHARP = "#";

    private final Map<String, Integer> orders = new HashMap<>();

    private final Map<String, String> titles = new HashMap<>();

    /** Registers a group: lower orders come first; a non-null title gives the group a label row. */
    protected final void add(String group, int order, String title) {
        orders.put(group, order);
        titles.put(group, title);
    }

    /** Registers the groups A to Z and then "#", starting at the given order. */
    protected final void addABC(int order) {
        for (char c = 'A'; c <= 'Z'; c++) {
            String letter = String.valueOf(c);
            add(letter, order++, letter);
        }
        add(GROUP_SHARP, order, GROUP_SHARP);
    }

    /** The group of the item, by default the item's own; null keeps it out of all groups. */
    public String belongs(AbsContactItem item) {
        return item.belongsGroup();
    }

    boolean has(String group) {
        return orders.containsKey(group);
    }

    int getOrder(String group) {
        return orders.get(group);
    }

    String getTitle(String group) {
        return titles.get(group);
    }
}
