/*
 * A process-wide singleton holding two parallel selection lists: contact ids and contact items.
 * Adds append even when the value is already present. Removes delete only the first equal entry,
 * and only when one exists. The getters return the live lists, so callers see later changes and
 * can change them. getInstance creates the instance lazily under a lock, but the lists themselves
 * have no locking.
 */
package com.vallevia.idealschool.contact.activity;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;

import java.util.ArrayList;

public class SelectedCount {
    private ArrayList<String> selectedIds;
    private ArrayList<AbsContactItem> dsModels;
    private static SelectedCount instance=null;
    private SelectedCount(){
        selectedIds = new ArrayList<>();
        dsModels = new ArrayList<>();
    }

    public void addDsModel(AbsContactItem model){
        dsModels.add(model);
    }
    public void addSelectedId(String contactID){
        selectedIds.add(contactID);
    }
    public void removeDsModel(AbsContactItem model){
        // Does nothing when the item is absent, so removing twice is harmless.
        if (dsModels.contains(model))
            dsModels.remove(model);
    }
    public void removeSelectedId(String contactID){
        if (selectedIds.contains(contactID))
            selectedIds.remove(contactID);
    }
    public ArrayList<AbsContactItem> getDsModels(){
        return dsModels;
    }

    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }

    public static synchronized SelectedCount getInstance() {
        if (instance==null)
                instance = new SelectedCount();
        return instance;
    }
}
