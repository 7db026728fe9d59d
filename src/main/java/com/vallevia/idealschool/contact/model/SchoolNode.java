/*
 * School row that assigns each school a letter group from the pinyin initials of its name.
 * belongsGroup builds those initials and adjusts them for a few name prefixes. It then maps the
 * first character to an uppercase letter, falling back to the NIM pinyin lookup and finally to
 * "#".
 */
package com.vallevia.idealschool.contact.model;

import android.text.TextUtils;

import com.vallevia.idealschool.data.models.School;
import com.netease.nim.uikit.business.contact.core.query.PinYin;
import com.netease.nim.uikit.business.contact.core.query.TextComparator;

public class SchoolNode extends Node {
    private static final String[] leadingUp = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public School SchoolItem;

    public School getSchool() {
        return SchoolItem;
    }

    public SchoolNode(School school) {
        this.SchoolItem = school;
    }

    @Override
    public String belongsGroup() {
        if (getSchool() == null) {
            // Rows without a school go under "?".
            return "?";
        }
        String compare = getCompare();

        String pinyin = TextComparator.getLeadingUp(compare);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(pinyin);
        // For these prefixes the initials are rewritten or prefixed, and only the resulting first
        // character matters; for example, a name starting with 沈 gets "S" inserted at index 0.
        if (compare.startsWith("长春")) {
            stringBuilder.replace(0, 1, "CC");
        } else if (compare.startsWith("沈")) {
            stringBuilder.replace(0, 0, "S");
        } else if (compare.startsWith("厦门")) {
            stringBuilder.replace(0, 1, "XM");
        } else if (compare.startsWith("地")) {
            stringBuilder.replace(0, 0, "D");
        } else if (compare.startsWith("重庆")) {
            stringBuilder.replace(0, 1, "CQ");
        }

        char letter = stringBuilder.toString().charAt(0);
        String result = getAsciiLeadingUp(letter);
        // A first character that is not an ASCII letter falls back to PinYin.getLeadingUp, and an
        // empty or null result becomes "#".
        if (result == null) {
            // 搜索拼音首字母
            result = PinYin.getLeadingUp(letter);
        }

        return TextUtils.isEmpty(result) ? "#" : result;
    }

    /**
     * Example: 'b' gives leadingUp[1] = "B"; digits and other symbols return null.
     */
    private static String getAsciiLeadingUp(char ch) {
        if (ch >= 'a' && ch <= 'z') {
            return leadingUp[ch - 'a'];
        } else if (ch >= 'A' && ch <= 'Z') {
            return leadingUp[ch - 'A'];
        } else {
            return null;
        }
    }

    private String getCompare() {
        School school = getSchool();
        return school != null ? school.name : null;
    }

    @Override
    public int getItemType() {
        return 10;
    }
}
