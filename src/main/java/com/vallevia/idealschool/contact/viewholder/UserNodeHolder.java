/*
 * Binds a user row that shows only the UserNode's name in a single text view.
 */
package com.vallevia.idealschool.contact.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.contact.model.UserNode;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;

public class UserNodeHolder extends AbsContactViewHolder<UserNode> {

    private TextView name;

    @Override
    public void refresh(ContactDataAdapter adapter, int position, UserNode item) {
        name.setText(item.name);
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        // Reuses the generic contact text item layout; its text view is the only one refresh
        // fills.
        View view = layoutInflater.inflate(R.layout.nim_contact_text_item, null);
        name = (TextView) view.findViewById(R.id.text);
        return view;
    }
}
