/*
 * Launch screen that decides where the app goes next: the login/location flow, the main tab
 * screen, or a chat session opened from a notification or an FCM push. On the first entry in a
 * process, it shows school-branded splash art and starts a thread that waits three seconds, then
 * posts the latest network status to a weak-referenced handler. The handler keeps waiting in
 * further rounds until NimUIKit is ready, then checks the stored credentials. Later entries and
 * new intents skip the splash and go straight to onIntent. Every route ends in finish(), and
 * showMainActivity rebuilds the tab bar before it launches MainActivity.
 */
package com.vallevia.idealschool.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.vallevia.idealschool.G;
import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.common.TokenRefresh.RefreshTokenManager;
import com.vallevia.idealschool.common.util.FileUtil;
import com.vallevia.idealschool.common.util.sys.SysInfoUtil;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.data.models.UsersItem;
import com.vallevia.idealschool.login.LocationActivity;
import com.vallevia.idealschool.main.helper.MainTabHelper;
import com.vallevia.idealschool.receiver.Receiver;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class WelcomeActivity extends Activity {

    private static final String TAG = "WelcomeActivity";
    public TextView netStatus;
    public TextView gatWay;
    public TextView dns1;
    public TextView dns2;
    public TextView ip;
    public Receiver netWorkChangReceiver;
    /**
     * The handler clears this before it routes. While it is false, onNewIntent routes each new
     * intent at once.
     */
    public boolean customSplash = false;
    private LinearLayout netcheck;
    /**
     * Network status that becomes the splash message code: 0 means no status has arrived yet, 1
     * means a 200 result, and 2 means any other result.
     */
    private int netCheckOver = 0;
    private boolean isRegistered = false;
    public boolean netProblem = false;
    /**
     * Holds the activity only weakly, so queued splash messages do not keep a destroyed activity
     * alive.
     */
    private final MyHandler handler = new MyHandler(this);
    /**
     * Static, so it outlives each activity instance. It is true only until the first onResume in
     * the process, and instances created after that skip the splash.
     */
    private static boolean firstEnter = true;

    /**
     * Temporary video folder on external storage, deleted each time onCreate runs.
     */
    public static File outputDir = new File(Environment.getExternalStorageDirectory() + "/idealSchool/caches/videoTemp/");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate...");
        super.onCreate(savedInstanceState);

        // Both helpers wipe every key in the named preferences file and write one value back with
        // a synchronous commit, so only that value exists before the rest of onCreate runs, on
        // every launch.
        clearAndSetAutoLogin(this, "NIMSDK_Config_4269c8fede9f01a811deba1493ae3e9e");
        clearAndSetPreloadTime(this, "com.vallevia.idealschool_preferences");

        setContentView(R.layout.main_activity_welcome);

        // Without a stored NIM account the school info is dropped as well. The splash then falls
        // back to default branding, and canAutoLogin returns false.
        if (Preferences.getNIMUserAccount() == null) {
            Preferences.cleanSchoolInfo();
        }

        // This flag stays set until onDestroy clears it.
        IdealSchoolCache.setMainTaskLaunching(true);
        if (savedInstanceState != null) {
            setIntent(new Intent()); // 从堆栈恢复，不再重复解析之前的intent
        }
        // On the first launch in a process, firstEnter is still true here because onResume has not
        // run yet.
        if (!firstEnter) {
            onIntent();
        } else {
            showSplashView();
        }

        FileUtil.delFolder(outputDir.toString());
    }

    public static void clearAndSetAutoLogin(Context context, String prefsName) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.putBoolean("k_should_auto_login", true);
        editor.commit();
    }

    public static void clearAndSetPreloadTime(Context context, String prefsName) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.putLong("nos_preload_time", 999);
        editor.commit();
    }

    /*
    Clear data of Nim*/
    public static void clearNimData(Context context) {
        String path = "/data/data/" + context.getPackageName() + "/shared_prefs";
        File file = new File(path);
        File[] lists = file.listFiles();
        for (int i = 0; i < lists.length; i++) {
            if (lists[i].isDirectory()) {
            } else {
                String fname = lists[i].getName(); // 获取文件名
            }
        }

    }

    // 获取不带拓展名的文件名
    public static String getFileNameNoEx(String filename) {
        // Cuts at the last dot: "report.tar.gz" gives "report.tar", "README" has no dot and comes
        // back whole, and ".bashrc" gives an empty string. Null and empty input are returned
        // unchanged.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * Maps a status code to netCheckOver. 200 becomes 1; any other value, such as 503, becomes 2,
     * which later makes the handler show a network warning.
     */
    public void onNetStaticReceiver(int status) {
        if (status == 200) {
            /*顺利连接网络*/
            this.netCheckOver = 1;
        } else {
            this.netCheckOver = 2;
        }
    }

    private void showSplashView() {
        LogUtil.d(TAG, "showSplashView...");
        ImageView view_bg = (ImageView) findViewById(R.id.bg);
        ImageView view_s_logo = (ImageView) findViewById(R.id.s_logo);
        TextView view_s_name = (TextView) findViewById(R.id.s_name);

        Picasso picasso = new Picasso.Builder(this).build();

        // A remote image is used only when its URL contains "http". A null or relative value such
        // as "img/a.png" falls back to the bundled drawable.
        if (Preferences.getDSSchoolInfo() != null) {
            String bg_url = Preferences.getDSSchoolInfo().start_page;
            if (!(Preferences.getDSSchoolInfo().start_page == null) && (Preferences.getDSSchoolInfo().start_page.contains("http"))) {
                picasso.load(bg_url).into(view_bg);
            } else {
                view_bg.setImageResource(R.drawable.dbg);
            }

            String s_logo_url = Preferences.getDSSchoolInfo().logo_url;
            if (!(Preferences.getDSSchoolInfo().logo_url == null) && (Preferences.getDSSchoolInfo().logo_url.contains("http"))) {
                picasso.load(s_logo_url).into(view_s_logo);
            } else {
                view_s_logo.setImageResource(R.drawable.app_logo);
            }

            view_s_name.setText(Preferences.getDSSchoolInfo().name);
        } else {
            // With no stored school, the default app name and bundled images are shown.
            view_s_name.setText("理想校园");
            view_bg.setImageResource(R.drawable.dbg);
            view_s_logo.setImageResource(R.drawable.app_logo);
        }
        // The thread object is created with the activity and can be started only once, so later
        // waits are reposted through the handler instead.
        splashThread.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d(TAG, "onNewIntent...");
        super.onNewIntent(intent);

        setIntent(intent);
        // This class never sets customSplash to true, so here a new intent is routed immediately.
        if (!customSplash) {
            onIntent();
        }
    }

    Thread splashThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // An interrupt from onDestroy ends the sleep with an exception that is swallowed, so
            // no message is posted.
            try {
                // netCheckOver is read only after the three-second sleep, so a status that arrives
                // during the sleep is included. If none arrived, 0 is sent.
                Thread.sleep(3000);
                Message msg = new Message();
                msg.what = netCheckOver;
                handler.sendMessage(msg);
            } catch (Exception e) {
            }
        }
    });

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "onResume...");
        super.onResume();

        // Flipped once per process, because the field is static.
        if (firstEnter) {
            firstEnter = false;
        }
    }


    @Override
    public void finish() {
        LogUtil.d(TAG, "finish...");
        super.finish();
        // Runs after super.finish() to suppress the closing animation on every finish path.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy...");
        super.onDestroy();

        if (isRegistered) {
            unregisterReceiver(netWorkChangReceiver);
        }
        // A splash left early must not route later.
        splashThread.interrupt();
        // Also drops delayed retries already reposted by MyHandler, which interrupting the thread
        // does not reach.
        handler.removeCallbacksAndMessages(null);
        IdealSchoolCache.setMainTaskLaunching(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.d(TAG, "onSaveInstanceState...");
        super.onSaveInstanceState(outState);
        // The bundle is emptied so no saved state is restored. onCreate still receives a non-null
        // bundle and replaces the stale intent.
        outState.clear();
    }

    public void onIntent() {
        LogUtil.d(TAG, "onIntent...");
        // No cached NIM account counts as not logged in: the login flow may start, and this screen
        // always finishes.
        if (TextUtils.isEmpty(IdealSchoolCache.getNIMAccount())) {
            // 判断当前app是否正在运行
            if (!SysInfoUtil.stackResumed(this)) {
                LocationActivity.start(this);
            }
            finish();
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                // A notification tap returns right after parsing, because parseNotifyIntent
                // already opens the main screen.
                if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                    // 点击通知条跳转
                    parseNotifyIntent(intent);
                    return;
                } else if (NIMClient.getService(MixPushService.class).isFCMIntent(intent)) {
                    // 点击FCM跳转
                    String payload = NIMClient.getService(MixPushService.class).parseFCMPayload(intent);
                    parseFCMNotifyIntent(payload);
                }
            }

            // Routing continues when this is the process's first entry or an intent is present;
            // otherwise the screen just finishes.
            if (firstEnter || intent != null) {
                UsersItem user = Preferences.getDSUserInfo();
                String userType = Preferences.getUserType();
                String account = Preferences.getNIMUserAccount();

                // Token refresh starts before either branch, including the branch that refetches
                // the user over the network.
                RefreshTokenManager.getInstance().startRefreshToken();

                // A missing user type or user record is refetched by account. reSaveUserInfo then
                // opens either the main screen or a dialog that ends the app.
                if (TextUtils.isEmpty(userType) || user == null) {
                    reSaveUserInfo(account);
                } else {
                    // 已经登录过，直接显示主界面
                    showMainActivity();
                }
            } else {
                finish();
            }
        }

    }

    private boolean canAutoLogin() {
        LogUtil.d(TAG, "canAutoLogin...");

        // Auto-login needs all six stored values: the school info plus a non-empty login name,
        // password hash, user id, NIM account and NIM token. If any one is missing, the handler
        // sends the user to the login flow.
        School school = Preferences.getDSSchoolInfo();
        String loginName = Preferences.getDSUserLoginName();
        String loginPasswordHash = Preferences.getDSUserLoginPasswordHash();
        String userId = Preferences.getDSUserID();
        String nimAccount = Preferences.getNIMUserAccount();
        String nimToken = Preferences.getNIMUserToken();

        return (school != null && !TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPasswordHash) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(nimAccount) && !TextUtils.isEmpty(nimToken));
    }

    private static class MyHandler extends Handler {

        private final WeakReference<WelcomeActivity> mActivity;

        public MyHandler(WelcomeActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is null once the activity has been collected, and the message is then
            // dropped.
            WelcomeActivity theActivity = mActivity.get();
            if (theActivity != null) {
                if (!NimUIKit.isInitComplete()) {
                    LogUtil.i(TAG, "wait for uikit cache!");
                    // 再等待一轮，线程不能重复启动
                    sendEmptyMessageDelayed(theActivity.netCheckOver, 3000);
                    return;
                }

                theActivity.customSplash = false;
                // Codes 0 and 1 pass silently. Code 2, from any non-200 status, shows the
                // unstable-network toast, and routing continues anyway.
                switch (msg.what) {
                    case 1:
                        break;
                    case 0:
                        break;
                    default:
                        Toast.makeText(theActivity, "网络不稳定", Toast.LENGTH_LONG).show();
                }

                // Even with stored credentials, onIntent still checks the cached NIM account and
                // may route to login.
                if (theActivity.canAutoLogin()) {
                    // 登录过，直接进入
                    theActivity.onIntent();
                } else {
                    // 否则，显示登陆界面
                    LocationActivity.start(theActivity);
                    theActivity.finish();
                }
            }
        }

    }

    private void reSaveUserInfo(String account) {
        // The account is sent as the only request parameter against the base API URL.
        String[] params = new String[]{account};
        G.API.RequestUsers(new retrofit2.Callback<List<UsersItem>>() {
            @Override
            public void onResponse(Call<List<UsersItem>> call, Response<List<UsersItem>> response) {
                // Only the first user in the list is saved. An unsuccessful or empty response
                // shows the same error as a failed request.
                if (response != null && response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                    List<UsersItem> usersItems = response.body();

                    if (usersItems == null || usersItems.size() < 1) {
                        return;
                    }

                    UsersItem user = usersItems.get(0);
                    // The user type is saved separately so showMainActivity can read it when it
                    // configures the tabs.
                    Preferences.saveUserType(user.type);
                    Preferences.saveDSUserInfo(user);

                    showMainActivity();
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<UsersItem>> call, Throwable t) {
                new AlertDialog.Builder(WelcomeActivity.this).setTitle("错误提示")
                        .setMessage("获取用户信息错误，请退出重试")
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the dialog ends the whole process, not just this
                                // activity.
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        }).show();
            }
        }, G.API.URL_API_BASE, params);
    }

    private void parseNotifyIntent(Intent intent) {
        LogUtil.d(TAG, "parseNotifyIntent...");
        ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        // A single message is passed on so the main screen can open that session. A null, empty or
        // longer list opens the main screen with no target.
        if (messages != null && messages.size() == 1) {
            showMainActivity(new Intent()
                    .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages.get(0)));
        } else {
            showMainActivity(null);
        }
    }

    private void parseFCMNotifyIntent(String payload) {
        LogUtil.d(TAG, "parseFCMNotifyIntent...");

        // The payload is parsed as a flat JSON object. Both sessionID and sessionType must be
        // present to target a session.
        Map<String, String> payloadMap = JSON.parseObject(payload, Map.class);
        String sessionId = payloadMap.get("sessionID");
        String sessionType = payloadMap.get("sessionType");

        if (sessionId != null && sessionType != null) {
            // sessionType must be a decimal integer string, because Integer.valueOf throws
            // otherwise. The empty message, with time 0, only carries the session id and type to
            // MainActivity under the same extra key that parseNotifyIntent uses.
            IMMessage msg = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(Integer.valueOf(sessionType)), 0);
            showMainActivity(
                    new Intent()
                            .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", msg));
        } else {
            showMainActivity(null);
        }
    }

    private void parseNormalIntent(Intent intent) {
        LogUtil.d(TAG, "parseNormalIntent...");
        // Passes the intent through unchanged as the main screen's launch intent.
        showMainActivity(intent);
    }

    private void showMainActivity() {
        LogUtil.d(TAG, "showMainActivity...");
        showMainActivity(null);
    }

    /**
     * Stored school info must be present, because its systems list is read without a null check. A
     * null intent starts MainActivity with no target session.
     */
    private void showMainActivity(Intent intent) {
        LogUtil.d(TAG, "showMainActivity...");
        MainTabHelper.getInstance().clear();
        // Cleared first so the bar reflects only the current user type (repaired by now) and school systems.
        MainTabHelper.getInstance().configTabBar(Preferences.getUserType(), Preferences.getDSSchoolInfo().systems);
        MainActivity.start(this, intent);
        finish();
    }
}
