/*
 * Second app-list tab shell, with the same flow as the first but using container id 3 and
 * R.id.apps_fragment2. onInit finds the embedded AppListFragment2 in the activity's support
 * fragment manager, and onCurrent forwards to it.
 */
package com.vallevia.idealschool.main.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.apps.fragment.AppListFragment2;

/**
 * 应用列表界面
 */
public class AppsListShellFragment2 extends MainTabFragment {
    public final String TAG = AppsListShellFragment2.class.getSimpleName();
    private AppListFragment2 fragment;

    public AppsListShellFragment2() {
        setContainerId(3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each lifecycle override only logs with TAG and defers to MainTabFragment.
        Log.d(TAG, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onInit() {
        Log.d(TAG, "onInit");
        // Null if no fragment with this id is attached; onCurrent skips forwarding in that case.
        fragment = (AppListFragment2) this.getActivity().getSupportFragmentManager().findFragmentById(R.id.apps_fragment2);
    }

    @Override
    public void onCurrent() {
        Log.d(TAG, "onCurrent");
        super.onCurrent();
        if (fragment != null) {
            fragment.onCurrent();
        }
    }

    @Override
    public void onLeave() {
        Log.d(TAG, "onLeave");
        super.onLeave();
    }
}
