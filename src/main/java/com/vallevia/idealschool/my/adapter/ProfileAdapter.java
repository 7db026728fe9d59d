/*
 * Reuses MySettingsAdapter's row rendering for a profile list and only limits which rows respond
 * to clicks.
 */
package com.vallevia.idealschool.my.adapter;

import android.content.Context;

import com.vallevia.idealschool.my.model.SettingTemplate;

import java.util.List;

public class ProfileAdapter extends MySettingsAdapter {
    private int itemSize;
    boolean isSelf;

    public ProfileAdapter(Context context, SwitchChangeListener switchChangeListener, List<SettingTemplate> items, int layoutID, boolean isSelf) {
        super(context, switchChangeListener, items, layoutID, isSelf);
        this.isSelf=isSelf;
        this.itemSize = items.size();
    }

    @Override
    public boolean isEnabled(int i) {
        // Clickable rows are positions 0 and 9, position 11 only on one's own profile, and the
        // last row as counted at construction, so later list changes do not move that index.
        if(i==0 || i==9 || (i==11&&isSelf)|| i==itemSize-1){
            return true;
        }

        return false;
    }


}
