/*
 * Binds a plain entry row showing a name and an icon taken straight from a RootItem.
 */
package com.vallevia.idealschool.contact.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.contact.model.RootItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;

public class RootViewHolder extends AbsContactViewHolder<RootItem> {
    ImageView image;
    TextView name;

    public RootViewHolder() {
    }

    @Override
    public void refresh(ContactDataAdapter contactAdapter, int position, RootItem item) {
        name.setText(item.name);
        // image_id is passed to setImageResource, so it is read as a drawable resource id.
        image.setImageResource(item.image_id);
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        // inflate must run before refresh, which writes into the two views found here.
        View view = layoutInflater.inflate(R.layout.func_contacts_item, null);
        name = view.findViewById(R.id.tv_func_name);
        image = view.findViewById(R.id.img_head);
        return view;
    }

}
