/*
 * Binds a school row, showing the name of the school held by a SchoolNode.
 */
package com.vallevia.idealschool.contact.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.contact.model.SchoolNode;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;

public class SchoolNodeHolder extends AbsContactViewHolder<SchoolNode> {

    private TextView contacts_item_name;

    @Override
    public void refresh(ContactDataAdapter adapter, int position, SchoolNode item) {
        // Reads the name through getSchool(), so a node is expected to carry a school object.
        contacts_item_name.setText(item.getSchool().name);
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        // Inflated without a parent; only the name view is kept for refresh.
        View view = layoutInflater.inflate(R.layout.item_new_contact_school, null);
        contacts_item_name = (TextView) view.findViewById(R.id.contacts_item_name);
        return view;
    }
}
