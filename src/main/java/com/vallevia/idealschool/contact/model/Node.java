/*
 * Common base type for the contact model nodes, adding nothing to AbsContactItem.
 */
package com.vallevia.idealschool.contact.model;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;

public abstract class Node extends AbsContactItem {
}
