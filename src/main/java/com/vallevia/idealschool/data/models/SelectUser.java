/*
 * Person returned by RequestSelectUsers, with id, type and contact fields.
 */
package com.vallevia.idealschool.data.models;

public class SelectUser {
    public String id;
    public String icon;
    public String name;
    public String type;
    public String mobile;
    public String accid;
}
