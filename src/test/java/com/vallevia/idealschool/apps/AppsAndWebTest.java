/*
 * Exercises what a signed-in user reaches against the local SchoolServer. That covers the apps tab
 * grid and opening a web app from it, the plain web page screen, and the data cache that answers
 * web apps through a Cordova callback. It also covers the offline file cache of web apps and the
 * update dialog's states. Web addresses are built from origin, and network answers arrive on the
 * main looper, so most checks poll with waitFor.
 */
package com.vallevia.idealschool.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.SignedInTest;
import com.vallevia.idealschool.apps.helper.WebViewCacheHelper;
import com.vallevia.idealschool.common.CommomDialog;
import com.vallevia.idealschool.common.dataCache.DataCacheManager;
import com.vallevia.idealschool.common.downloadFile.download.DownloadCallback;
import com.vallevia.idealschool.common.webView.WebViewActivity;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.main.activity.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import phonegap.pgmultiview.PGMultiViewActivity;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The apps tab, the web page, the web apps' data cache and offline files,
 * and the update dialog, against the backend replacement.
 */
public class AppsAndWebTest extends SignedInTest {

    /**
     * Drops the /server/api/ path from the server's base URL, leaving scheme, host and port for
     * the web app URLs; a base without that path comes back unchanged.
     */
    private static String origin() {
        return server.baseUrl().replace("/server/api/", "");
    }

    /**
     * Searches only the grid's attached child views, not adapter items, so an item off screen is
     * not found. Titles match exactly, line breaks included, and null means no match.
     */
    private static View cell(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.tvItem);
            if (text != null && title.equals(text.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void studentAppsTabShowsStudyAppsAndOpensOneWithItsRedDot() {
        signIn("liuyang", "ly123456");
        MainActivity main = openMain(null);
        ViewGroup strip = main.findViewById(R.id.main_tab_strip);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(2).performClick();
        final RecyclerView grid = main.findViewById(R.id.recyclerview);
        // two STUDY categories (headers) with the student's four apps; the MANAGE group is left out
        waitFor(() -> grid.getAdapter().getItemCount() == 6 && cell(grid, "作业") != null);
        assertEquals("学习工具", ((TextView) grid.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertNotNull(cell(grid, "成绩查询\n与分析"));

        clearStarted();
        cell(grid, "作业").performClick();
        // The web app is started for a result, so its intent is read from the for-result list;
        // receiveResult needs that intent later.
        Intent web = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PGMultiViewActivity.class.getName(), web.getComponent().getClassName());
        // The expected query, redDot=true included, is what the app builds for this student's 作业
        // entry.
        assertEquals(origin() + "/web/homework/index.html?redDot=true&task=2&waitRead=1",
                web.getStringExtra("PGMultiViewActivity_URL"));
        assertEquals("作业", web.getStringExtra("PGMultiViewActivity_TITLE"));

        // coming back with RESULT_OK loads the list again
        ((io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter) grid.getAdapter()).removeAllSections();
        assertEquals(0, grid.getAdapter().getItemCount());
        shadowOf(main).receiveResult(web, Activity.RESULT_OK, null);
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
    }

    @Test
    public void webPageShowsTitleAndLoadsUrl() {
        // Started from the plain host screen; launchNext builds the activity that start asked for.
        WebViewActivity.start(host, origin() + "/web/notice/index.html", "服务协议");
        Activity page = launchNext();
        assertEquals("服务协议", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        WebView webView = page.findViewById(R.id.web_view_activity_webview);
        assertEquals(origin() + "/web/notice/index.html", shadowOf(webView).getLastLoadedUrl());

        // a title emptied and then set again is shown again
        Toolbar bar = page.findViewById(R.id.toolbar);
        // titleView reads the toolbar's last direct TextView child, so this checks the text
        // actually shown rather than the toolbar's stored title.
        bar.setTitle("");
        bar.setTitle("用户协议");
        assertEquals("用户协议", titleView(bar).getText().toString());
    }

    /**
     * Sends the models as a JSON array of modelName objects and returns as soon as one result has
     * been sent. The CallbackContext has no web view, and the answer is awaited on the main
     * looper.
     */
    private static PluginResult getData(String... models) throws Exception {
        JSONArray asked = new JSONArray();
        for (String model : models) {
            asked.put(new JSONObject().put("modelName", model));
        }
        final AtomicReference<PluginResult> result = new AtomicReference<>();
        DataCacheManager.getData(asked, new CallbackContext("cb", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result.set(pluginResult);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * The app's setting preferences, where this class reads and writes isCached, cacheData and
     * applist.
     */
    private static SharedPreferences setting() {
        return app().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    @Test
    public void dataCacheAnswersFromServerThenFromCacheAndKeepsNewerVersions() throws Exception {
        signIn("wangfang", "wf123456");
        // nothing cached: the full answer is cached, then the asked models are sent
        PluginResult first = getData("XgGrade", "XgClass");
        assertEquals(PluginResult.Status.OK.ordinal(), first.getStatus());
        JSONObject data = new JSONObject(first.getMessage());
        assertEquals(3, data.getJSONArray("XgGrade").length());
        assertEquals("初一（1）班", data.getJSONArray("XgClass").getJSONObject(0).getString("name"));
        // After this first answer isCached is true, so later calls can be served from cacheData.
        assertTrue(setting().getBoolean("isCached", false));

        // an older cached version is answered, and the partial answer for it is kept for later calls
        setting().edit().putString("cacheData",
                "{\"XgGrade\":{\"version\":\"1\",\"data\":[{\"id\":\"old\",\"name\":\"旧\"}]}}").commit();
        assertEquals("old", new JSONObject(getData("XgGrade").getMessage()).getJSONArray("XgGrade").getJSONObject(0).getString("id"));
        // The refresh lands after the answer, so this waits until the newer data, which names 初三,
        // is saved before asking again.
        waitFor(() -> setting().getString("cacheData", "").contains("初三"));
        PluginResult updated = getData("XgGrade");
        assertEquals(PluginResult.Status.OK.ordinal(), updated.getStatus());
        assertEquals(3, new JSONObject(updated.getMessage()).getJSONArray("XgGrade").length());

        // a reply with a message is an error that the page is told
        School unknown = school(QS);
        // A copy of the QS school with an id the server rejects, plus an emptied setting file so
        // nothing is answered from cache.
        unknown.id = "unknown";
        Preferences.saveDSSchoolInfo(unknown);
        setting().edit().clear().commit();
        PluginResult refused = getData("XgGrade");
        assertEquals(PluginResult.Status.ERROR.ordinal(), refused.getStatus());
        // The server's message is passed through as the error's text.
        assertEquals("学校不存在", refused.getStrMessage());
    }

    /**
     * Counts the disk cache journal's lines that start with CLEAN: splitting on a newline plus
     * CLEAN gives one piece more than there are matches. A header then two such lines splits into
     * 3 and counts 2. A missing journal counts 0, and a key cleaned twice counts twice.
     */
    private static int cleanEntries(File dir) throws Exception {
        File journal = new File(dir, "journal");
        return journal.exists() ? new String(Files.readAllBytes(journal.toPath()), "UTF-8").split("\nCLEAN ").length - 1 : 0;
    }

    @Test
    public void webAppFilesAreCachedAndServedOffline() throws Exception {
        signIn("wangfang", "wf123456");
        final Context app = app();
        final File dir = new File(app.getCacheDir(), "CacheWebViewCache");
        new WebViewCacheHelper().cacheFile(app);
        // Four web app files end up in the cache; this polls because the count grows while the
        // files are saved.
        waitFor(() -> cleanEntries(dir) == 4);
        // the saved app list is JSON that the next update sends back
        JSONArray applist = new JSONArray(setting().getString("applist", null));
        assertEquals("homework", applist.getJSONObject(0).getString("app_id"));

        // offline, the web cache interceptor answers the cached files and leaves the others
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the device offline for the interceptor.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebResourceResponse js = WebViewCacheInterceptorInst.getInstance().interceptRequest(origin() + "/web/homework/app.js");
        assertNotNull(js);
        assertTrue(js.getData().read() != -1);
        // A file never cached gets null, which leaves the WebView to load it itself.
        assertNull(WebViewCacheInterceptorInst.getInstance().interceptRequest(origin() + "/web/notice/index.html"));
    }

    @Test
    public void updateDialogShowsProgressAndErrors() {
        // the network drops before the dialog is first shown
        CommomDialog early = new CommomDialog(host);
        // reTry before show still sets the status that show then displays.
        early.reTry();
        early.show();
        assertEquals("网络连接中断", early.getStatusTxt().getText().toString());
        early.dismiss();

        // netType 0 brings the non-wifi prompt with the update button shown; netType 1 hides that
        // button.
        final CommomDialog dialog = new CommomDialog(host).content("修复若干问题").version("2.1.0").netType(0);
        dialog.show();
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals("2.1.0", ((TextView) dialog.findViewById(R.id.version_name)).getText().toString());
        assertEquals("当前非wifi网络，是否继续下载更新?", dialog.getStatusTxt().getText().toString());
        Button update = dialog.getDoupdata();
        assertEquals(View.VISIBLE, update.getVisibility());

        DownloadCallback callback = new DownloadCallback() {
            public void onSuccess(File file) {
                dialog.dismiss();
            }

            public void onFailure(Exception e) {
                dialog.downError();
            }

            public void onProgress(long currentLength, long totalLength) {
                // Multiplies before dividing, in long arithmetic: 512 * 100 / 1024 = 50, while 512
                // / 1024 * 100 would give 0. A total of 0 would throw ArithmeticException.
                dialog.setProgress((int) (currentLength * 100 / totalLength));
            }

            public void onPause(long currentLength, long totalLength) {
                dialog.reTry();
            }
        };
        callback.onProgress(512, 1024);
        assertEquals("下载进度：50%", ((TextView) dialog.findViewById(R.id.progress_text)).getText().toString());
        // The progress bar holds the same 50 as a float.
        assertEquals(50f, dialog.mProgress.getProgress(), 0.01f);
        callback.onPause(512, 1024);
        assertEquals("网络连接中断", dialog.getStatusTxt().getText().toString());
        dialog.reConnect();
        assertEquals("网络重新连接，继续下载", dialog.getStatusTxt().getText().toString());
        callback.onFailure(new Exception("io"));
        // After a failure, the update button offers 重试.
        assertEquals("重试", update.getText().toString());
        callback.onSuccess(null);
        assertTrue(!dialog.isShowing());

        CommomDialog wifi = new CommomDialog(host).netType(1);
        wifi.show();
        assertEquals(View.GONE, wifi.getDoupdata().getVisibility());
    }
}
