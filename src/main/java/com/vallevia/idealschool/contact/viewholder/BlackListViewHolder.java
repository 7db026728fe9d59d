/*
 * Row for a blocked-user list: it shows the user's display name and avatar and forwards taps to
 * the BlackListAdapter's event listener. inflate binds the three views from black_list_item, then
 * refresh casts each item to NimUserInfo and wires the row and remove-button clicks.
 */
package com.vallevia.idealschool.contact.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.contact.activity.BlackListAdapter;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class BlackListViewHolder extends TViewHolder {

    private HeadImageView headImageView;

    private TextView accountText;

    private Button removeBtn;

    private UserInfo user;

    @Override
    protected int getResId() {
        return R.layout.black_list_item;
    }

    @Override
    protected void inflate() {
        headImageView = (HeadImageView) findView(R.id.head_image);
        accountText = (TextView) findView(R.id.account);
        removeBtn = (Button) findView(R.id.remove);
    }

    @Override
    protected void refresh(Object item) {
        // Items must be NimUserInfo instances, since the cast fails on anything else.
        user = (NimUserInfo) item;
        accountText.setText(UserInfoHelper.getUserDisplayName(user.getAccount()));
        headImageView.loadBuddyAvatar(user.getAccount());

        // Listeners read the user field at click time, so after rebinding they report the latest
        // bound user, not the one present when they were first set.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getAdapter().getEventListener().onItemClick(user);
            }
        });
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdapter().getEventListener().onRemove(user);
            }
        });
    }

    /**
     * Narrows the base adapter to BlackListAdapter so that its event listener can be reached.
     */
    @Override
    protected final BlackListAdapter getAdapter() {
        return (BlackListAdapter) adapter;
    }
}
