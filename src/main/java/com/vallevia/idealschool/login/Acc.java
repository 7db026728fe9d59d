/*
 * Plain data holder with a single public string field, accid.
 */
package com.vallevia.idealschool.login;

public class Acc {
    public String accid;
}
