// Stand-in for the NetEase IM UIKit: a label row shown as a 10dp gap.
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;

public class TenLabelHolder extends AbsContactViewHolder<LabelItem> {

    @Override
    public View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.contact_ten_label_item, null);
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, LabelItem item) {
    }
}
