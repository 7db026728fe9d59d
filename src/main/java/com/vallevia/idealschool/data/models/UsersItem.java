package com.vallevia.idealschool.data.models;

import com.google.gson.annotations.SerializedName;

public class UsersItem {

    /*
    name	学生姓名
icon 	照片
gender  性别      --1是男  --2是女
mobile 	电话      --不加密
accid 	韩信token  --网易token
user_id	用户ID     --学生user_id
     */

    public String user_id;
    public String name;
    public String icon;
    public String gender;
    public String mobile;
    public String accid;
    public UsersItemDept department;
    public String type;
    @SerializedName("class")
    public UserClass classa;

    public static class UserClass {
        public String name;
        public String id;
    }

    public static class UsersItemDept {
        public String id;
        public String name;
    }
}
