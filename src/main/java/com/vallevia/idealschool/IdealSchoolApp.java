/*
 * Boots the app process. MultiDex is installed in attachBaseContext, before anything else runs.
 * onCreate then stores the context, builds the shared data client, starts the NIM SDK with any
 * login saved in preferences, and installs the crash handler. UI setup runs only in the main
 * process: the update manager, the push handler, PinYin, UIKit with its custom contact selector
 * and providers, the notification toggle and the init manager. The web view cache and the
 * selection manager are set up in every process, and a list of registered activities lets
 * exitAllActivity finish them together.
 */
package com.vallevia.idealschool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.vallevia.idealschool.common.util.crash.AppCrashHandler;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.config.preference.UserPreferences;
import com.vallevia.idealschool.contact.ContactHelper;
import com.vallevia.idealschool.contact.activity.NewAllSelectActivity;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.vallevia.idealschool.data.DataClient;
import com.vallevia.idealschool.event.IdealSchoolOnlineStateContentProvider;
import com.vallevia.idealschool.location.IdealSchoolLocationProvider;
import com.vallevia.idealschool.mixpush.IdealSchoolMixPushMessageHandler;
import com.vallevia.idealschool.mixpush.IdealSchoolPushContentProvider;
import com.vallevia.idealschool.session.SessionHelper;
import com.vallevia.idealschool.update.UpdateManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.business.contact.core.query.PinYin;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.util.NIMUtil;

import java.util.ArrayList;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class IdealSchoolApp extends Application {

    public static final String TAG = IdealSchoolApp.class.getSimpleName();
    /**
     * Static handle to the application, assigned at the start of onCreate and null before that.
     */
    public static Context sContext;
    /**
     * Holds strong references to registered activities until removeActivity drops them.
     */
    private ArrayList<Activity> activityList = new ArrayList<>();

    public IdealSchoolApp() {
        Log.d(TAG, "ctor");
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.d(TAG, "attachBaseContext");
        super.attachBaseContext(base);
        // Runs here, before onCreate, so classes in secondary dex files can be loaded during the
        // rest of startup on older platform versions.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        sContext = this;

        // The cache gets its context before anything else in onCreate, so later steps and other
        // classes can read it through IdealSchoolCache.getContext.
        IdealSchoolCache.setContext(this);

        // One data client per process, kept in a static field of G for the rest of the app.
        G.API = new DataClient(this);

        // init nim
        NIMClient.init(this, getNIMLoginInfo(), NimSDKOptionConfig.getSDKOptions(this));

        // getInstance is called only for its side effect of setting up the handler, and the
        // returned instance is discarded.
        AppCrashHandler.getInstance(this);

        // 这里开始是UI相关的初始化操作
        if (NIMUtil.isMainProcess(this)) {
            // 注意：以下操作必须在主进程中进行
            // 1、UI相关初始化操作
            // 2、相关Service调用
            G.UpdateManagerInstance = UpdateManager.Builder.create(getApplicationContext()).build();

            // 注册自定义推送消息处理
            NIMPushClient.registerMixPushMessageHandler(new IdealSchoolMixPushMessageHandler());

            // PinYin is initialised and validated before initUIKit runs.
            PinYin.init(this);
            PinYin.validate();
            initUIKit();

            // 开启/关闭通知提醒，这个开关本地生效
            NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

            // This is the last step of the main-process block, after UIKit and the notification
            // toggle are configured.
            NIMInitManager.getInstance().init(true);
        }

        // Runs in every process because it sits outside the main-process check, as does the
        // selection manager below.
        WebViewCacheInterceptorInst.getInstance().init(new MyWebViewCacheInterceptor.Builder(this));

        // Create the selection manager singleton up front
        SelectArrayManager.getInstance();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        // Only calls through, since the platform does not call onTerminate on real devices.
        super.onTerminate();
    }

    /**
     * NimUIKit.init runs before the selector, location, session, contact, push content and online
     * state hooks are set on it.
     */
    private void initUIKit() {
        // 初始化
        NimUIKit.init(this, buildUIKitOptions());

        // Buddy selection uses the app's own selector; other types use the UIKit default
        NimUIKit.setContractsSelectListener(new NimUIKit.NimUIKitContractsSelectListener() {
            @Override
            public void startContactSelector(Context context, ContactSelectActivity.Option option, int requestCode) {
                if (option.type == ContactSelectActivity.ContactSelectType.BUDDY) {
                    // The shared selection singleton is reset each time a buddy selector opens, so
                    // earlier picks do not carry over.
                    SelectArrayManager.getInstance().clearUser();
                    if (option.itemDisableFilter != null) {
                        if (option.itemDisableFilter.getIds().size() > 0) {
                            // Removing the disabled ids and then adding them back keeps an id from
                            // being listed twice and moves those ids to the end. For example,
                            // defaultArr [a,b] with disabled ids [b,c] becomes [a] and then
                            // [a,b,c].
                            SelectArrayManager.getInstance().defaultArr.removeAll(option.itemDisableFilter.getIds());
                            SelectArrayManager.getInstance().defaultArr.addAll(option.itemDisableFilter.getIds());
                        }
                    }

                    NewAllSelectActivity.startActivityForResult(context, option, requestCode);
                } else {
                    // Team and other selector types keep the UIKit default screen.
                    NimUIKitImpl.startContactSelector(context, option, requestCode);
                }
            }
        });

        // 设置地理位置提供者。如果需要发送地理位置消息，该参数必须提供。如果不需要，可以忽略。
        NimUIKit.setLocationProvider(new IdealSchoolLocationProvider());

        // 会话窗口的定制初始化。
        SessionHelper.init();

        // 通讯录列表定制初始化
        ContactHelper.init();

        // 推送自定义内容需要使用，下面两个方法
        NimUIKit.setCustomPushContentProvider(new IdealSchoolPushContentProvider());

        NimUIKit.setOnlineStateContentProvider(new IdealSchoolOnlineStateContentProvider());
    }

    /**
     * Returns a LoginInfo only when all four saved values are non-empty, and fills the cache only
     * in that case. Otherwise it returns null, NIMClient.init gets null, and the cache is left as
     * it was.
     */
    private LoginInfo getNIMLoginInfo() {
        String dsuserid = Preferences.getDSUserID();
        String dsloginname = Preferences.getDSUserLoginName();
        String account = Preferences.getNIMUserAccount();
        Log.d(TAG, "nim_account=" + account);
        String token = Preferences.getNIMUserToken();

        if (!TextUtils.isEmpty(dsuserid)
                && !TextUtils.isEmpty(dsloginname)
                && !TextUtils.isEmpty(account)
                && !TextUtils.isEmpty(token)
                ) {
            IdealSchoolCache.setDSUserID(dsuserid);
            IdealSchoolCache.setDSLoginName(dsloginname);
            // The cache and NimUIKit get the lower-cased account, while the LoginInfo keeps the
            // stored case. For example, "Ab12" is cached as "ab12" but sent to the login as
            // "Ab12".
            IdealSchoolCache.setNIMAccount(account.toLowerCase());
            return new LoginInfo(account, token);
        } else {
            return null;
        }
    }

    private UIKitOptions buildUIKitOptions() {
        UIKitOptions options = new UIKitOptions();
        // UIKit keeps its cache in an "app" subfolder of the SDK's cache directory.
        options.appCacheDir = NimSDKOptionConfig.getAppCacheDir(this) + "/app";
        return options;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void exitAllActivity() {
        // Finishes each registered activity but does not empty the list, so entries leave it only
        // through removeActivity.
        for (Activity activity : activityList) {
            activity.finish();
        }
    }
}
