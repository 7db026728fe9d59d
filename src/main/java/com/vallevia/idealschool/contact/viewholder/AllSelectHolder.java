/*
 * Binds a select-all row to a checkbox image whose state comes from the adapter and from the
 * department the row points to. refresh looks that department up in SelectArrayManager's
 * departments map by the node's id. It then picks a grey, green or empty checkbox drawable and
 * enables or disables the row.
 */
package com.vallevia.idealschool.contact.viewholder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.contact.activity.NewContactsSelectActivity;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.vallevia.idealschool.contact.model.AllSelectNode;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;

public class AllSelectHolder extends AbsContactViewHolder<AllSelectNode> {
    protected com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter mAdapter;
    protected AllSelectNode mItem;
    protected int mPosition = 0;
    protected Drawable defaultBackground;

    protected ImageView select;

    @Override
    public void refresh(ContactDataAdapter adapter, int position, AllSelectNode item) {
        mAdapter = adapter;
        mPosition = position;
        mItem = item;

        // The department for item.id must be present in the departments map; a disabled position
        // or a default department makes the row inert.
        boolean isEnable = mAdapter.isEnabled(mPosition) && !SelectArrayManager.getInstance().departments.get(item.id).isDefault();
        // Selection is read only from NewContactSelectAdapter; with any other adapter the box
        // shows unchecked.
        boolean isSelect = mAdapter instanceof NewContactsSelectActivity.NewContactSelectAdapter && ((NewContactsSelectActivity.NewContactSelectAdapter) mAdapter).isSelected(item);

        select.setVisibility(View.VISIBLE);
        if (!isEnable) {
            // Disabled rows show the grey checked box whatever their selection state.
            select.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_grey);
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
            if (isSelect) {
                select.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green);
            } else {
                select.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked);
            }
        }
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_all_select, null);

        select = (ImageView) view.findViewById(R.id.imgSelect);

        defaultBackground = view.getBackground();
        return view;
    }
}
