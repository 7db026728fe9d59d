// Stand-in for the NetEase IM UIKit: initial pinyin letters of Chinese characters, from a small boundary table.
package com.netease.nim.uikit.business.contact.core.query;

import android.content.Context;

import java.nio.charset.Charset;
import java.text.Collator;
import java.util.Locale;

public class PinYin {

    // First character of each initial letter in the pinyin-ordered first level of GB2312 (no I, U, V).
    private static final String BOUNDARIES = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    // Last character of the first level of GB2312.
    private static final char LAST = '座';

    private static Collator collator;
    private static Charset gbk;
    private static int[] codes;
    private static int lastCode;
    // Whether the collator also orders characters outside the first level by pinyin.
    private static boolean collatorCovers;

    public static synchronized void init(Context context) {
        if (codes != null) {
            return;
        }
        collator = Collator.getInstance(Locale.CHINA);
        gbk = Charset.isSupported("GBK") ? Charset.forName("GBK") : null;
        if (gbk != null) {
            codes = new int[BOUNDARIES.length()];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = gbkCode(BOUNDARIES.charAt(i));
            }
            lastCode = gbkCode(LAST);
        } else {
            codes = new int[0];
        }
        // 琪 (qi) lies outside the first level: a pinyin-complete collator sorts it between 期 and 然.
        collatorCovers = collator.compare("琪", "期") > 0 && collator.compare("琪", "然") < 0;
    }

    /** Checks the table: the boundaries must be in order for the collator. */
    public static synchronized boolean validate() {
        init(null);
        for (int i = 1; i < BOUNDARIES.length(); i++) {
            if (collator.compare(BOUNDARIES.substring(i - 1, i), BOUNDARIES.substring(i, i + 1)) >= 0) {
                return false;
            }
            if (codes.length > 0 && codes[i - 1] >= codes[i]) {
                return false;
            }
        }
        return true;
    }

    /** The upper-case initial letter of ch (ASCII letters as they are), or null when it has none. */
    public static synchronized String getLeadingUp(char ch) {
        if (ch >= 'a' && ch <= 'z') {
            return String.valueOf((char) (ch - 'a' + 'A'));
        }
        if (ch >= 'A' && ch <= 'Z') {
            return String.valueOf(ch);
        }
        if (!Character.isIdeographic(ch)) {
            return null;
        }
        init(null);
        int index = -1;
        int code = gbk == null ? -1 : gbkCode(ch);
        if (codes.length > 0 && code >= codes[0] && code <= lastCode) {
            for (int i = 0; i < codes.length && code >= codes[i]; i++) {
                index = i;
            }
        } else if (collatorCovers) {
            String s = String.valueOf(ch);
            for (int i = 0; i < BOUNDARIES.length() && collator.compare(s, BOUNDARIES.substring(i, i + 1)) >= 0; i++) {
                index = i;
            }
        }
        return index < 0 ? null : String.valueOf(LETTERS.charAt(index));
    }

    static synchronized int compare(String a, String b) {
        init(null);
        return collator.compare(a, b);
    }

    private static int gbkCode(char ch) {
        byte[] bytes = String.valueOf(ch).getBytes(gbk);
        return bytes.length == 2 ? ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff) : -1;
    }
}
