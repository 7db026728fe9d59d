/*
 * Holds integer keys 1 through 7, one per user profile field, so callers can name a field by a
 * small constant instead of a bare number.
 */
package com.vallevia.idealschool.contact.constant;

public class UserConstant {

    public final static int KEY_NICKNAME = 0x01;    // 昵称

    public final static int KEY_GENDER = 0x02;      // 性别

    public final static int KEY_BIRTH = 0x03;       // 生日

    public final static int KEY_PHONE = 0x04;       // 电话

    public final static int KEY_EMAIL = 0x05;       // 邮件

    public final static int KEY_SIGNATURE = 0x06;   // 签名

    public final static int KEY_ALIAS = 0x07;       // 姓名

}
