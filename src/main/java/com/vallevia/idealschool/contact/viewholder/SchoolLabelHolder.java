package com.vallevia.idealschool.contact.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.netease.nim.uikit.business.contact.core.viewholder.LabelHolder;

/**
 * Letter group header of the school list, drawn light on the blurred background.
 */
public class SchoolLabelHolder extends LabelHolder {

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_school_label, null);
        name = (TextView) view.findViewById(R.id.school_label_text);
        return view;
    }
}
