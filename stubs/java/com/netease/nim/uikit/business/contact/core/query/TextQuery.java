// Stand-in for the NetEase IM UIKit: the search text of a contact list query.
package com.netease.nim.uikit.business.contact.core.query;

public class TextQuery {

    public final String text;

    public TextQuery(String text) {
        this.text = text;
    }
}
