/*
 * Department row in the contact picker that works out its selectable members and its selection
 * state from the shared SelectArrayManager singleton. Members are gathered recursively through
 * childDeps, each looked up in the manager's departments map, and the result is cached in
 * allPeoples. isAllSelect, getSelectUsers, allSelect and allCancel compare or edit the manager's
 * selectUsers against that list, and isDefault compares it with defaultArr.
 */
package com.vallevia.idealschool.contact.model;

import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.netease.nim.uikit.api.NimUIKit;

import java.util.ArrayList;

public class DepartmentNode extends Node {
    /**
     * Returned by getItemType; because it is public, the item type can be changed per instance.
     */
    public int types = 6;
    public String id;
    public String pid;
    public String name;
    public ArrayList<String> peoples;
    /**
     * Stored count shown in the row and used as the empty-department test, independent of the size
     * of peoples.
     */
    public int headcount;
    /**
     * Lazily built cache; once set, later changes to peoples, childDeps or defaultArr are not
     * reflected.
     */
    public ArrayList<String> allPeoples;

    public boolean selectDisable;
    /**
     * Ids of child departments; must be set before getAllPeoples or getInfo, since both iterate
     * it.
     */
    public ArrayList<String> childDeps;

    public DepartmentNode(String id, String pid, String name, int headcount, ArrayList<String> peoples) {
        this.id = id;
        this.pid = pid;
        this.name = name;
        this.headcount = headcount;
        this.peoples = peoples;
    }

    /**
     * Children are collected first, then this department's own members minus defaultArr, so
     * default members are excluded at caching time; a person listed in two departments appears
     * twice.
     */
    public ArrayList<String> getAllPeoples() {
        if (allPeoples == null) {
            allPeoples = new ArrayList<>();
            for (String depid : childDeps) {
                DepartmentNode department = SelectArrayManager.getInstance().departments.get(depid);
                allPeoples.addAll(department.getAllPeoples());
            }
            ArrayList<String> ownPeoples = new ArrayList<>(peoples);
            ownPeoples.removeAll(SelectArrayManager.getInstance().defaultArr);
            allPeoples.addAll(ownPeoples);
        }
        return allPeoples;
    }

    public Boolean isAllSelect (){
        // containsAll of an empty list is true, so a department left with no collected members
        // counts as fully selected unless headcount is 0.
        Boolean isAllSelect = SelectArrayManager.getInstance().selectUsers.containsAll(getAllPeoples());
        if (headcount == 0) {
            isAllSelect = false;
        }
        return isAllSelect;
    }

    public Boolean isDefault (){
        Boolean isDefault = SelectArrayManager.getInstance().defaultArr.containsAll(getAllPeoples());
        if (headcount == 0) {
            isDefault = false;
        }
        return isDefault;
    }

    public ArrayList<String> getSelectUsers (){
        ArrayList<String> selectedUsers = new ArrayList<>(getAllPeoples());
        selectedUsers.retainAll(SelectArrayManager.getInstance().selectUsers);
        return selectedUsers;
    }

    public void allSelect (){
        // Adds only members not yet selected, so a partly selected department becomes fully
        // selected without re-adding anyone.
        ArrayList<String> selectedUsers = new ArrayList<>(getSelectUsers());
        if (selectedUsers.size() == 0) {
            SelectArrayManager.getInstance().selectUsers.addAll(getAllPeoples());
        } else {
            ArrayList<String> unselectedUsers = new ArrayList<>(getAllPeoples());
            unselectedUsers.removeAll(selectedUsers);
            SelectArrayManager.getInstance().selectUsers.addAll(unselectedUsers);
        }
    }

    public void allCancel (){
        SelectArrayManager.getInstance().selectUsers.removeAll(getAllPeoples());
    }

    public void getInfo (){
        for (String uid : peoples) {
            NimUIKit.getUserInfoProvider().getUserInfo(uid);
        }

        for (String depid : childDeps) {
            DepartmentNode department = SelectArrayManager.getInstance().departments.get(depid);
            department.getInfo();
        }
    }

    @Override
    public int getItemType() {
        return types;
    }

    @Override
    public String belongsGroup() {
        return null;
    }
}
