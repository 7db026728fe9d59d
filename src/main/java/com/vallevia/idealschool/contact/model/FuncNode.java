/*
 * Fixed function entries for the contact list: a static FuncList is filled with three titled
 * entries when the class loads, and each entry reports item type 0.
 */
package com.vallevia.idealschool.contact.model;

import java.util.ArrayList;

public class FuncNode extends Node {

    public FuncNode(String title) {
        mTitle = title;
    }

    public String mTitle;

     // 我的班级，群，我的学校
    public static ArrayList <FuncNode> FuncList = new ArrayList<>();

    static {
        FuncList.add(new FuncNode("我的班级"));
        FuncList.add(new FuncNode("群"));
        FuncList.add(new FuncNode("我的学校"));
    }

    @Override
    public String belongsGroup() {
        return null;
    }


    @Override
    public int getItemType() {
        return 0;
    }
}
