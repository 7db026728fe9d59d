// Stand-in for the NetEase IM UIKit: one row of a TAdapter; kept as the row view's tag.
package com.netease.nim.uikit.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class TViewHolder {

    protected Context context;

    protected TAdapter adapter;

    protected View view;

    protected int position;

    protected abstract int getResId();

    protected abstract void inflate();

    protected abstract void refresh(Object item);

    protected TAdapter getAdapter() {
        return adapter;
    }

    protected <T extends View> T findView(int resId) {
        return view.findViewById(resId);
    }

    View getView(LayoutInflater inflater) {
        view = inflater.inflate(getResId(), null);
        inflate();
        return view;
    }
}
