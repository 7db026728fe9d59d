/*
 * Builds a Retrofit service proxy on top of an OkHttp client and wraps each backend endpoint in a
 * method that enqueues the call with the caller's callback and returns the Call so the caller can
 * cancel it. The constructor reads the base URL and then calls refreshServerUrl, which builds
 * Gson, then the OkHttp client (user-agent and header interceptors, timeouts, a custom TLS trust
 * manager), then Retrofit. Every request method goes through the proxy that this step stores. Many
 * methods append a fixed route suffix to a caller-supplied URL prefix. Nested callback classes
 * turn Retrofit results into onResponse or onError calls, and one variant re-enqueues clones of a
 * failed call a limited number of times.
 */
package com.vallevia.idealschool.data;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.vallevia.idealschool.apps.model.CacheFileModel;
import com.vallevia.idealschool.common.TokenRefresh.RefreshTokenManager;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.data.api.CheckUpdateResponseData;
import com.vallevia.idealschool.data.api.LoginResponse;
import com.vallevia.idealschool.data.models.AddDelStarContacts;
import com.vallevia.idealschool.data.models.AppFileListModel;
import com.vallevia.idealschool.data.models.AppItemCategory;
import com.vallevia.idealschool.data.models.ClassUser;
import com.vallevia.idealschool.data.models.ClassesResponse;
import com.vallevia.idealschool.data.models.DepartmentResponseItem;
import com.vallevia.idealschool.data.models.LocationModel;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.data.models.SelectUser;
import com.vallevia.idealschool.data.models.TeacherResponse;
import com.vallevia.idealschool.data.models.UserAccids;
import com.vallevia.idealschool.data.models.UsersItem;
import com.vallevia.idealschool.data.models.UsersOfDepartmentItem;
import com.vallevia.idealschool.login.Acc;
import com.vallevia.idealschool.login.FaceModel;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("rawtypes")
public class DataClient
{
	private static final String TAG = "DataClient";
	/**
	 * Only createHttpClient reads this, to get a context for the user agent. The trust manager
	 * uses the strongly held mContext to open its asset.
	 */
	private WeakReference<Context> weakContext = null;
	public Context mContext;
	/**
	 * Read once in the constructor. A later change takes effect only when refreshServerUrl
	 * rebuilds the proxy, because Retrofit captures the base URL at build time.
	 */
	public String URL_API_BASE = null;
	/**
	 * Set to 92 in the constructor. It is sent on every request as the X-AppVersionCode header and
	 * as the version argument of RequestCheckUpdate.
	 */
	public int AppVersionCode = 0;
	/**
	 * Null until refreshServerUrl runs and replaced on each later call. Every Request* method
	 * dereferences it.
	 */
	private IDataService ikeaService = null;

	/**
	 * Holds the client from the most recent refreshServerUrl. Each rebuild replaces it with a new
	 * instance.
	 */
	public OkHttpClient client = null;
	/**
	 * Assigned as a side effect of CreateGson during the constructor. RequestUsers serializes with
	 * it, so it must not be read before refreshServerUrl has run.
	 */
	Gson gson = null;

	public DataClient(Context context)
	{
		mContext = context;
		weakContext = new WeakReference<>(mContext);
		URL_API_BASE = UrlConfig.getBaseUrl();
		AppVersionCode = 92;
		// Must run after URL_API_BASE and weakContext are set, because building Retrofit and the
		// client reads both.
		refreshServerUrl();
	}

	@SuppressWarnings("SimpleDateFormat")
	private Gson CreateGson()
	{
		// The date pattern has no zone and no fractional seconds, so only timestamps of exactly
		// the form year-month-dayThour:minute:second map to Date fields.
		gson = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
				.create();

		return gson;
	}

	private GsonConverterFactory CreateConverterFactory()
	{
		return GsonConverterFactory.create(CreateGson());
	}

	// 如果userAgent包含中文或者特殊字符，请求头会报错导致请求不能发出，
	// 所以这里把不可打印的字符替换为 \\uXXXX 形式
	private static String getUserAgent(Context context){
		//获取默认的userAgent数据
		String userAgent;
		// WebSettings.getDefaultUserAgent exists from API 17. Older devices, and any exception on
		// newer ones, fall back to the JVM http.agent property.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				userAgent = WebSettings.getDefaultUserAgent(context);
			} catch (Exception e) {
				userAgent = System.getProperty("http.agent");
			}
		} else {
			userAgent = System.getProperty("http.agent");
		}
		//逐个字符转义
		StringBuffer sb = new StringBuffer();
		for (int i = 0, length = userAgent.length(); i < length; i++) {
			char c = userAgent.charAt(i);
			if (c <= '\u001f' || c >= '\u007f') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 创建OkHttpClient实例
	 */
	private OkHttpClient createHttpClient()
	{
		OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

		String userAgent = getUserAgent(weakContext.get());

		// Network interceptors run for each request that reaches the network. This one replaces
		// whatever User-Agent OkHttp or Retrofit set with the escaped string.
		httpClientBuilder.addNetworkInterceptor(new UserAgentInterceptor(userAgent));
		httpClientBuilder.addNetworkInterceptor(new Interceptor()
		{
			@Override
			public Response intercept(Chain chain) throws IOException
			{
				// set stop caching
				CacheControl stopCacheControl = new CacheControl.Builder().noCache().build();
				//带上token
				String token = RefreshTokenManager.getInstance().getToken();
				Request.Builder builder = chain.request()
						.newBuilder()
						.addHeader("X-AppVersionCode", String.valueOf(AppVersionCode))
						.cacheControl(stopCacheControl);
				// p-token is added only when the token is longer than 20 characters and the stored
				// school info id equals this one fixed id. Every other school's requests go out
				// without it.
				if(token!=null && token.length()>20){
					if(Preferences.getDSSchoolInfo().id.equals("07ffabcd7ce947c389058137fa3d094a")){
						builder.addHeader("p-token", token);
					}
				}
				Request request = builder.build();
				return chain.proceed(request);
			}
		});
		// http retry
		httpClientBuilder.retryOnConnectionFailure(true);
		// http timeout
		httpClientBuilder.connectTimeout(2, TimeUnit.SECONDS);
		// Connect gives up after 2 seconds, while reads and writes each allow 15 seconds. Together
		// with retryOnConnectionFailure, slow connects fail fast and may be retried by OkHttp.
		httpClientBuilder.readTimeout(15, TimeUnit.SECONDS);
		httpClientBuilder.writeTimeout(15, TimeUnit.SECONDS);
		try
		{
			// If building the SSL factory throws, the exception is dropped and the builder keeps
			// OkHttp's default TLS configuration.
			httpClientBuilder.sslSocketFactory(getSSLSocketFactory(), new MyX509TrustManager());
		}
		catch (Exception e)
		{
		}

		client = httpClientBuilder.build();

		return client;
	}

	@NonNull
	private Retrofit createRetrofit()
	{
		// Each call builds a new converter, a new Gson and a new OkHttp client, so
		// refreshServerUrl never reuses the previous client.
		return new Retrofit.Builder().baseUrl(URL_API_BASE).addConverterFactory(CreateConverterFactory())
				.client(createHttpClient()).build();
	}

	private SSLSocketFactory getSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException
	{
		// The context is initialized with only MyX509TrustManager, so every server certificate
		// decision made through this factory goes through checkServerTrusted below.
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { new MyX509TrustManager() }, new SecureRandom());
		return context.getSocketFactory();
	}

	//如果只使用服务器提供的证书校验，在场景中是不够全面的，因为有可能是ca的公钥+中间件的服务器证书，并不是ca，所以这里还加了系统的trustManager的校验，更加严谨

	private class MyX509TrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// The chain is rejected before any trust-store work if it is null, if it is empty, or
			// if the key exchange is anything but ECDHE_RSA.
			if (chain == null) {
				throw new CertificateException("checkServerTrusted: X509Certificate array is null");
			}

			if (!(chain.length > 0)) {
				throw new CertificateException("checkServerTrusted: X509Certificate is empty");
			}

			if (!(null != authType && authType.equals("ECDHE_RSA"))) {
				throw new CertificateException("checkServerTrusted: AuthType is not ECDHE_RSA");
			}

			//取出证书进行校验
			// 先使用系统进行校验
			try {
				// A null KeyStore makes the factory load the platform's default trust store. A
				// CertificateException from any system manager propagates and aborts the
				// handshake. Only algorithm and key-store setup errors are printed, and checking
				// then continues.
				TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
				factory.init((KeyStore) null);
				TrustManager[] trustManager = factory.getTrustManagers();
				for (TrustManager manager : trustManager) {
					((X509TrustManager) manager).checkServerTrusted(chain, authType);
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}

			// 本地公钥、主题的字符串，
			String localKeyHex = "";
			String subject = "";
			String issuser = "";
			try {
				// 网络请求最外层公钥和本地公钥字符串进行比对，通过则校验成功
				CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
				// ca.crt is read from the app's assets on every handshake. Its public key, subject
				// and issuer are compared with the leaf certificate chain[0], not with the chain's
				// root.
				X509Certificate x509Certificate = (X509Certificate) certificateFactory
						.generateCertificate(mContext.getAssets().open("ca.crt"));
				// BigInteger with signum 1 reads the encoded key bytes as an unsigned number, and
				// toString(16) gives lowercase hex without leading zeros. The server side below
				// uses the same conversion, so equal keys give equal strings.
				localKeyHex = new BigInteger(1, x509Certificate.getPublicKey().getEncoded()).toString(16);
				// 主题
				subject = x509Certificate.getSubjectDN().getName();
				// 颁发者
				issuser = x509Certificate.getIssuerDN().getName();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 网络请求最外层的公钥
			X509Certificate serverCert = chain[0];
			PublicKey publicKey = serverCert.getPublicKey();
			String serverKeyHex = new BigInteger(1, publicKey.getEncoded()).toString(16);
			// All three comparisons must pass, in this order: key, then subject, then issuer. The
			// first mismatch throws and fails the TLS handshake.
			if (!localKeyHex.equals(serverKeyHex)) {
				throw new CertificateException("server's PublicKey is not equals to client's PublicKey");
			}

			if (!subject.equals(serverCert.getSubjectDN().getName())) {
				throw new CertificateException("server's subject is not equals to client's subject");
			}

			if (!issuser.equals(serverCert.getIssuerDN().getName())) {
				throw new CertificateException("server's issuser is not equals to client's issuser");
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

	/**
	 * Creates a whole new Retrofit instance, and with it a new HTTP client, every time it is
	 * called.
	 */
	private <S> S createService(Class<S> proxyClass)
	{
		Retrofit retrofit = createRetrofit();
		return retrofit.create(proxyClass);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// 刷新服务器地址
	public void refreshServerUrl()
	{
		// Calls that are already enqueued keep using the previous proxy's client. Only requests
		// made after this point use the current URL_API_BASE.
		ikeaService = createService(IDataService.class);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// 请求检查升级
	public Call<CheckUpdateResponseData> RequestCheckUpdate(Callback<CheckUpdateResponseData> callback, String urlBase,
															String appIdentifier, String systemName)
	{
		// The endpoint is built by plain concatenation, so urlBase needs a trailing slash. For
		// example, a base ending in "api/" yields "api/AppPackages".
		Call<CheckUpdateResponseData> call = ikeaService
				.RequestCheckUpdate(urlBase + "AppPackages", String.valueOf(AppVersionCode), appIdentifier, systemName);
		// enqueue returns immediately, and the result later reaches the callback. Returning the
		// Call lets the caller cancel it.
		call.enqueue(callback);
		return call;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// 获取学校列表
	public Call<List<School>> RequestGpsSchoolList(Callback<List<School>> callback, String coordinate, int page,
												   int perPage)
	{
		Call<List<School>> call = ikeaService.RequestGpsSchoolList(coordinate, page, perPage);
		call.enqueue(callback);
		return call;
	}

	public Call<Map<String, JsonObject>> RequestDemonstrate(Callback<Map<String, JsonObject>> callback, int type)
	{
		// The route is fixed here, and type is the only caller-controlled argument.
		Call<Map<String, JsonObject>> call = ikeaService.RequestDemonstrate("Demonstrate/demonstrate", type);
		call.enqueue(callback);
		return call;
	}


	public Call<Map<String, String>> RequestPrivacy(Callback<Map<String, String>> callback, String accid)
	{
		Call<Map<String, String>> call = ikeaService.RequestPrivacy(accid);
		call.enqueue(callback);
		return call;
	}

	public Call<JsonObject> CacheData(Callback<JsonObject> callback, HashMap hashMap)
	{
		Call<JsonObject> call = ikeaService.CacheData(hashMap);
		call.enqueue(callback);
		return call;
	}
	/**
	 * 更新json获取
	 */
	public Call<List<String>> RequestWebViewSourceList(Callback<List<String>> callback, String urlBase,
													   String appId)
	{
		// The platform argument is always the literal "android" for this manifest request.
		Call<List<String>> call = ikeaService.RequestWebViewSourceList(urlBase+"Cache/manifest", appId, "android");
		call.enqueue(callback);
		return call;
	}
	/**
	 * 比对更新
	 */
	public Call<AppFileListModel> RequestWebViewUpdataList(Callback<AppFileListModel> callback, CacheFileModel cacheFileModel)
	{
		Call<AppFileListModel> call = ikeaService.RequestWebViewUpdataList(cacheFileModel);
		call.enqueue(callback);
		return call;
	}

	public Call<List<School>> RequestSchoolList(Callback<List<School>> callback)
	{
		Call<List<School>> call = ikeaService.RequestSchoolList();
		call.enqueue(callback);
		return call;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 用户登录
	public Call<LoginResponse> RequestLogin(Callback<LoginResponse> callback, String schoolId, String username,
											String password)
	{
		Call<LoginResponse> call = ikeaService.RequestLogin(schoolId, username, password);
		call.enqueue(callback);
		return call;
	}

	public Call<Map> RefreshToken(Callback<Map> callback, HashMap<String, String> map){
		Call<Map> call = ikeaService.RefreshToken(map);
		call.enqueue(callback);
		return call;
	}

	public Call<List<AppItemCategory>> RequestApps(Callback<List<AppItemCategory>> callback, String schoolId, String accid)
	{
		Call<List<AppItemCategory>> call = ikeaService.RequestApps(schoolId, accid);
		call.enqueue(callback);
		return call;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 获取部门列表
	public Call<List<DepartmentResponseItem>> RequestDepartments(Callback<List<DepartmentResponseItem>> callback,
																 String url, String schoolId)
	{
		// The Departments route is appended to the caller's prefix. The school id is passed
		// through from the argument, unlike RequestUsersOfDepartment.
		Call<List<DepartmentResponseItem>> call = ikeaService.RequestDepartments(url + "Departments", schoolId);
		call.enqueue(callback);
		return call;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 获取学校信息
	public Call<School> RequestSchoolInfo(Callback<School> callback, String url, String id)
	{
		Call<School> call = ikeaService.RequestSchoolInfo(url + "schools/schoolinfo", id);
		call.enqueue(callback);
		return call;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 根据部门Id，获取该部门下的用户列表
	public Call<List<UsersOfDepartmentItem>> RequestUsersOfDepartment(Callback<List<UsersOfDepartmentItem>> callback,
																	  String url,
																	  String departmentId)
	{
		Call<List<UsersOfDepartmentItem>> call =
				ikeaService.RequestUsersOfDepartment(url + "Users/usersOfDepartment", departmentId,
						Preferences.getDSSchoolInfo().id);
		call.enqueue(callback);
		return call;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 获取用户列表
	public Call<List<UsersItem>> RequestUsers(Callback<List<UsersItem>> callback, String urlRoute, String[] accids)
	{
		// The array is sent as a JSON text parameter. For example, {"a","b"} becomes ["a","b"].
		// This relies on the gson field that was set during construction.
		String accids_json = gson.toJson(accids);
		Call<List<UsersItem>> call = ikeaService.RequestUsers(urlRoute + "Users", accids_json);
		call.enqueue(callback);
		return call;
	}

	/**
	 * 根据accid获取用户列表
	 */
	public Call<List<SelectUser>> RequestSelectUsers(Callback<List<SelectUser>> callback, String urlRoute, ArrayList<String> accids)
	{
		// Unlike RequestUsers, the accid list is wrapped in a UserAccids object and passed as a
		// model instead of as a JSON string.
		UserAccids userAccids = new UserAccids(accids);
		Call<List<SelectUser>> call = ikeaService.RequestSelectUsers(urlRoute + "Users/usersList", userAccids);
		call.enqueue(callback);
		return call;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 获取指定用户的星标联系人列表
	public Call<List<UsersItem>> RequestStarContacts(Callback<List<UsersItem>> callback, String urlRoute, String accid)
	{
		Call<List<UsersItem>> call = ikeaService.RequestStarContacts(urlRoute + "Contacts", accid);
		call.enqueue(callback);
		return call;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 指定用户，添加星标联系人
	public Call<ResponseBody> RequestAddStarContacts(Callback<ResponseBody> callback, String urlRoute,
													 String user_accid,
													 List<String> contacts_accids_list)
	{
		// Add and delete build the same AddDelStarContacts body from the collector and the contact
		// list. They differ only in the route, Contacts or Contacts/remove.
		AddDelStarContacts addDelStarContacts = new AddDelStarContacts();
		addDelStarContacts.collector_accid = user_accid;
		addDelStarContacts.contact_accids.addAll(contacts_accids_list);
		Call<ResponseBody> call = ikeaService.RequestAddStarContacts(urlRoute + "Contacts", addDelStarContacts);
		call.enqueue(callback);
		return call;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 指定用户，删除星标联系人
	public Call<ResponseBody> RequestDelStarContacts(Callback<ResponseBody> callback, String urlRoute,
													 String user_accid,
													 List<String> contacts_accids_list)
	{
		AddDelStarContacts addDelStarContacts = new AddDelStarContacts();
		addDelStarContacts.collector_accid = user_accid;
		addDelStarContacts.contact_accids.addAll(contacts_accids_list);
		Call<ResponseBody> call = ikeaService.RequestDelStarContacts(urlRoute + "Contacts/remove", addDelStarContacts);
		call.enqueue(callback);
		return call;
	}

	public Call<ResponseBody> PostLocation(Callback<ResponseBody> callback, String urlRoute, LocationModel model)
	{
		// urlRoute is passed as given, with no suffix appended, so the caller supplies the
		// complete endpoint.
		Call<ResponseBody> call = ikeaService.PostLocation(urlRoute, model);
		call.enqueue(callback);
		return call;
	}

	public Call<FaceModel> RequestFaceData(Callback<FaceModel> callback, String urlRoute, Acc acc)
	{
		// As with PostLocation, the caller's urlRoute is the full endpoint, and the Acc object is
		// the request model.
		Call<FaceModel> call = ikeaService.RequestFaceData(urlRoute, acc);
		call.enqueue(callback);
		return call;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// 搜索用户
	public Call<List<UsersOfDepartmentItem>> RequestSearchUsers(Callback<List<UsersOfDepartmentItem>> callback,
																String urlRoute, String schoolId, String key)
	{
		Call<List<UsersOfDepartmentItem>> call =
				ikeaService.RequestSearchUsers(urlRoute + "Search/user", schoolId, key);
		call.enqueue(callback);
		return call;
	}

	public Call<ClassesResponse> RequestMineClasses(Callback<ClassesResponse> callback, String urlRoute,
													String user_accid)
	{
		Call<ClassesResponse> call =
				ikeaService.RequestMineClasses(urlRoute + "Classes/mine", user_accid);
		call.enqueue(callback);
		return call;
	}
	// 获取班级的教师
	public Call<TeacherResponse> RequestUsersOfTeachers(Callback<TeacherResponse> callback, String urlRoute, String cid)
	{
		Call<TeacherResponse> call = ikeaService.RequestUsersOfTeachers(urlRoute+"Users/teachersOfClass", cid);
		call.enqueue(callback);
		return call;
	}

	public Call<List<ClassUser>> RequestUsersOfClass(Callback<List<ClassUser>> callback, String urlRoute, String cid)
	{
		Call<List<ClassUser>> call = ikeaService.RequestUsersOfClass(urlRoute+"Users/usersOfClass", cid);
		call.enqueue(callback);
		return call;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// 网络回调，带失败重试机制
	public static abstract class DataClientWithRetryCallback<T> extends DataClientCallback<T>
	{
		/**
		 * The counter lives on the callback instance, and the same instance is passed to every
		 * clone, so it counts retries across all attempts of one request. Reusing one instance for
		 * several requests makes them share the counter.
		 */
		private int _currentRetryIndex = 0;
		private int _retryCount = 5;

		@Override
		public void onFailure(Call<T> call, Throwable t)
		{
			// With _retryCount at 5, failures with index 0 through 4 are retried. The sixth
			// failure reaches onError, so a request is tried at most six times. HTTP error
			// responses arrive through onResponse and are never retried.
			if (call != null && _currentRetryIndex < _retryCount)
			{
				if (t != null)
				{
					t.printStackTrace();
				}
				_currentRetryIndex++;
				// A Retrofit Call can be executed only once, so a retry needs a clone of the
				// original request.
				call.clone().enqueue(this);
			}
			else
			{
				if (t != null)
				{
					onError("网络异常，请重试！E=" + t.getLocalizedMessage());
					t.printStackTrace();
				}
				else
				{
					onError("网络异常，请重试！E=null");
				}
			}
		}
	}

	public static abstract class DataClientCallback<T> implements Callback<T>
	{
		@Override
		public void onResponse(Call<T> call, retrofit2.Response<T> response)
		{
			// Any non-2xx status, or a 2xx with a null body, goes to onError with the status code.
			// For example, a 404 gives a message ending in "CODE=404".
			if (response.isSuccessful() && response.body() != null)
			{
				onResponse(response.body());
			}
			else
			{
				onError("网络异常，请重试！CODE=" + response.code());
			}
		}

		@Override
		public void onFailure(Call<T> call, Throwable t)
		{
			if (t != null)
			{
				// The localized message of the throwable is appended to the user-facing text. A
				// null throwable gets the fixed "E=null" variant instead.
				onError("网络异常，请重试！E=" + t.getLocalizedMessage());
				t.printStackTrace();
			}
			else
			{
				onError("网络异常，请重试！E=null");
			}
		}

		public abstract void onResponse(@NonNull T tResponse);

		public abstract void onError(@NonNull String message);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	public static class UserAgentInterceptor implements Interceptor
	{

		/**
		 * Captured once when the client is built, so every request from that client sends the same
		 * escaped user agent.
		 */
		private final String userAgent;

		public UserAgentInterceptor(String userAgent)
		{
			this.userAgent = userAgent;
		}

		@Override
		public Response intercept(Chain chain) throws IOException
		{
			Request originalRequest = chain.request();
			// Removing the header first and then setting it leaves exactly one User-Agent value on
			// the outgoing request.
			Request requestWithUserAgent = originalRequest.newBuilder()
					.removeHeader("User-Agent")
					.header("User-Agent", userAgent)
					.build();
			return chain.proceed(requestWithUserAgent);
		}
	}

}
