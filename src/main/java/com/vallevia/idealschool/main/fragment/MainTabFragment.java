package com.vallevia.idealschool.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.nim.uikit.common.fragment.TFragment;
import com.vallevia.idealschool.common.ui.viewpager.SlidingTabPagerAdapter;
import com.vallevia.idealschool.main.model.MainTabModel;

/**
 * One page of the main screen. Its view starts as an empty frame; the tab's own layout is inflated
 * into it when the tab first becomes current, and onInit follows.
 */
public abstract class MainTabFragment extends TFragment {

    private SlidingTabPagerAdapter state;

    protected MainTabModel tabData;

    private boolean loaded = false;

    /**
     * onCurrent came while the fragment was still being added; the load waits until it is resumed.
     */
    private boolean pendingCurrent = false;

    /**
     * Called once, right after the tab's layout has been inflated.
     */
    protected abstract void onInit();

    public void setState(SlidingTabPagerAdapter state) {
        this.state = state;
    }

    public void attachTabData(MainTabModel tabData) {
        this.tabData = tabData;
    }

    public boolean isCurrent() {
        return state != null && state.isCurrent(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingCurrent) {
            pendingCurrent = false;
            // Posted: the fragment manager may still be running the transaction that added us,
            // and onInit may add fragments of its own.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isResumed() && isCurrent()) {
                        onCurrent();
                    }
                }
            });
        }
    }

    /**
     * The tab became the current one. The first time, the tab's layout is loaded and onInit runs.
     */
    public void onCurrent() {
        if (loaded) {
            return;
        }
        if (!isResumed() || getView() == null) {
            pendingCurrent = true;
            return;
        }
        loaded = true;
        ViewGroup root = (ViewGroup) getView();
        root.removeAllViews();
        // The activity's inflater, so fragments declared in the tab layout join the activity.
        LayoutInflater.from(getActivity()).inflate(tabData.layoutId, root, true);
        onInit();
    }

    /**
     * Another tab became the current one.
     */
    public void onLeave() {
    }

    /**
     * The current tab's title was tapped again.
     */
    public void onCurrentTabClicked() {
    }
}
