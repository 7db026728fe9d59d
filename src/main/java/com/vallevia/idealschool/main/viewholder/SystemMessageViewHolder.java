/*
 * Binds one row of a system-message list through the UIKit's TViewHolder: getResId names the row
 * layout, inflate looks up the text view and sets the long-press handler on the row, and refresh
 * stores the bound item and shows its string form. inflate has to run before refresh, because
 * refresh writes to the text view that inflate finds.
 */
package com.vallevia.idealschool.main.viewholder;

import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.vallevia.idealschool.R;

/**
 * One row of the system (verify) messages: its text; a long press goes to the listener.
 */
public class SystemMessageViewHolder extends TViewHolder {

    public interface SystemMessageListener {
        void onLongPressed(Object message);
    }

    private TextView contentText;

    /**
     * The item from the latest refresh. The long-press handler reads this field when the press
     * happens, so a reused row reports the item it shows now.
     */
    private Object message;

    private SystemMessageListener listener;

    public void setListener(SystemMessageListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getResId() {
        return R.layout.system_message_view_holder;
    }

    @Override
    protected void inflate() {
        contentText = findView(R.id.system_message_content);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongPressed(message);
                }
                // Returns true even when there is no listener, so the long press is consumed
                // either way.
                return true;
            }
        });
    }

    @Override
    protected void refresh(Object item) {
        message = item;
        // String.valueOf shows a null item as the text "null" instead of throwing.
        contentText.setText(String.valueOf(item));
    }
}
