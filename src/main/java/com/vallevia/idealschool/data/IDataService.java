/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Retrofit generates the
 * implementation, and each method only builds a Call, which does nothing until the caller executes
 * or enqueues it. Every method sends Accept: application/json. Methods with a fixed path, such as
 * "Apps", "Schools", "Login" or "Cache/manifest", resolve that path against the Retrofit base URL.
 * None of these paths starts with a slash, so each is appended after the base URL's last directory
 * rather than replacing its path. The other methods take their whole target through an @Url
 * argument on each call.
 */
package com.vallevia.idealschool.data;

import com.google.gson.JsonObject;
import com.vallevia.idealschool.apps.model.CacheFileModel;
import com.vallevia.idealschool.data.api.CheckUpdateResponseData;
import com.vallevia.idealschool.data.api.LoginResponse;
import com.vallevia.idealschool.data.models.AddDelStarContacts;
import com.vallevia.idealschool.data.models.AppFileListModel;
import com.vallevia.idealschool.data.models.AppItemCategory;
import com.vallevia.idealschool.data.models.ClassUser;
import com.vallevia.idealschool.data.models.ClassesResponse;
import com.vallevia.idealschool.data.models.DepartmentResponseItem;
import com.vallevia.idealschool.data.models.DepartmentTreeResponseItem;
import com.vallevia.idealschool.data.models.LocationModel;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.data.models.SelectUser;
import com.vallevia.idealschool.data.models.TeacherResponse;
import com.vallevia.idealschool.data.models.UserAccids;
import com.vallevia.idealschool.data.models.UsersItem;
import com.vallevia.idealschool.data.models.UsersOfDepartmentItem;
import com.vallevia.idealschool.login.Acc;
import com.vallevia.idealschool.login.FaceModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Query parameters are added by name. Retrofit omits any query whose String value is null, while
 * int parameters such as page, per_page and type are always sent. RequestSchoolList and
 * RequestGpsSchoolList share the "Schools" path and differ only in the coordinate and paging
 * queries. Adding and deleting starred contacts take the same AddDelStarContacts body, so the URL
 * argument alone decides which one happens. Methods typed Call<ResponseBody> return the raw body,
 * which OkHttp requires to be closed after reading. CacheData and RefreshToken use raw HashMap and
 * Map types, so their keys are not checked at compile time.
 */
public interface IDataService {
    // 获取应用列表
    @Headers("Accept: application/json")
    @GET("Apps")
    Call<List<AppItemCategory>> RequestApps(@Query("school_id") String school_id, @Query("accid") String accid);

    // 检测更新
    @Headers("Accept: application/json")
    @GET
    Call<CheckUpdateResponseData> RequestCheckUpdate(@Url String url, @Query("version_code") String version_code, @Query("school_id") String school_id, @Query("inner") String inner);

    // 获取学校列表
    @Headers("Accept: application/json")
    @GET("Schools")
    Call<List<School>> RequestSchoolList();

    // 根据坐标获取学校列表
    @Headers("Accept: application/json")
    @GET("Schools")
    Call<List<School>> RequestGpsSchoolList(@Query("coordinate") String coordinate, @Query("page") int page, @Query("per_page") int per_page);

    // 获取学校信息
    @Headers("Accept: application/json")
    @GET
    Call<School> RequestSchoolInfo(@Url String url, @Query("school_id") String school_id);

    // 登陆
    @Headers("Accept: application/json")
    @GET("Login")
    Call<LoginResponse> RequestLogin(@Query("school_id") String school_id, @Query("username") String username, @Query("password") String password);

    // 获取班级列表
    @Headers("Accept: application/json")
    @GET
    Call<ClassesResponse> RequestMineClasses(@Url String url, @Query("accid") String accid);

    // 获取班级所属人员
    @Headers("Accept: application/json")
    @GET
    Call<List<ClassUser>> RequestUsersOfClass(@Url String url, @Query("class_id") String class_id);

    // 获取老师列表
    @Headers("Accept: application/json")
    @GET
    Call<TeacherResponse> RequestUsersOfTeachers(@Url String url, @Query("class_id") String class_id);

    // 获取人员信息
    @Headers("Accept: application/json")
    @GET
    Call<List<UsersItem>> RequestUsers(@Url String url, @Query("accids") String accids);

    // 获取部门列表
    @Headers("Accept: application/json")
    @GET
    Call<List<DepartmentResponseItem>> RequestDepartments(@Url String url, @Query("school_id") String school_id);

    // 获取部门树
    @Headers("Accept: application/json")
    @GET
    Call<List<DepartmentTreeResponseItem>> RequestDepartmentTree(@Url String url, @Query("parent_id") String parent_id);

    // 获取部门下的人员列表
    @Headers("Accept: application/json")
    @GET
    Call<List<UsersOfDepartmentItem>> RequestUsersOfDepartment(@Url String url, @Query("dept_id") String dept_id, @Query("school_id") String school_id);

    // 搜索用户
    @Headers("Accept: application/json")
    @GET
    Call<List<UsersOfDepartmentItem>> RequestSearchUsers(@Url String url, @Query("school_id") String school_id, @Query("q") String q);

    // 人脸识别数据同步
    @Headers("Accept: application/json")
    @POST
    Call<FaceModel> RequestFaceData(@Url String url, @Body Acc acc);

    // 隐私政策
    @Headers("Accept: application/json")
    @GET ("users/userAgreePrivacy")
    Call<Map<String,String>> RequestPrivacy(@Query("accid") String accid);

    // 轮播图
    @Headers("Accept: application/json")
    @GET
    Call<Map<String,String>> RequestStrarPage(@Url String url, @Query("school_id") String school_id);

    // 上传坐标
    @Headers("Accept: application/json")
    @POST
    Call<ResponseBody> PostLocation(@Url String url, @Body LocationModel body);

    // 常用联系人获取
    @Headers("Accept: application/json")
    @GET
    Call<List<UsersItem>> RequestStarContacts(@Url String url, @Query("accid") String accid);

    // 常用联系人添加
    @Headers("Accept: application/json")
    @POST
    Call<ResponseBody> RequestAddStarContacts(@Url String url, @Body AddDelStarContacts body);

    // 常用联系人删除
    @Headers("Accept: application/json")
    @POST
    Call<ResponseBody> RequestDelStarContacts(@Url String url, @Body AddDelStarContacts body);

    // 选择部门人员 Select users in dept
    @Headers("Accept: application/json")
    @POST
    Call<List<SelectUser>> RequestSelectUsers(@Url String url, @Body UserAccids body);

    // 网页数据源获取
    @Headers("Accept: application/json")
    @GET
    Call<List<String>> RequestWebViewSourceList(@Url String url, @Query("school_id") String school_id, @Query("platform") String platform);

    // 网页数据源更新比对
    @Headers("Accept: application/json")
    @POST("Cache/manifest")
    Call<AppFileListModel> RequestWebViewUpdataList(@Body CacheFileModel body);

    // 缓存数据文件内容
    @Headers("Accept: application/json")
    @POST("Cache/appCacheData")
    Call<JsonObject> CacheData(@Body HashMap body);

    // TOKEN 刷新
    @Headers("Accept: application/json")
    @POST("conversion/token")
    Call<Map> RefreshToken(@Body HashMap<String, String> body);

    // 技术演示区应用列表
    @Headers("Accept: application/json")
    @GET
    Call<Map<String,JsonObject>> RequestDemonstrate(@Url String url, @Query("type") int type);

}
