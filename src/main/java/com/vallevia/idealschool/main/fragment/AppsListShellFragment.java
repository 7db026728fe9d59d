/*
 * Tab shell for an app list. The constructor sets container id 2, and onInit looks up the embedded
 * AppListFragment2 by R.id.apps_fragment in the activity's support fragment manager. onCurrent
 * then passes the current-tab signal on to that fragment.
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
public class AppsListShellFragment extends MainTabFragment {
    public final String TAG = AppsListShellFragment.class.getSimpleName();
    private AppListFragment2 fragment;

    public AppsListShellFragment() {
        setContainerId(2);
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
        // The lookup returns null if no fragment with that id is attached, which is why onCurrent
        // checks before forwarding.
        fragment = (AppListFragment2) this.getActivity().getSupportFragmentManager().findFragmentById(R.id.apps_fragment);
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
