package com.vallevia.idealschool.data.models;

public class ClassUser {

    /*
    name	学生姓名
icon 	照片
gender  性别      --1是男  --2是女
mobile 	电话      --不加密
accid 	韩信token  --网易token
user_id	用户ID     --学生user_id
     */

    public String name;
    public String icon;
    public String gender;
    public String mobile;
    public String accid;

    public String user_id;


}
