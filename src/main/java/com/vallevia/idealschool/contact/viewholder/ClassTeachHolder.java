/*
 * Binds any ClassNode, not only teaching rows, into the department layout, showing the class name
 * and student count with the sx view hidden.
 */
package com.vallevia.idealschool.contact.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.contact.model.ClassNode;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;

public class ClassTeachHolder extends AbsContactViewHolder<ClassNode> {
    private TextView contacts_item_time;

    private TextView contacts_item_name, contacts_item_desc;

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ClassNode item) {
        // Assumes the node's classItem is non-null, since both fields are read without a check.
        contacts_item_name.setText(item.classItem.class_name);
        contacts_item_time.setVisibility(View.VISIBLE);
        // The count is wrapped in parentheses; for example, a student_count of 32 gives "(32人)",
        // unlike ClassLeadHolder's bare form.
        contacts_item_time.setText(String.format("(%d人)", item.classItem.student_count));
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_new_contact_department, null);

        // Hidden once per inflated view, and refresh relies on it staying hidden.
        view.findViewById(R.id.sx).setVisibility(View.GONE);
        contacts_item_time = (TextView) view.findViewById(R.id.contacts_item_time);
        contacts_item_name = (TextView) view.findViewById(R.id.contacts_item_name);
        contacts_item_desc = (TextView) view.findViewById(R.id.contacts_item_desc);
        return view;
    }
}
