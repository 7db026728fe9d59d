/*
 * Person from department listings and user search, with contact details, department, class,
 * systems and session fields.
 */
package com.vallevia.idealschool.data.models;

import java.util.ArrayList;

public class UsersOfDepartmentItem {
    public String id;
    public String username;
    public String name;
    public String accid;
    public String icon;
    public String mobile;
    public String type; // teacher||student||parent;
    public String gender;
    /**
     * Department and class reuse UsersItem's static nested types.
     */
    public UsersItem.UsersItemDept dept;
    public UsersItem.UserClass classa;
    public ArrayList<UserSystem> systems;
    public String session_id;
    public String session_name;
}
