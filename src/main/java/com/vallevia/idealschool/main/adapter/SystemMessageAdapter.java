/*
 * List adapter for system messages. TAdapter builds or reuses each row, and this adapter then
 * gives the row's holder the listener passed in at construction.
 */
package com.vallevia.idealschool.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vallevia.idealschool.main.viewholder.SystemMessageViewHolder;
import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;

import java.util.List;

/**
 * 系统消息Adapter
 */
public class SystemMessageAdapter extends TAdapter {

    private SystemMessageViewHolder.SystemMessageListener systemMessageListener;

    public SystemMessageAdapter(Context context, List<?> data, TAdapterDelegate delegate, SystemMessageViewHolder.SystemMessageListener systemMessageListener) {
        super(context, data, delegate);
        this.systemMessageListener = systemMessageListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        if (systemMessageListener != null) {
            // The row's tag must be a SystemMessageViewHolder or this cast fails. With a null
            // listener, no cast is attempted.
            SystemMessageViewHolder holder = (SystemMessageViewHolder) v.getTag();
            holder.setListener(systemMessageListener);
        }

        return v;
    }
}
