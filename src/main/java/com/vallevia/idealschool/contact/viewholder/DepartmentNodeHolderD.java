/*
 * Binds one department row in a contact list: name, member count and, in multi mode, a checkbox
 * whose click toggles the department in the selecting adapter. inflate must run before refresh,
 * since it finds the child views and keeps the row's starting background. refresh stores adapter,
 * position and item in fields that the click handler reads, so a click acts on the latest binding.
 * The green check follows NewDeptmentSelectActivity's static selectNode, not the adapter's
 * selection.
 */
package com.vallevia.idealschool.contact.viewholder;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.contact.activity.NewDeptmentSelectActivity;
import com.vallevia.idealschool.contact.model.DepartmentNode;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;

public class DepartmentNodeHolderD extends AbsContactViewHolder<DepartmentNode> {

    protected TextView contacts_item_name, contacts_item_desc;
    protected TextView contacts_item_time;
    protected ImageView select;
    protected RelativeLayout selectView;
    protected Drawable defaultBackground;
    /**
     * Fixed at construction; decides whether refresh shows the checkbox and attaches its click
     * listener.
     */
    protected boolean isMulti = false;


    protected ContactDataAdapter mAdapter;
    protected DepartmentNode mItem;
    protected int mPosition = 0;    // for multi

    public DepartmentNodeHolderD(boolean isMulti) {
        this.isMulti = isMulti;
    }

    public DepartmentNodeHolderD() {
        this(false);
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, DepartmentNode item) {
        this.mAdapter = adapter;
        this.mPosition = position;
        this.mItem = item;

        // Stays false when the activity has no selected node; otherwise only a row whose id equals
        // that node's id is drawn checked.
        boolean isSelectDepartmentNode = false;
        if (NewDeptmentSelectActivity.selectNode != null){
            isSelectDepartmentNode = item.id.equals(NewDeptmentSelectActivity.selectNode.id);
        }

        contacts_item_name.setText(item.name);

        // Shows a grey total when nobody is picked or the department is empty, e.g. (10人); with 3
        // of 10 picked it shows (3/10人) in blue.
        if (item.getSelectUsers().size() == 0 || item.headcount == 0){
            contacts_item_time.setText(String.format("(%d人)", item.headcount));
            contacts_item_time.setTextColor(Color.parseColor("#bfbfbf"));
        }else{
            contacts_item_time.setText(String.format("(%d/%d人)", item.getSelectUsers().size(), item.headcount));
            contacts_item_time.setTextColor(Color.parseColor("#1890ff"));
        }
        contacts_item_time.setVisibility(View.VISIBLE);

        if (this.isMulti) {
            select.setImageDrawable(null);
            // Default departments get the disabled look, and the row view is disabled, even where
            // the adapter enables the position.
            boolean enable = adapter.isEnabled(position) && !item.isDefault();
            selectView.setVisibility(View.VISIBLE);
            if (!enable) {
                select.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_grey);
                getView().setEnabled(false);
            } else {
                getView().setEnabled(true);
                if (isSelectDepartmentNode) {
                    setBackground(getView(), defaultBackground);
                    select.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green);
                } else {
                    setBackground(getView(), defaultBackground);
                    select.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked);
                }
            }
        } else {
            // Outside multi mode the sx view is hidden and no click listener is attached.
            getView().findViewById(R.id.sx).setVisibility(View.GONE);
        }

        if (isMulti) {
            // Replaces the previous listener on each refresh; it reads the fields set above rather
            // than capturing the item.
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChangeChecked();
                }
            });
        }
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.item_new_contact_department, null);
        contacts_item_time = (TextView) view.findViewById(R.id.contacts_item_time);
        contacts_item_name = (TextView) view.findViewById(R.id.contacts_item_name);
        contacts_item_desc = (TextView) view.findViewById(R.id.contacts_item_desc);
        select = (ImageView) view.findViewById(R.id.imgSelect);
        selectView = (RelativeLayout) view.findViewById(R.id.select_view);
        // Kept so refresh can restore the row's own background after recycling.
        defaultBackground = view.getBackground();
        return view;
    }

    @SuppressLint("NewApi")
    protected void setBackground(View view, Drawable drawable) {
        // View.setBackground exists from API 16; older releases use setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    private void onChangeChecked() {
        // Clicks are ignored unless the holder was bound through the department select adapter,
        // whose selection methods the toggle needs.
        if (mAdapter == null || !(mAdapter instanceof NewDeptmentSelectActivity.NewContactSelectAdapter)) {
            return;
        }

        final NewDeptmentSelectActivity.NewContactSelectAdapter adapter = (NewDeptmentSelectActivity.NewContactSelectAdapter) mAdapter;

        // Default departments are drawn grey like disabled rows and ignore clicks too.
        if (!adapter.isEnabled(mPosition) || mItem.isDefault()) {
            return;
        }

        // Toggles the department in the adapter's selection, then redraws all rows and runs the
        // adapter's refresh hook.
        if (adapter.isSelected(mItem)) {
            adapter.cancelItem(mItem);
        } else {
            adapter.selectItem(mItem);
        }
        adapter.notifyDataSetChanged();
        adapter.onDataRefresh();


    }
}
