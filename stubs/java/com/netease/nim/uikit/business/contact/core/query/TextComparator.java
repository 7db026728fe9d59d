// Stand-in for the NetEase IM UIKit: pinyin-aware text helpers used for sorting and grouping.
package com.netease.nim.uikit.business.contact.core.query;

public class TextComparator {

    /**
     * The initial letters of the text: ASCII letters in upper case, Chinese characters by their
     * pinyin initial, other characters unchanged. "" for null.
     */
    public static String getLeadingUp(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            String letter = PinYin.getLeadingUp(ch);
            sb.append(letter != null ? letter : String.valueOf(ch));
        }
        return sb.toString();
    }

    /** Orders texts the Chinese way (by pinyin); null comes first. */
    public static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return PinYin.compare(a, b);
    }
}
