/*
 * Prefetches web resources into a shared on-disk OkHttp cache under the app cache directory so
 * they can be served later, through two background flows. cacheFile posts the school id and the
 * app list saved in the "setting" preferences to G.API, saves the app list the server returns, and
 * downloads each returned file URL on a small thread pool. cacheCordova asks G.API for a source
 * URL list for the school and downloads each URL on its own new thread. Both flows tag every
 * request with the same cache header and only log whether each response came from the cache or the
 * server.
 */
package com.vallevia.idealschool.apps.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevia.idealschool.CacheWebViewLog;
import com.vallevia.idealschool.G;
import com.vallevia.idealschool.HttpCacheInterceptor;
import com.vallevia.idealschool.apps.model.CacheFileModel;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.data.models.AppFileListModel;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.utils.NetUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebViewCacheHelper {

    /**
     * Header name added to every prefetch request; its value is the ordinal of CacheType.FORCE.
     */
    public static final String KEY_CACHE = "WebResourceInterceptor-Key-Cache";

    /**
     * Starts the update flow on an AsyncTask; the downloads begin only once G.API delivers a
     * successful response to the task's callback.
     */
    public void cacheFile(Context context) {
        new UpdateTask(context).execute();

    }

    public void cacheCordova(Context context) {
        new SourceListTask(context).execute();
    }

    /**
     * Its string result is never used, since onPostExecute does nothing.
     */
    private class SourceListTask extends AsyncTask<String, Void, String> {
        Context context;

        public SourceListTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // School id read from preferences and passed to G.API to choose which source list
            // comes back.
            String schoolID = Preferences.getDSSchoolInfo().id;
            Callback<List<String>> mCallback = new Callback<List<String>>() {

                @Override
                public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                    if (response.isSuccessful() && response.body() != null) {

                        final List<String> sourcelist = response.body();
                        // Same directory the update flow uses, so both flows fill one cache.
                        final File cacheDir = new File(context.getCacheDir().toString(), "CacheWebViewCache");
                        // Size limit is 100 * 1024 * 1024 = 104,857,600 bytes; OkHttp evicts older
                        // entries once the cache grows past it.
                        final Cache cache = new Cache(cacheDir, 100 * 1024 * 1024);
                        // Shared by every download thread, which each put and then iterate the
                        // map; a ConcurrentHashMap lets one thread iterate while another writes.
                        final Map<String, String> headers = new ConcurrentHashMap<>();
                        final OkHttpClient client = new OkHttpClient.Builder()
                                .cache(cache)
                                .connectTimeout(20, TimeUnit.SECONDS)
                                .readTimeout(20, TimeUnit.SECONDS)
                                .addNetworkInterceptor(new HttpCacheInterceptor())
                                .build();

                        // One new thread per URL with no limit, so a list of 50 URLs starts 50
                        // concurrent downloads.
                        for (final String url : sourcelist) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    okhttp3.Response okResponse;
                                    try {
                                        final Request.Builder builder = new Request.Builder().url(url);
                                        // Header values must be strings, so the ordinal is turned
                                        // into its decimal text.
                                        headers.put(KEY_CACHE, "" + CacheType.FORCE.ordinal());
                                        for (final Map.Entry<String, String> entry : headers.entrySet()) {
                                            builder.addHeader(entry.getKey(), entry.getValue());
                                        }
                                        // Without a network connection, serve from the cache only
                                        if (!NetUtils.isConnected(context)) {
                                            // With FORCE_CACHE, OkHttp never uses the network, and
                                            // a URL not yet cached yields a 504 response instead
                                            // of an exception.
                                            builder.cacheControl(CacheControl.FORCE_CACHE);
                                        }
                                        Request request = builder.build();
                                        okResponse = client.newCall(request).execute();
                                        okResponse.body().close();
                                        // A non-null cacheResponse means the cache took part in
                                        // the answer, including a cached copy that the server
                                        // revalidated.
                                        if (okResponse.cacheResponse() != null) {
                                            CacheWebViewLog.d(String.format("from cache: %s", url), true);
                                        } else {
                                            CacheWebViewLog.d(String.format("from server: %s", url), true);
                                        }
                                        okResponse.body().close();

                                    } catch (IOException e) {
                                        // A failure only affects this URL; the other threads keep
                                        // downloading.
                                        e.printStackTrace();
                                    }

                                }
                            }).start();
                        }
                    }

                }

                // A failed list request is dropped without logging or retry.
                @Override
                public void onFailure(Call<List<String>> call, Throwable t) {

                }
            };
            G.API.RequestWebViewSourceList(mCallback, G.API.URL_API_BASE, schoolID);

            return "over";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }


    private class UpdateTask extends AsyncTask<String, Void, String> {
        Context context;

        public UpdateTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String schoolID = Preferences.getDSSchoolInfo().id;
            CacheFileModel sendListModel = new CacheFileModel();
            sendListModel.school_id = schoolID;

            // The app list is stored as JSON by the previous successful run; on a first run the
            // key is absent and an empty list is sent.
            SharedPreferences setPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
            String applist = setPreferences.getString("applist", null);

            if (applist != null) {
                Gson gson = new Gson();
                // The anonymous subclass captures the generic type List<Map<String, String>>,
                // which Gson needs to build maps instead of plain objects.
                Type listType = new TypeToken<List<Map<String, String>>>() {
                }.getType();
                sendListModel.data = gson.fromJson(applist, listType);
            } else {
                sendListModel.data = new ArrayList<>();
            }
            Callback<AppFileListModel> mCallback = new Callback<AppFileListModel>() {

                @Override
                public void onResponse(Call<AppFileListModel> call, Response<AppFileListModel> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        final AppFileListModel responseAppFileListModel = response.body();

                        final File cacheDir = new File(context.getCacheDir().toString(), "CacheWebViewCache");
                        // Saves the server's app list so the next run sends it back as the current
                        // state.
                        String str = new Gson().toJson(responseAppFileListModel.applist);
                        SharedPreferences setPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = setPreferences.edit();
                        editor.putString("applist", str);
                        // commit writes synchronously, so the value is stored before any download
                        // starts.
                        editor.commit();   //保存数据信息

                        // Same directory and 100 MiB limit as the source-list flow, so both share
                        // one cache.
                        final Cache cache = new Cache(cacheDir, 100 * 1024 * 1024);
                        final Map<String, String> headers = new ConcurrentHashMap<>();
                        final OkHttpClient client = new OkHttpClient.Builder()
                                .cache(cache)
                                .connectTimeout(20, TimeUnit.SECONDS)
                                .readTimeout(20, TimeUnit.SECONDS)
                                .addNetworkInterceptor(new HttpCacheInterceptor())
                                .build();

                        // Check if data to download.
                        int filesize = 0;

                        // A null file list is treated like an empty one, so no executor is
                        // created.
                        if (responseAppFileListModel.filelist != null) {
                            filesize = responseAppFileListModel.filelist.size();
                        }

                        // Skipping the pool when there are no files also avoids building a
                        // LinkedBlockingQueue with capacity 0, which its constructor rejects.
                        if (filesize > 0) {

                            int MAX_THREAD_SIZE = 4;
                            // Four core threads take the first four tasks and the rest wait in the
                            // queue; with 10 files, 4 run and 6 queue, and because the queue never
                            // fills, the pool never grows toward its maximum of 6 and no task is
                            // rejected.
                            ThreadPoolExecutor executor = new ThreadPoolExecutor(MAX_THREAD_SIZE, MAX_THREAD_SIZE + 2, 1, TimeUnit.SECONDS,
                                    // Queue capacity equals the number of files, so every task fits
                                    new LinkedBlockingQueue<Runnable>(filesize));

                            for (final String url : responseAppFileListModel.filelist) {
                                 executor.execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        okhttp3.Response okResponse;
                                        try {
                                            final Request.Builder builder = new Request.Builder().url(url);
                                            // Each task writes the same key and value, so the
                                            // shared map always holds this single header.
                                            headers.put(KEY_CACHE, "" + CacheType.FORCE.ordinal());
                                            for (final Map.Entry<String, String> entry : headers.entrySet()) {
                                                builder.addHeader(entry.getKey(), entry.getValue());
                                            }
                                            // Without a network connection, serve from the cache only
                                            if (!NetUtils.isConnected(context)) {
                                                // Offline, only cached copies are returned; an
                                                // uncached URL gets a 504 response.
                                                builder.cacheControl(CacheControl.FORCE_CACHE);
                                            }
                                            Request request = builder.build();
                                            okResponse = client.newCall(request).execute();
                                            okResponse.body().close();
                                            // cacheResponse is non-null when the cache served or
                                            // revalidated the resource; otherwise the body came
                                            // fully from the server.
                                            if (okResponse.cacheResponse() != null) {
                                                CacheWebViewLog.d(String.format("from cache: %s", url), true);
                                            } else {
                                                CacheWebViewLog.d(String.format("from server: %s", url), true);
                                            }
                                            okResponse.body().close();

                                        } catch (IOException e) {
                                            // An IOException is only printed, and the remaining
                                            // queued tasks still run.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // shutdown lets every queued task finish and then ends the idle
                            // threads; it does not wait, so the callback returns while downloads
                            // continue.
                            executor.shutdown();
                        }

                    }

                }

                // A failed update request leaves the saved app list unchanged and downloads
                // nothing.
                @Override
                public void onFailure(Call<AppFileListModel> call, Throwable t) {

                }
            };
            // Sends the school id and the previously saved app list; the reply is handled by
            // mCallback.
            G.API.RequestWebViewUpdataList(mCallback, sendListModel);

            return "over";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }


}
