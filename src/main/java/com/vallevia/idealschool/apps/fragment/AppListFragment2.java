/*
 * Shows the school's STUDY apps as a four-column grid, grouped under category headers. refreshApps
 * runs from onCurrent, and again whenever a launched page returns RESULT_OK. It reads the school
 * and NIM account from Preferences, asks G.API for app categories, turns each STUDY category's
 * AppItems into App rows and rebuilds the sectioned adapter. Each AppCategory section binds the
 * header title, and for each tile its name, Glide icon and red-dot badge. Tapping a tile goes
 * through gotoApp, which adds the red-dot counts to the URL and opens it in PGMultiViewActivity.
 * The response callback uses the views found in onActivityCreated, so refreshApps must not run
 * before that.
 */
package com.vallevia.idealschool.apps.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.idealschool.G;
import com.vallevia.idealschool.GlideApp;
import com.vallevia.idealschool.IdealSchoolApp;
import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.data.models.AppItem;
import com.vallevia.idealschool.data.models.AppItemCategory;
import com.vallevia.idealschool.data.models.School;
import com.netease.nim.uikit.common.fragment.TFragment;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.ydcool.lib.progressimageview.ProgressImageView;

import phonegap.pgmultiview.PGMultiViewActivity;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppListFragment2 extends TFragment {
    public static final String TAG = AppListFragment2.class.getSimpleName();

    private RecyclerView recyclerview;
    private LinearLayout emptyapps;
    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Sections built from the last response. It is cleared on every successful response and on
     * failure before being rebuilt.
     */
    private List<AppCategory> categoryList = new ArrayList<>();

    /**
     * school and accid keep their previous values when Preferences returns null. With no school at
     * all, refreshApps sends no request.
     */
    School school = null;
    String accid = "";
    /**
     * The pending app request. It is cleared in onPause, in onFailure and after a non-empty
     * response.
     */
    Call<List<AppItemCategory>> requestApp = null;
    Handler mHandler = new Handler();

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        ((IdealSchoolApp) IdealSchoolCache.getContext()).addActivity(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.apps_fragment_app_list_fragment2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(saveInstanceState);

        recyclerview = (RecyclerView) findView(R.id.recyclerview);
        emptyapps = findView(R.id.empty_app);
        sectionAdapter = new SectionedRecyclerViewAdapter();

        final GridLayoutManager glm = new GridLayoutManager(getContext(),4);
        // headers span the whole row, items take one column
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (sectionAdapter.getSectionItemViewType(position)) {
                    case SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER:
                        return 4;
                    default:
                        return 1;
                }
            }
        });

        recyclerview.setLayoutManager(glm);
        recyclerview.setAdapter(sectionAdapter);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // Cancelling here stops a late response from touching the views after the fragment leaves
        // the foreground.
        if (requestApp != null) {
            requestApp.cancel();
            requestApp = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
    }

    public void onCurrent() {
        Log.d(TAG, "onCurrent");
        refreshApps();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code counts, so returning OK from a launched page reloads the list.
        if (resultCode == Activity.RESULT_OK) {
            refreshApps();
        }
    }


    /**
     * Each call replaces requestApp with a new call. The list is rebuilt only on a successful
     * response with a body.
     */
    private void refreshApps() {
        if (Preferences.getDSSchoolInfo() != null) {
            school = Preferences.getDSSchoolInfo();
        }
        if (Preferences.getNIMUserAccount() != null) {
            accid = Preferences.getNIMUserAccount();
        }

        if (school != null) {
            requestApp = G.API.RequestApps(new Callback<List<AppItemCategory>>() {
                @Override
                public void onResponse(Call<List<AppItemCategory>> call, Response<List<AppItemCategory>> response) {
                    // A failed status or null body leaves the current sections on screen
                    // untouched.
                    if (response.isSuccessful() && response.body() != null) {
                        categoryList.clear();
                        List<AppItemCategory> appListCategory = response.body();
                        // An empty list clears categoryList and the adapter's sections.
                        if(appListCategory.size() > 0) {
                            recyclerview.setVisibility(View.VISIBLE);
                            emptyapps.setVisibility(View.GONE);
                            for (AppItemCategory category : appListCategory) {
                                // Only categories whose group_id is exactly "STUDY" become
                                // sections, kept in response order. Every other group is skipped.
                                if(category.group_id.equals("STUDY")){
                                    List<App> apps = new ArrayList<>();
                                    recyclerview.setVisibility(View.VISIBLE);
                                    for (AppItem appItem : category.apps) {
                                        App app = new App();
                                        app.appId = appItem.id;
                                        // Names longer than four characters wrap after the fourth
                                        // character. For example, "ABCDEFG" becomes "ABCD\nEFG",
                                        // while "ABCD" stays as it is.
                                        app.appTitle = appItem.name.length() > 4
                                                ? appItem.name.substring(0, 4) + "\n" + appItem.name.substring(4) : appItem.name;

                                        app.appIcon = appItem.logo;
                                        app.appUrl = appItem.url;
                                        app.appCategory = category.category;
                                        app.redDot = appItem.redDot;

                                        apps.add(app);
                                    }
                                    // Shows the empty view when a STUDY category has no apps.
                                    // The next list with categories hides it again.
                                    if (apps.size() == 0){
                                        emptyapps.setVisibility(View.VISIBLE);
                                    }

                                    AppCategory categoryModel = new AppCategory(category.category, apps);
                                    categoryList.add(categoryModel);
                                }
                            }
                            requestApp = null;
                            // The old sections are dropped before the new ones are added, so a
                            // refresh never duplicates categories.
                            sectionAdapter.removeAllSections();

                            for (AppCategory model : categoryList) {
                                sectionAdapter.addSection(model);
                            }

                            sectionAdapter.notifyDataSetChanged();
                            stopBusyDelay(500);
                        } else {
                            sectionAdapter.removeAllSections();
                            sectionAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<AppItemCategory>> call, Throwable t) {
                    categoryList.clear();
                    requestApp = null;
                }
            }, school.id, accid);

        }

    }

    private void stopBusyDelay(int milliseconds) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, milliseconds);
    }

    /**
     * Data for one tile. redDot maps the keys "task" and "waitRead" to counts.
     */
    public static class App {
        public String appId;
        public String appTitle;
        public String appIcon;
        public String appUrl;
        public String appCategory;
        public Map<String, Integer> redDot;
    }

    private List<App> createDemoAppList(String header) {
        ArrayList<App> apps = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
        }
        return apps;
    }

    /**
     * One grid section: a full-width header showing title, followed by one tile per App in
     * appList. It uses the apps_section_header and apps_section_item layouts.
     */
    public class AppCategory extends StatelessSection {
        public String title;
        List<App> appList;

        public AppCategory(String title, List<App> appList) {
            super(new SectionParameters.Builder(R.layout.apps_section_item)
                    .headerResourceId(R.layout.apps_section_header)
                    .build());

            this.title = title;
            this.appList = appList;
        }

        @Override
        public int getContentItemsTotal() {
            return appList.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because getItemViewHolder creates only ItemViewHolder instances.
            final AppListFragment2.ItemViewHolder itemHolder = (AppListFragment2.ItemViewHolder) holder;

            final App app = appList.get(position);
            String itemName = appList.get(position).appTitle;
            String itemCategory = appList.get(position).appCategory;
            String itemIcon = appList.get(position).appIcon;
            itemHolder.tvItem.setText(itemName);
            // The holder keeps the bound App, so the click listener opens whichever app the
            // recycled view shows now.
            itemHolder.app = app;

            //红点展示
            Map<String, Integer> redDot = app.redDot;
            // The badge shows the sum of the two counts. For example, task 2 and waitRead 3 show
            // 5.
            if(redDot.size() > 0){
                Integer task = redDot.get("task");
                Integer waitRead = redDot.get("waitRead");
                itemHolder.badge.setBadgeNumber(task+waitRead);
            } else {
                // Holders are recycled, so the count is reset here; otherwise a badge from an
                // earlier app would stay visible.
                itemHolder.badge.setBadgeNumber(0);
            }

            // Loading with the fragment ties the image request to the fragment's lifecycle. The
            // placeholder appears until the icon arrives.
            GlideApp.with(AppListFragment2.this)
                    .load(itemIcon)
                    .placeholder(R.drawable.ic_my_computer)
                    .into(itemHolder.imgItem);

            // The listener is set again on every bind; it reads itemHolder.app, not the app
            // captured at creation.
            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoApp(itemHolder.app);
                }
            });

        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new AppListFragment2.HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            final AppListFragment2.HeaderViewHolder headerHolder = (AppListFragment2.HeaderViewHolder) holder;
            headerHolder.tvTitle.setText(title);
        }
    }

    /**
     * Creates one badge per holder, bound to the badgebg view and drawn at the top-end corner with
     * fixed colour, text size and padding.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView tvItem;
        private final ProgressImageView imgItem;
        public AppListFragment2.App app;
        Badge badge;

        ItemViewHolder(View view) {
            super(view);
            rootView = view;
            tvItem = (TextView) view.findViewById(R.id.tvItem);
            imgItem = (ProgressImageView) view.findViewById(R.id.imgItem);
            badge = new QBadgeView(AppListFragment2.this.getActivity()).bindTarget(view.findViewById(R.id.badgebg));
            badge.setBadgeGravity(Gravity.END|Gravity.TOP);
            badge.setBadgeBackgroundColor(Color.parseColor("#ff5b05"));
            badge.setBadgeTextSize(14, true);
            badge.setBadgePadding(6, true);
            badge.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                @Override
                public void onDragStateChanged(int dragState, Badge badge, View targetView) {
                    // When the badge is dragged off successfully, a toast shows the tile's adapter
                    // position.
                    if (dragState == STATE_SUCCEED) {
                        Toast.makeText(AppListFragment2.this.getActivity(),String.valueOf(getAdapterPosition()),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;

        HeaderViewHolder(View view) {
            super(view);

            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        }
    }

    /**
     * 点击一个图标，处理一个链接的访问
     *
     * @param appInfo
     */
    private void gotoApp(AppListFragment2.App appInfo) {

        String webUrl = appInfo.appUrl;
        Map<String, Integer> redDot = appInfo.redDot;
        // With counts present, they are added as query parameters, using "&" if the URL already
        // has a query. For example, "/app/home" with task 2 and waitRead 1 becomes
        // "/app/home?redDot=true&task=2&waitRead=1".
        if(redDot.size() > 0){
            Integer task = redDot.get("task");
            Integer waitRead = redDot.get("waitRead");
            webUrl = webUrl+(webUrl.contains("?") ? "&" : "?")+"redDot="+"true"+"&task="+task+"&waitRead="+waitRead;
        }

        // The title still contains any line break that refreshApps inserted.
        String appTitle = appInfo.appTitle;

        // intents
        startWebActivity(webUrl, appTitle);
    }

    /**
     * @param path
     * @param title
     * @function: 启动html activity链接
     */
    private void startWebActivity(String path, String title) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PGMultiViewActivity.class);
        intent.putExtra("PGMultiViewActivity_URL", path);
        // A null or empty title leaves the title extra off the intent.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("PGMultiViewActivity_TITLE", title);
        }
        // Started for a result, so onActivityResult can reload the list when the page returns OK.
        startActivityForResult(intent, 123);
    }

}
