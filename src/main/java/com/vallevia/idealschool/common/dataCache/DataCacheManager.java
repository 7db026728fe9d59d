/*
 * Caches per-model reference data from the server in the "setting" SharedPreferences and hands it
 * to a Cordova JavaScript caller. getData answers from the cached "cacheData" JSON when "isCached"
 * is set, then calls h5request to send each model's stored version to the server. When nothing is
 * cached, it calls requestData first and reruns itself from the callback. requestData writes the
 * cache, either replacing it from an "option" map or merging "rows" into it, and records failures
 * in the shared static errorMessage that error callbacks send. cacheData builds the same version
 * list from the whole cache for a refresh that no caller waits on.
 */
package com.vallevia.idealschool.common.dataCache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.vallevia.idealschool.G;
import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.data.models.School;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataCacheManager {

    /**
     * Shared mutable text read by every error path: requestData sets it before calling error(),
     * and getData overwrites it for a missing model, so overlapping requests can replace each
     * other's message.
     */
    public static String errorMessage = "数据错误！";
    /**
     * Gives the package name for each model name; cacheData uses it to fill packageName, and a
     * model not listed here gets null.
     */
    public static final Map<String, String> packageMap = new HashMap<String, String>() {{
        put("Dict", "sys");// 字典
        put("XgGrade", "grade"); // 年级
        put("XgTerm", "term"); // 学期
        put("JwProfessional", "dsms"); // 专业
        put("XgClass", "xg.class"); // 班级
        put("JwSubject", "jw"); // 科目
    }};
    //js 需要获取的数据名字集合
    public static void getData(final JSONArray js, final CallbackContext callbackContext) {
        // js is expected to be an array of objects that each carry at least "modelName", and
        // h5request also reads "packageName" from them.
        Gson gson = new Gson();
        //获取已缓存的数据
        SharedPreferences sp = IdealSchoolCache.getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        // isCached can be true while cacheData is absent; that case falls to the request branch
        // below rather than failing.
        Boolean isCached = sp.getBoolean("isCached",false);
        if (isCached) {
            try {
                //需要处理数据
                List needHandle = gson.fromJson(js.toString(), new TypeToken<List<Map<String,String>>>() {
                }.getType());
                //返回数据
                Map<String,Object> returnData = new HashMap<>();
                String cacheData = sp.getString("cacheData", null);
                if (cacheData != null) {
                    // Each cache entry is a map of the model's data and version.
                    Map<String,Map<String, Object>> data = gson.fromJson(cacheData, Map.class);
                    //返回知道缓存数据
                    for (Object object : needHandle) {
                        Map map = (Map) object;
                        String modelName = (String) map.get("modelName");
                        Map<String, Object> entry = data.get(modelName);
                        // A model missing from the cache is skipped, not treated as an error: the
                        // reply still succeeds with the other models, and only errorMessage
                        // changes.
                        if (entry == null) {
                            errorMessage = modelName + "没有";
                            continue;
                        }
                        // Only the data list is returned, keyed by model name; for example, a
                        // request for [{modelName:"XgGrade"}] yields {"XgGrade":[...]}.
                        returnData.put(modelName, (List) entry.get("data"));
                    }
                    JSONObject returnResult = new JSONObject(gson.toJson(returnData));
                    PluginResult r= new PluginResult(PluginResult.Status.OK, returnResult);
                    callbackContext.sendPluginResult(r);
                    // After the reply, the versions are sent with no callback, so any newer rows
                    // only update the cache for the next call and the current caller never sees
                    // them.
                    h5request(Preferences.getDSSchoolInfo(), needHandle, data);
                }else {
                    HashMap params = new HashMap();
                    School currentSchool = Preferences.getDSSchoolInfo();
                    params.put("schoolId", currentSchool.id);
                    params.put("apiGateway", currentSchool.api_gateway);
                    // On success getData runs again with the same arguments so it can answer from
                    // the freshly stored cache.
                    requestData(new CacheCallBack() {
                        @Override
                        public void callBack() {
                            getData(js, callbackContext);
                        }
                        @Override
                        public void error() {
                            PluginResult r= new PluginResult(PluginResult.Status.ERROR, errorMessage);
                            callbackContext.sendPluginResult(r);
                        }
                    }, params);
                }

            }catch (Exception e){
                // Any parse or cast failure ends the call with the current errorMessage as an
                // error result.
                Log.e("基本数据缓存", e.getMessage());
                PluginResult r= new PluginResult(PluginResult.Status.ERROR, errorMessage);
                callbackContext.sendPluginResult(r);
            }
        }
        //未缓存
        else {
            HashMap params = new HashMap();
            School currentSchool = Preferences.getDSSchoolInfo();
            params.put("schoolId", currentSchool.id);
            params.put("apiGateway", currentSchool.api_gateway);
            requestData(new CacheCallBack() {
                @Override
                public void callBack() {
                    getData(js, callbackContext);
                }
                @Override
                public void error() {
                    PluginResult r= new PluginResult(PluginResult.Status.ERROR, errorMessage);
                    callbackContext.sendPluginResult(r);
                }
            }, params);
        }
    }
    //h5需要数据，向服务器请求数据
    public static void h5request( School school , List<Map<String, String>> needHandle, Map data){
        HashMap params = new HashMap();
        params.put("schoolId", school.id);
        params.put("apiGateway", school.api_gateway);

        List sendList = new ArrayList();
        try{
            for (Object object : needHandle) {
                Map sendMap = new HashMap();
                Map map = (Map) object;
                String modelName = (String) map.get("modelName");
                String packageName = (String) map.get("packageName");
                sendMap.put("modelName", modelName);
                sendMap.put("packageName", packageName);
                // The version comes from the cached entry; a model missing from data throws here,
                // the catch below logs it, and no request is sent.
                sendMap.put("version", ((Map)data.get(modelName)).get("version"));
                sendList.add(sendMap);
            }
            params.put("data", sendList);
            // A null callback makes this fire-and-forget: the result only reaches the cache.
            requestData(null, params);
        }catch (Exception e){
            Log.e("基本数据缓存", e.getMessage());
        }

    }
    //向服务器请求数据
    public static void requestData(final CacheCallBack cacheCallBack, HashMap params) {
        final Gson gson = new Gson();
        final SharedPreferences sp = IdealSchoolCache.getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The response handlers run later, asynchronously, after this method has already returned.
        G.API.CacheData( new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    JsonObject responseData = response.body();
                    // The round trip through Gson into a plain Map turns every JSON number into a
                    // Double, which is why status is read as a Double and then converted, for
                    // example 200.0 to 200.
                    Map data = gson.fromJson(gson.toJson(responseData), Map.class);
                    Double rawStatus = (Double) data.get("status");
                    Integer status = gson.fromJson(rawStatus.toString(), Integer.class);
                    String message = (String) data.get("message");
                    // A non-null message is an error reply, reported with that message.
                    if (message == null) {
                        if (status ==200) {
                            //子数据
                            Map payload = (Map) data.get("data");
                            Map options = (Map) payload.get("option");
                            SharedPreferences.Editor editor = sp.edit();
                            //全部有数据，全缓存
                            if (options != null) {
                                HashMap map = new HashMap();
                                for (Object key : options.keySet()) {
                                    // Each option value is cast to a map, and getData and
                                    // h5request expect it to hold "data" and "version".
                                    map.put(key, (Map) options.get(key));
                                }
                                editor.putString("cacheData", gson.toJson(map));
                                editor.putBoolean("isCached", true);
                                // commit writes synchronously, so the rerun of getData inside
                                // callBack reads the new cache.
                                editor.commit();
                                if (cacheCallBack != null) {
                                    cacheCallBack.callBack();
                                }
                            }
                            //部分有数据
                            else {
                                // The rows branch merges into the existing cache and leaves
                                // isCached as it was.
                                String cacheData = sp.getString("cacheData", null);
                                HashMap map;
                                if (cacheData == null) {
                                    map = new HashMap();
                                } else {
                                    map = gson.fromJson(cacheData, HashMap.class);
                                }
                                List rows = (List) payload.get("rows");
                                //将请求得到的数据存进缓存
                                for (Object item : rows) {
                                    Map row = (Map) item;
                                    String rowMessage = (String) row.get("message");
                                    // A row that carries a message is skipped, so the previously
                                    // cached entry for that model stays.
                                    if (rowMessage == null) {
                                        HashMap entry = new HashMap();
                                        String modelName = (String) row.get("modelName");
                                        List dataList = (List) row.get("dataList");
                                        String version = (String) row.get("version");
                                        entry.put("data", dataList);
                                        entry.put("version", version);
                                        // A new entry replaces any earlier one with the same model
                                        // name.
                                        map.put(modelName, entry);
                                    }
                                }
                                editor.putString("cacheData", gson.toJson(map));
                                editor.commit();
                                if (cacheCallBack != null) {
                                    cacheCallBack.callBack();
                                }
                            }
                        } else {
                            // A non-200 status with no message is reported with the generic data
                            // error.
                            errorMessage = "数据错误！";
                            if (cacheCallBack != null) {
                                cacheCallBack.error();
                            }
                        }
                    } else {
                        errorMessage = message;
                        if (cacheCallBack != null) {
                            cacheCallBack.error();
                        }
                    }
                }catch (Exception e){
                    Log.e("基本数据缓存", e.getMessage());
                    // A malformed body, a null body or a failed cast all end here.
                    errorMessage = "数据错误！";
                    if (cacheCallBack != null) {
                        cacheCallBack.error();
                    }
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("基本数据缓存", t.getMessage());
                // Network or transport failures from Retrofit are reported as a server error.
                errorMessage = "服务器错误！";
                if (cacheCallBack != null) {
                    cacheCallBack.error();
                }
            }
        },params);
    }

    /**
     * Refreshes the cache with no caller waiting; without a saved school, nothing is requested.
     */
    public static void cacheData(){
        Gson gson = new Gson();
        School school = Preferences.getDSSchoolInfo();
        SharedPreferences sp = IdealSchoolCache.getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (school != null) {
            HashMap params = new HashMap();
            params.put("schoolId", school.id);
            params.put("apiGateway", school.api_gateway);
            // When nothing is cached, params carries only the school fields and no "data" list.
            if (sp.getBoolean("isCached", false)) {
                String cacheData = sp.getString("cacheData", null);
                if (cacheData != null) {
                    List models = new ArrayList();
                    Map data = gson.fromJson(cacheData, Map.class);
                    for (Object key : data.keySet()) {
                        String modelName = (String) key;
                        HashMap model = new HashMap();
                        model.put("modelName", modelName);
                        model.put("packageName", packageMap.get(modelName));
                        Object value = data.get(key);
                        Map entry;
                        // A cached entry may be stored as a JSON string or as a map, and both
                        // forms are read into a Map.
                        if (value instanceof String) {
                            entry = gson.fromJson((String) value, Map.class);

                        } else {
                            entry = (Map) value;

                        }
                        // The version is cast to String, so an entry whose version is stored as a
                        // number would throw here.
                        String version = (String) entry.get("version");
                        model.put("version", version);
                        models.add(model);
                    }
                    params.put("data", models);

                }
            }
            requestData(null, params);
        }
    }

    /**
     * callBack runs after the cache has been written, and error runs after errorMessage has been
     * set.
     */
    public interface CacheCallBack{
        void callBack();
        void error();
    }
}
