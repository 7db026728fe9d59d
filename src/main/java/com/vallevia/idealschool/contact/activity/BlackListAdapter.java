/*
 * Holds a list of UserInfo items on top of TAdapter, and keeps the listener it was built with so
 * that getEventListener can hand it out; each callback of that listener receives the UserInfo item
 * that a remove or a click concerns.
 */
package com.vallevia.idealschool.contact.activity;

import android.content.Context;

import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

public class BlackListAdapter extends TAdapter<UserInfo> {

    private BlackListAdapter.ViewHolderEventListener viewHolderEventListener;

    /**
     * Package-private, so only code in this package can create the adapter; the listener is stored
     * as given, without a null check.
     */
    BlackListAdapter(Context context, List<UserInfo> data, TAdapterDelegate delegate, BlackListAdapter.ViewHolderEventListener listener) {
        super(context, data, delegate);
        this.viewHolderEventListener = listener;
    }

    public ViewHolderEventListener getEventListener() {
        return this.viewHolderEventListener;
    }

    public interface ViewHolderEventListener {
        void onRemove(UserInfo item);

        void onItemClick(UserInfo item);
    }
}
