/*
 * Binds a class row into the shared department layout, showing the class name and its student
 * count with the sx view hidden.
 */
package com.vallevia.idealschool.contact.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.contact.model.ClassLeadNode;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;

public class ClassLeadHolder extends AbsContactViewHolder<ClassLeadNode> {
    private TextView contacts_item_time;

    private TextView contacts_item_name, contacts_item_desc;

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ClassLeadNode item) {
        contacts_item_name.setText(item.classItem.class_name);
        contacts_item_time.setVisibility(View.VISIBLE);
        // The count is shown bare; for example, a student_count of 32 gives "32人", while
        // ClassTeachHolder uses the parenthesised form.
        contacts_item_time.setText(String.format("%d人", item.classItem.student_count));
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        // Inflated without a parent view, reusing the department row layout.
        View view = inflater.inflate(R.layout.item_new_contact_department, null);

        // Hidden once at inflate time, since refresh never touches sx.
        view.findViewById(R.id.sx).setVisibility(View.GONE);

        contacts_item_time = (TextView) view.findViewById(R.id.contacts_item_time);
        contacts_item_name = (TextView) view.findViewById(R.id.contacts_item_name);
        contacts_item_desc = (TextView) view.findViewById(R.id.contacts_item_desc);
        return view;
    }
}
