/*
 * Binds a DepartmentNode row showing the department name, a member count and, in multi-select
 * mode, a checkbox. refresh reads the selection state from the node, which consults the shared
 * SelectArrayManager, and stores the adapter, position and item for the click handler. Tapping the
 * checkbox area calls onChangeChecked, which toggles the department through
 * NewContactSelectAdapter. It then refreshes the adapter so every row redraws from the updated
 * selection.
 */
package com.vallevia.idealschool.contact.viewholder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.contact.activity.NewContactsSelectActivity;
import com.vallevia.idealschool.contact.model.DepartmentNode;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;

public class DepartmentNodeHolder extends AbsContactViewHolder<DepartmentNode> {
    protected RelativeLayout selectView; // 选择框显示控件
    protected com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter mAdapter;
    protected DepartmentNode mItem;
    protected int mPosition = 0;
    protected Drawable defaultBackground;
    // view
    protected TextView contacts_item_time;

    protected TextView contacts_item_name, contacts_item_desc;
    protected ImageView select;
    /**
     * Fixed at construction; when false, the sx view is hidden and the checkbox click handler is
     * never installed.
     */
    protected boolean isMulti = false;

    public DepartmentNodeHolder(boolean isMulti) {
        this.isMulti = isMulti;
    }

    public DepartmentNodeHolder() {
        this(false);
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_new_contact_department, null);

        contacts_item_time = (TextView) view.findViewById(R.id.contacts_item_time);
        contacts_item_name = (TextView) view.findViewById(R.id.contacts_item_name);
        contacts_item_desc = (TextView) view.findViewById(R.id.contacts_item_desc);
        select = (ImageView) view.findViewById(R.id.imgSelect);
        selectView = (RelativeLayout) view.findViewById(R.id.select_view);
        defaultBackground = view.getBackground();

        return view;
    }

    /**
     * View.setBackground exists from API 16, so older devices use setBackgroundDrawable instead.
     */
    protected void setBackground(View view, Drawable bg) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(bg);
        } else {
            view.setBackgroundDrawable(bg);
        }
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, DepartmentNode item) {
        mAdapter = adapter;
        mPosition = position;
        mItem = item;


        // Computed before any view changes; on its first call it may build and cache the
        // department's member list.
        boolean isAll = item.isAllSelect();
        contacts_item_name.setText(item.name);
        // Shows selected over total in blue when something is selected, so 3 of 10 gives
        // "(3/10人)"; otherwise it shows "(10人)" in grey. The selected count comes from the
        // recursive member list, while the total is the stored headcount.
        if (item.getSelectUsers().size() != 0 && item.headcount != 0) {
            contacts_item_time.setText(String.format("(%d/%d人)",  item.getSelectUsers().size(), item.headcount));
            contacts_item_time.setTextColor(Color.parseColor("#1890ff"));
        } else {
            contacts_item_time.setText(String.format("(%d人)",  item.headcount));
            contacts_item_time.setTextColor(Color.parseColor("#bfbfbf"));
        }
        contacts_item_time.setVisibility(View.VISIBLE);

        if (isMulti) {
            // The checkbox state is drawn as the background, so any foreground image is cleared
            // first.
            select.setImageDrawable(null);
            boolean isEnable = mAdapter.isEnabled(mPosition) && !item.isDefault();
            selectView.setVisibility(View.VISIBLE);
            // Disabled positions and default departments get a grey checked box and a disabled
            // row.
            if (!isEnable) {
                select.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_grey);
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
                if (isAll) {
                    // The default background is restored in both branches.
                    setBackground(view, defaultBackground);
                    select.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green);
                } else {
                    setBackground(view, defaultBackground);
                    select.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked);
                }
            }
        } else {
            view.findViewById(R.id.sx).setVisibility(View.GONE);
        }
        if (isMulti) {
            // Reassigned on each refresh; the handler uses the mAdapter, mPosition and mItem
            // stored above, so it always acts on the current binding.
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onChangeChecked();
                }
            });
        }

    }

    private void onChangeChecked() {
        if (mAdapter != null && mAdapter instanceof NewContactsSelectActivity.NewContactSelectAdapter) {
            NewContactsSelectActivity.NewContactSelectAdapter adapter = (NewContactsSelectActivity.NewContactSelectAdapter) mAdapter;
            // Disabled positions and default departments, both drawn grey, ignore clicks.
            if (!adapter.isEnabled(mPosition) || mItem.isDefault()) {
                return;
            }
            // A department with zero headcount is never toggled; tapping it only shows a toast.
            if (mItem.headcount != 0) {
                if (adapter.isSelected(mItem)) {
                    adapter.cancelItem(mItem);
                } else {
                    adapter.selectItem(mItem);
                }
            } else {
                Toast.makeText(getView().getContext(), "该部门没有联系人", Toast.LENGTH_SHORT).show();
            }
            // Both refresh calls run after either branch, including the toast case.
            adapter.notifyDataSetChanged();
            adapter.onDataRefresh();
        }
    }
}
