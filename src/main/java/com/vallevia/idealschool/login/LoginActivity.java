/*
 * Signs a user in to a chosen school, which the user picks or which arrives serialized in the
 * launch intent. A chain of asynchronous callbacks carries each attempt in order: the school login
 * request, an optional privacy-consent request, an optional face-data download, the NIM login,
 * saving the results and fetching the user profile, then opening MainActivity. All stages read the
 * shared field selectedSchool, and most failing stages end by calling onLoginDone to cancel
 * pending work and close the progress dialog. Separately, the screen activates the face engine in
 * the background, opens an environment sheet after five taps on the version label, and offers a
 * demo-account login for one school id.
 */
package com.vallevia.idealschool.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.arcfacedemo.activity.RegisterAndRecognizeActivity;
import com.arcsoft.face.ActiveFileInfo;
import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.enums.RuntimeABI;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vallevia.idealschool.G;
import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.common.CommomDialog;
import com.vallevia.idealschool.common.PrivacyDialog;
import com.vallevia.idealschool.common.TokenRefresh.RefreshTokenManager;
import com.vallevia.idealschool.common.util.ActionSheet;
import com.vallevia.idealschool.common.util.FastBlur;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.config.preference.UserPreferences;
import com.vallevia.idealschool.data.UrlConfig;
import com.vallevia.idealschool.data.api.LoginResponse;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.data.models.UserSystem;
import com.vallevia.idealschool.data.models.UsersItem;
import com.vallevia.idealschool.main.activity.MainActivity;
import com.vallevia.idealschool.main.helper.MainTabHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The key listener is attached to the password field, but onKey returns false, so keys still get
 * the field's normal handling.
 */
public class LoginActivity extends UI implements View.OnKeyListener {

    private static final String TAG = "LoginActivity";

    /**
     * Intent extra key for the boolean that start() writes and onParseIntent reads to decide
     * whether to show the kicked-out notice.
     */
    private static final String KICK_OUT = "KICK_OUT";
    private static final String EXITACTION = "action2exit";

    /**
     * Request code passed by selectSchool; onActivityResult checks it first and ignores any other
     * result.
     */
    private static final int REQ_SELECT_SCHOOL = 4;

    private Button btnLogin = null;
    private Button btnSelectSchool = null;
    /**
     * Current school. It is null until the launch intent, the picker result or the demo request
     * supplies it, and login refuses to continue while it is null. Later stages read its id,
     * gateways, face-recognition level, logo, page and systems.
     */
    public School selectedSchool;
    private HeadImageView schoolLogoImageView;
    private TextView welcomeText;

    private CommomDialog mProgressDialog;
    private AppCompatEditText loginAccountEdit;
    private AppCompatEditText loginPasswordEdit;

    /**
     * Future of the NIM login once loginNIM has started it; the progress dialog's cancel listener
     * aborts it, and onLoginDone clears it.
     */
    private AbortableFuture<LoginInfo> mNIMLoginRequest;
    /**
     * The school login call, kept so that onLoginDone can cancel and forget it.
     */
    private Call<LoginResponse> mLoginRequest = null;


    /**
     * Blurred screenshot handed to the school picker as a parcelable extra.
     */
    private Bitmap mBitmap;

    /**
     * Because the field is static, the tap count toward the environment sheet survives recreation
     * of the activity; it goes back to zero on the fifth tap.
     */
    private static int versionTapCount = 0;

    private Button testUserLoginButton;


    /**
     * Both input fields share this watcher, so an edit in either one re-evaluates the login
     * button.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // This also fires from setText in onCreate before the password field is assigned, which is
        // why both fields are null-checked here.
        @Override
        public void afterTextChanged(Editable s) {
            // 输入框及其内容都不为null时才更新登录按钮状态
            if (null != loginAccountEdit && null != loginAccountEdit.getText() && null != loginPasswordEdit && null != loginPasswordEdit.getText()) {
                // Uses the same limits as login: at least one account character and four password
                // characters. For example, account "a" with password "123" stays disabled until a
                // fourth password character is typed.
                boolean isEnabled = (loginAccountEdit.getText().length() >= 1 && loginPasswordEdit.getText().length() >= 4);
                btnLogin.setEnabled(isEnabled);
                if (isEnabled) {
                    btnLogin.setBackground(getResources().getDrawable(R.drawable.coner_button_blue));

                    btnLogin.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btnLogin.setBackground(getResources().getDrawable(R.drawable.coner_button_disable));
                    btnLogin.setTextColor(getResources().getColor(R.color.grayAlpha85));
                }

            }
        }
    };

    /**
     * Launches with no kick-out notice and no school.
     */
    public static void start(Context context) {
        start(context, false);
    }

    /**
     * Launches without the kick-out notice but with a preselected school.
     */
    public static void start(Context context, School school) {
        start(context, false, school);
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses a LoginActivity already on the back stack and
     * finishes the activities above it, instead of stacking a new copy.
     */
    public static void start(Context context, boolean kickOut) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KICK_OUT, kickOut);
        context.startActivity(intent);
    }

    /**
     * The school travels as a Gson JSON string under "selectedSchool", which onCreate parses back.
     */
    public static void start(Context context, boolean kickOut, School school) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KICK_OUT, kickOut);
        intent.putExtra("selectedSchool", new Gson().toJson(school));

        context.startActivity(intent);
    }

    /**
     * Network-status hook required by the base class; this screen takes no action on it.
     */
    @Override
    public void onNetStaticReceiver(int status) {

    }

    /**
     * Builds the screen, restores the school and account, and wires the buttons. It starts a login
     * at once when the intent carries both credentials, and ends by refreshing school visuals and
     * starting face-engine activation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 界面布局
        setContentView(R.layout.login_activity);

        welcomeText = findViewById(R.id.welcome_text);

        // 获取启动参数
        Intent intent = getIntent();
        String schooljson = intent.getStringExtra("selectedSchool");
        // The username and password extras trigger an automatic login further down, but only when
        // both are present.
        String dsLoginName = intent.getStringExtra("username");
        String dsPasswdHash = intent.getStringExtra("password");
        // Gson returns null for a null string, so a launch without the extra leaves selectedSchool
        // null and the school-dependent setup below is skipped.
        selectedSchool = new Gson().fromJson(schooljson, School.class);

        onParseIntent();

        // With a school present, the background is first loaded from the stored school info's page
        // URL, and only if that URL contains "http". refreshSchoolInfo at the end may replace it
        // with the current school's page.
        if (null != selectedSchool) {
            ImageView imgv = (ImageView) findViewById(R.id.s_bg);
            Picasso picasso = new Picasso.Builder(this).build();
            if (null != Preferences.getDSSchoolInfo()) {
                String url = Preferences.getDSSchoolInfo().school_page;
                if (null != Preferences.getDSSchoolInfo().school_page && Preferences.getDSSchoolInfo().school_page.contains("http")) {
                    picasso.load(url).into(imgv);
                }
            }
        }

        // 登陆按钮
        btnLogin = (Button) findView(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login();
            }
        });

        btnSelectSchool = (Button) findViewById(R.id.select_school);
        btnSelectSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSchool();
            }
        });

        schoolLogoImageView = (HeadImageView) findViewById(R.id.head_image);

        // 账号编辑框
        loginAccountEdit = (AppCompatEditText) findView(R.id.edit_login_account);
        // Both fields are capped at 32 characters by a length filter.
        loginAccountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        loginAccountEdit.addTextChangedListener(textWatcher);

        // Prefills the last saved login name. This setText runs the watcher while the password
        // field is still unassigned.
        String account = Preferences.getDSUserLoginName();
        loginAccountEdit.setText(account);

        // 密码输入框
        loginPasswordEdit = (AppCompatEditText) findView(R.id.edit_login_password);
        loginPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        loginPasswordEdit.addTextChangedListener(textWatcher);
        loginPasswordEdit.setOnKeyListener(this);

        // The password extra goes into the field as it is, and login sends it exactly like typed
        // text.
        if (dsLoginName != null && dsPasswdHash != null) {
            loginAccountEdit.setText(dsLoginName);
            loginPasswordEdit.setText(dsPasswdHash);

            // Runs before the remaining views are wired. This works because login only shows a
            // dialog and queues an asynchronous request.
            login();
        }

        TextView versionName = findViewById(R.id.version_name);
        versionName.setText("版本 " + getVersionName());
        versionName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only every fifth tap opens the sheet: taps one to four do nothing, and tap five
                // opens it and resets the count to zero.
                versionTapCount++;
                if (versionTapCount == 5) {
                    showSheet();
                    versionTapCount = 0;
                }
            }
        });


        testUserLoginButton = (Button) findViewById(R.id.test_user_login);

        testUserLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] items = {"教师", "学生"};
                // A one-element array lets the anonymous listeners record the choice, because
                // captured locals must be effectively final.
                final int[] selectedItem = {0};                /*创建弹出框的Builder*/
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_HOLO_DARK);
                builder.setTitle("请选择账号类型");
                builder.setIcon(R.mipmap.ic_launcher);
                //注意，此处使用的是setSingleChoiceItems方法，不是setItems()空参方法
                builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    /**
                     * 两个参数：dialog--当前的弹出框对象；which--choices数组的下标
                     * */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedItem[0] = which; // 存储点击对象的下标

                    }
                });
                /*添加确定按钮*/
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Turns the zero-based choice into the request's user type: the teacher
                        // entry gives 1 and the student entry gives 2.
                        int userType = selectedItem[0]+1;
                        G.API.RequestDemonstrate(new Callback<Map<String, JsonObject>>() {
                            @Override
                            public void onResponse(Call<Map<String, JsonObject>> call, Response<Map<String, JsonObject>> response) {
                                // An unsuccessful or empty reply is dropped silently; only a
                                // transport failure shows a toast.
                                if (response.isSuccessful() && response.body() != null) {

                                    Map<String, JsonObject> datas = response.body();

                                    Gson gson = new Gson();
                                    // The demo reply replaces the selected school and supplies
                                    // credentials. These are placed in the fields and go through
                                    // the normal login path, so the watcher and the validation
                                    // still apply.
                                    selectedSchool = gson.fromJson(datas.get("school"), School.class);
                                    Map<String, String> user = gson.fromJson(datas.get("user"), Map.class);
                                    String username = user.get("username");
                                    String password = user.get("password");

                                    loginAccountEdit.setText(username);
                                    loginPasswordEdit.setText(password);

                                    login();
                                }
                            }

                            @Override
                            public void onFailure(Call<Map<String, JsonObject>> call, Throwable t) {
                                Toast.makeText(LoginActivity.this, "网络请求失败!", Toast.LENGTH_LONG).show();
                            }
                        }, userType);
                    }


                });
                builder.create().show(); //创建弹出框，并且显示
            }
        });


        // The demo button is shown only for the school with this exact id; onActivityResult
        // applies the same rule after a new pick.
        if (null != selectedSchool && selectedSchool.id.equals("yTdBtW8GSb0uUHRfCGK_yszx")){
            testUserLoginButton.setVisibility(View.VISIBLE);
        }else{
            testUserLoginButton.setVisibility(View.GONE);
        }


        // Runs even when no school is known, in which case refreshSchoolInfo leaves the views
        // unchanged.
        refreshSchoolInfo();
        activeEngine();
    }

    /**
     * Online activation blocks, so it runs on the IO scheduler, and the result is delivered on the
     * main thread. There, onNext does not use the emitted activation code; it queries the
     * active-file info and logs it only when the lookup returns MOK.
     */
    public void activeEngine() {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                RuntimeABI runtimeABI = FaceEngine.getRuntimeABI();
                Log.i(TAG2, "subscribe: getRuntimeABI() " + runtimeABI);

                // The elapsed time is logged to show how long online activation took.
                long start = System.currentTimeMillis();
                int activeCode = FaceEngine.activeOnline(LoginActivity.this, LocalAppID, LocalSDKKEY);

                Log.i(TAG2, "subscribe cost: " + (System.currentTimeMillis() - start));
                // Emits a single value and never signals completion, so onComplete is not reached.
                emitter.onNext(activeCode);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer activeCode) {
                        ActiveFileInfo activeFileInfo = new ActiveFileInfo();
                        int res = FaceEngine.getActiveFileInfo(LoginActivity.this, activeFileInfo);
                        if (res == ErrorInfo.MOK) {
                            Log.i(TAG, activeFileInfo.toString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception thrown inside subscribe arrives here on the main thread,
                        // and its message is shown as a toast.
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Kept in a field so that each sheet action can dismiss the sheet it belongs to.
     */
    private ActionSheet actionSheet;

    /**
     * Built after five version taps. Each entry passes its label string (test, development or
     * production) to UrlConfig.setAet and then dismisses the sheet; cancel only dismisses.
     */
    private void showSheet() {
        actionSheet = new ActionSheet
                .DialogBuilder(this)

                .setCancel("取消")

                .setTitleTextColor(Color.parseColor("#2F54EB"))
                .setCancelTextColor(Color.parseColor("#2F54EB"))
                .setSheetTextColor(Color.parseColor("#2F54EB"))

                .addSheet("测试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlConfig.setAet("测试");
                        actionSheet.dismiss();

                    }
                })
                .addSheet("开发", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlConfig.setAet("开发");
                        actionSheet.dismiss();

                    }
                })
                .addSheet("生产", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlConfig.setAet("生产");
                        actionSheet.dismiss();


                    }
                })
                .addCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionSheet.dismiss();

                    }
                })
                .create();
    }


    /**
     * Reads versionName from the package manager for the version label. Any lookup failure is
     * swallowed and null is returned.
     */
    public String getVersionName() {
        try {
            String packageName = getPackageName();
            // 获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            // 0表示不附加任何标志
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
            return packInfo.versionName;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean displayHomeAsUpEnabled() {
        return false;
    }

    /**
     * Handles only the school picker result. A JSON school under KEY_SELECTED_SCHOOL_ITEM replaces
     * selectedSchool, re-evaluates the demo button, and refreshes the name, logo and background.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQ_SELECT_SCHOOL) {
            return;
        }

        // Applies a result only when it is RESULT_OK, has data and carries the extra. An OK result
        // without the extra is neither applied nor logged.
        if (resultCode == RESULT_OK && data != null && data.getStringExtra("KEY_SELECTED_SCHOOL_ITEM") != null) {
            String dataString = data.getStringExtra("KEY_SELECTED_SCHOOL_ITEM");
            selectedSchool = new Gson().fromJson(dataString, School.class);
            if (selectedSchool.id.equals("yTdBtW8GSb0uUHRfCGK_yszx")){
                testUserLoginButton.setVisibility(View.VISIBLE);
            }else{
                testUserLoginButton.setVisibility(View.GONE);
            }
            refreshSchoolInfo();
        } else if (resultCode == RESULT_CANCELED) {
            Log.d(TAG, "选择取消");
        }
    }

    /**
     * Returning false leaves every key to the password field's own handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * When the kick-out flag is set, asks NIM which client type took over the session and shows a
     * one-button notice naming it.
     */
    private void onParseIntent() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra(KICK_OUT, false)) {
            int type = NIMClient.getService(AuthService.class).getKickedClientType();
            String client;
            // Codes 16, 4, 32 and 64 select the web, desktop, server and desktop labels; any other
            // value is reported as the mobile label.
            switch (type) {
                case 16:
                    client = "网页端";
                    break;
                case 4:
                    client = "电脑端";
                    break;
                case 32:
                    client = "服务端";
                    break;
                case 64:
                    client = "电脑端";
                    break;
                default:
                    client = "移动端";
                    break;
            }

            // String.format inserts the chosen client label into the kickout_content template.
            EasyAlertDialogHelper.showOneButtonDiolag(this, getString(R.string.kickout_notify), String.format(getString(R.string.kickout_content), client), getString(R.string.ok), true, null);
        }
    }

    /**
     * Captures and blurs the current screen so the picker can show it as a backdrop, then waits
     * for REQ_SELECT_SCHOOL in onActivityResult.
     */
    private void selectSchool() {
        mBitmap = applyBlur();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("bitmap", mBitmap);
        intent.putExtras(bundle);
        intent.setClass(this, SchoolSelectActivity.class);
        startActivityForResult(intent, REQ_SELECT_SCHOOL);
    }

    /**
     * Does nothing without a school. A non-empty logo_url is loaded through the head image view,
     * with the default logo as fallback. Otherwise the default logo is decoded and shown with
     * rounded corners.
     */
    private void refreshSchoolInfo() {
        if (null != selectedSchool) {
            welcomeText.setText(selectedSchool.name);

            if (null != selectedSchool.logo_url && !selectedSchool.logo_url.equals("")) {
                schoolLogoImageView.loadAvatar(selectedSchool.logo_url);
                schoolLogoImageView.loadSchoolLogo(selectedSchool.logo_url, R.drawable.default_logo);
            } else {
                // 原图
                Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.default_logo);
                // 圆角图片
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), src);

                schoolLogoImageView.setImageDrawable(roundedBitmapDrawable);

            }

            ImageView imgv = (ImageView) findViewById(R.id.s_bg);
            // An empty or missing school_page resets the background to the stock image, so a
            // previously selected school's picture does not linger.
            if (null != selectedSchool.school_page && selectedSchool.school_page.length() > 0) {
                Picasso picasso = new Picasso.Builder(this).build();
                picasso.load(selectedSchool.school_page).into(imgv);
            } else {
                imgv.setImageResource(R.drawable.bg);
            }
        }
    }

    /**
     * Wipes both the school login data and the stored NIM credentials. It is called on the failure
     * paths of the school login and of the NIM login.
     */
    private void cleanLoginInfo() {
        Preferences.cleanDSLoginInfo();
        Preferences.cleanNimInfo();
    }

    /**
     * Log tag for the face-engine activation messages.
     */
    static String TAG2 = "FACE_ACTIVE";
    /**
     * App id and SDK key passed to FaceEngine.activeOnline.
     */
    private static final String LocalAppID = "YOUR_ARCFACE_APP_ID";
    private static final String LocalSDKKEY = "YOUR_ARCFACE_SDK_KEY";
    /**
     * Starts the chain. It checks the input with the watcher's limits, requires a school, shows a
     * progress dialog and sends the school login request, whose callback continues in
     * agreeAndLogin or canLogin.
     */
    private void login() {
        if (null == loginAccountEdit || null == loginAccountEdit.getText()
                || loginAccountEdit.getText().length() < 1 || null == loginPasswordEdit
                || null == loginPasswordEdit.getText() || loginPasswordEdit.getText().length() < 4) {

            Toast.makeText(this, "请输入正确账号密码！ ", Toast.LENGTH_SHORT).show();

            return;
        }

        if (null == selectedSchool) {
            Toast.makeText(this, R.string.login_select_school, Toast.LENGTH_SHORT).show();
            return;
        }

        // The cancel listener acts only after loginNIM has stored its future. Before that,
        // mNIMLoginRequest is null and nothing is aborted here. Touching outside the dialog does
        // not dismiss it.
        DialogMaker.showProgressDialog(this, null, getString(R.string.logining), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mNIMLoginRequest != null) {
                    mNIMLoginRequest.abort();
                    onLoginDone();
                }
            }
        }).setCanceledOnTouchOutside(false);


        // 登录
        String school_id = selectedSchool.id;
        // The field texts are read once and captured as finals for every later callback, so edits
        // made while the request runs do not change what is saved.
        final String ds_login_name = loginAccountEdit.getEditableText().toString();
        final String ds_login_password_hash = loginPasswordEdit.getEditableText().toString();

        // The returned Call is kept so that onLoginDone can cancel it.
        mLoginRequest = G.API.RequestLogin(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // Success requires an HTTP success, a body and an application code of 0. Anything
                // else clears the stored login data and shows the server's message when there is
                // one.
                if (response.isSuccessful() && response.body() != null && response.body().code == 0) {
                    final LoginResponse loginResponse = response.body();

                    // AgreePrivacy 为 0 时走弹窗隐私政策---是否同意---隐私政策接口，否则直接登录
                    SharedPreferences setting = IdealSchoolCache.getContext().getSharedPreferences("setting", MODE_PRIVATE);
                    // Both flags are read from the "setting" preferences; consent is replayed
                    // without a dialog only when both are true.
                    boolean agreed = setting.getBoolean("agreed", false);
                    boolean fagreed = setting.getBoolean("fagreed", false);

                    if (loginResponse.AgreePrivacy != null && loginResponse.AgreePrivacy == 0) { // 走弹窗隐私政策---是否同意---隐私政策接口
                        if (agreed && fagreed) { // 之前同意过，就自动走一遍---隐私政策接口
                            agreeAndLogin(loginResponse, ds_login_password_hash, ds_login_name, null);
                            // fagreed is reset after one automatic replay. The next login that
                            // reports AgreePrivacy 0 will therefore show the dialog, unless
                            // fagreed is set to true again.
                            setting.edit().putBoolean("fagreed",false).apply();

                        }else{
                            //新建一个自定义dialog
                            final PrivacyDialog pDialog = new PrivacyDialog(LoginActivity.this);
                            // The dialog is not cancelable, so the flow waits on its button. It is
                            // dismissed only when the consent request succeeds.
                            pDialog.setCancelable(false);
                            pDialog.show();
                            pDialog.getDoupdata().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    agreeAndLogin(loginResponse, ds_login_password_hash, ds_login_name, pDialog);
                                }
                            });
                        }

                    } else { // 直接确定登录
                        canLogin(loginResponse, ds_login_password_hash, ds_login_name);
                    }


                } else {
                    // 用户登录失败

                    cleanLoginInfo();
                    // 显示错误信息
                    if (null != response.body() && !TextUtils.isEmpty(response.body().message)) {
                        Toast.makeText(LoginActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                    }

                    onLoginDone();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // 网络请求失败，关闭进度弹窗
                cleanLoginInfo();
                Toast.makeText(LoginActivity.this, "网络请求失败!", Toast.LENGTH_LONG).show();
                onLoginDone();
            }
        }, school_id, ds_login_name, ds_login_password_hash);
    }
    /**
     * Sends consent for the account's accid. A reply whose code is the string "200" dismisses the
     * dialog, if one was shown, and continues to canLogin. Any other reply or a failure ends the
     * attempt and leaves the dialog open for another try.
     */
    private void agreeAndLogin(final LoginResponse loginResponse, final String ds_login_password_hash, final String ds_login_name, final PrivacyDialog privacyDialog){
        G.API.RequestPrivacy(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                if (response.body() != null && "200".equals(response.body().get("code"))){
                    if (null != privacyDialog) {
                        privacyDialog.dismiss();
                    }
                    canLogin(loginResponse, ds_login_password_hash, ds_login_name);
                }else{
                    Toast.makeText(LoginActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
                    onLoginDone();
                }
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
                onLoginDone();
            }
        }, loginResponse.data.accid);
    }
    /**
     * Decides whether the face-data step runs. It runs only when the school's is_face_recognition
     * is null or below 2 and the user type is "2"; every other case goes straight to loginNIM. For
     * example, level 2 skips the step, while level 1 or 0 with type "2" fetches face data.
     */
    private void canLogin(final LoginResponse loginResponse, final String ds_login_password_hash, final String ds_login_name){
        if (null == selectedSchool.is_face_recognition || selectedSchool.is_face_recognition  < 2 )  {
            final SharedPreferences setting = IdealSchoolCache.getContext().getSharedPreferences("setting", MODE_PRIVATE);
            // When the "inner" preference is true, the LAN gateway is used here and in the
            // registration intents below.
            final boolean inner = setting.getBoolean("inner", false);
            String url = inner ? selectedSchool.api_gateway_lan + "/mobile/api/face/getfacedata" : selectedSchool.api_gateway + "/mobile/api/face/getfacedata";
            Acc acc = new Acc();
            acc.accid = loginResponse.data.accid;
            if (loginResponse.data.type.equals("2")) {
                G.API.RequestFaceData(new Callback<FaceModel>() {
                    @Override
                    public void onResponse(Call<FaceModel> call, Response<FaceModel> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            FaceModel faceReply = response.body();
                            // Code 200 carries Base64 face data. It is decoded and written to
                            // files/register/features/faceData, replacing any earlier file, before
                            // the NIM login continues.
                            if (faceReply.code == 200) {
                                try {
                                    byte[] bytes = Base64.decode(faceReply.face_data, Base64.DEFAULT);
                                    String absolutePath = getFilesDir().getAbsolutePath();
                                    File saveFileDir = new File(absolutePath + File.separator + SAVE_FEATURE_DIR);
                                    if (!saveFileDir.exists()) {
                                        saveFileDir.mkdirs();
                                    }
                                    // try-with-resources closes the stream even if the write
                                    // fails; the exception then reaches the outer catch.
                                    try (FileOutputStream fos = new FileOutputStream(saveFileDir + File.separator + "faceData")) {
                                        fos.write(bytes);
                                    }

                                    loginNIM(ds_login_name, ds_login_password_hash, loginResponse);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(LoginActivity.this, "人脸信息存储失败", Toast.LENGTH_SHORT).show();
                                    DialogMaker.dismissProgressDialog();
                                }
                            } else { // 走人脸识别失败判断 录入了face_recognition 为 1 的话
                                // With is_face_recognition exactly 1, a non-200 code blocks login.
                                // Codes 201 and 401 offer to open face registration with the accid
                                // and gateway; 202, 402 and 400 only show a notice; other codes
                                // show nothing. With null or 0, the failure is ignored and the
                                // login continues.
                                if (null != selectedSchool.is_face_recognition && selectedSchool.is_face_recognition == 1 && loginResponse.data.type.equals("2")) {

                                    if (faceReply.code == 201) {
                                        new AlertDialog.Builder(LoginActivity.this).setTitle("")
                                                .setMessage("用户信息审核失败，请重新提交审核！").setIcon(R.mipmap.ic_launcher)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int i) {
                                                        Intent ratIntent = new Intent(LoginActivity.this, RegisterAndRecognizeActivity.class);
                                                        ratIntent.putExtra("accid", loginResponse.data.accid);
                                                        if (inner) {
                                                            ratIntent.putExtra("api_gateway", selectedSchool.api_gateway_lan);
                                                        } else {
                                                            ratIntent.putExtra("api_gateway", selectedSchool.api_gateway);
                                                        }
                                                        startActivity(ratIntent);
                                                    }
                                                }).show();
                                    } else if (faceReply.code == 202) {
                                        new AlertDialog.Builder(LoginActivity.this).setTitle("")
                                                .setMessage("人脸信息审核中，请等待审核通过").setIcon(R.mipmap.ic_launcher).show();
                                    } else if (faceReply.code == 402) {
                                        new AlertDialog.Builder(LoginActivity.this).setTitle("")
                                                .setMessage("数据库错误，请联系后台管理人员！").setIcon(R.mipmap.ic_launcher).show();
                                    } else if (faceReply.code == 401) {
                                        new AlertDialog.Builder(LoginActivity.this).setTitle("")
                                                .setMessage("用户未注册人脸信息，请先注册！").setIcon(R.mipmap.ic_launcher)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int i) {
                                                        // 用户未录入，

                                                        Intent ratIntent = new Intent(LoginActivity.this, RegisterAndRecognizeActivity.class);
                                                        ratIntent.putExtra("accid", loginResponse.data.accid);
                                                        if (inner) {
                                                            ratIntent.putExtra("api_gateway", selectedSchool.api_gateway_lan);
                                                        } else {
                                                            ratIntent.putExtra("api_gateway", selectedSchool.api_gateway);
                                                        }
                                                        startActivity(ratIntent);
                                                    }
                                                }).show();

                                    } else if (faceReply.code == 400) {
                                        new AlertDialog.Builder(LoginActivity.this).setTitle("")
                                                .setMessage("用户参数错误!").setIcon(R.mipmap.ic_launcher).show();
                                    }

                                    // Ends the attempt for every non-200 code in this branch,
                                    // whether or not a notice was shown.
                                    onLoginDone();

                                }else { // 登录成功正常走下面步骤
                                    loginNIM(ds_login_name, ds_login_password_hash, loginResponse);
                                }

                            }
                        } else {
                            // An HTTP failure or empty body ends the attempt with the generic
                            // failure message.
                            Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                            onLoginDone();
                        }
                    }

                    @Override
                    public void onFailure(Call<FaceModel> call, Throwable t) {
                        Toast.makeText(LoginActivity.this, "网络请求失败!", Toast.LENGTH_LONG).show();
                        onLoginDone();
                    }
                }, url, acc);

            } else {
                loginNIM(ds_login_name, ds_login_password_hash, loginResponse);
            }
        }else{
            loginNIM(ds_login_name, ds_login_password_hash, loginResponse);
        }

    }


    /**
     * Maps the codes passed to NIM's onFailed to Chinese messages for the failure toast. An
     * unlisted code falls back to its number as text, so 123 gives "123".
     */
    public static String getErrMsgByCode(int code) {
        switch (code) {
            case 200:
                return "操作成功";
            case 201:
                return "客户端版本不对，需升级sdk";
            case 301:
                return "被封禁";
            case 302:
                return "用户名或密码错误";
            case 315:
                return "IP限制";
            case 403:
                return "非法操作或没有权限";
            case 404:
                return "对象不存在";
            case 405:
                return "参数长度过长";
            case 406:
                return "对象只读";
            case 408:
                return "客户端请求超时";
            case 413:
                return "验证失败(短信服务)";
            case 414:
                return "参数错误";
            case 415:
                return "客户端网络问题";
            case 416:
                return "频率控制";
            case 417:
                return "重复操作";
            case 418:
                return "通道不可用(短信服务)";
            case 419:
                return "数量超过上限";
            case 422:
                return "账号被禁用";
            case 431:
                return "HTTP重复请求";
            case 500:
                return "服务器内部错误";
            case 503:
                return "服务器繁忙";
            case 508:
                return "消息撤回时间超限";
            case 509:
                return "无效协议";
            case 514:
                return "服务不可用";
            case 998:
                return "解包错误";
            case 999:
                return "打包错误";
            default:
                return String.valueOf(code);
        }
    }
    /**
     * Folder, relative to the app's files directory, where the face data is written;
     * File.separator keeps the path right for the platform.
     */
    private static final String SAVE_FEATURE_DIR = "register" + File.separator + "features";
    /**
     * Logs in to NIM with the accid and token from the school login. On success it caches the
     * identity and continues to saveLoginInfo; on failure or exception it clears the stored
     * credentials and ends the attempt. The returned future is stored so the progress dialog can
     * abort it.
     */
    private void loginNIM(final String ds_login_name, final String ds_login_password_hash, final LoginResponse loginResponse){
        // NIM登录
        mNIMLoginRequest = NimUIKit.login(new LoginInfo(loginResponse.data.accid, loginResponse.data.token, "YOUR_NIM_APP_KEY"), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                LogUtil.i(TAG, "login success");

                // The in-memory cache gets the accid, login name and user id before the
                // preferences are written.
                IdealSchoolCache.setNIMAccount(loginResponse.data.accid);
                IdealSchoolCache.setDSLoginName(ds_login_name);

                IdealSchoolCache.setDSUserID(loginResponse.data.user_id);

                // 登录成功后，保存信息
                saveLoginInfo(ds_login_name, ds_login_password_hash, loginResponse.data.user_id, loginResponse.data.accid,
                        loginResponse.data.token, loginResponse.data.type,loginResponse.session_id, loginResponse.session_name, loginResponse.data.name, loginResponse.data.systems);
            }

            @Override
            public void onFailed(int code) {
                onLoginDone();
                // Wrong credentials and an unknown account share the generic failure message;
                // other codes show their mapped text.
                if (code == ResponseCode.RES_EUIDPASS || code == ResponseCode.RES_ENONEXIST) {
                    Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, "登录失败: " + getErrMsgByCode(code), Toast.LENGTH_SHORT).show();
                }
                cleanLoginInfo();

            }

            @Override
            public void onException(Throwable exception) {
                cleanLoginInfo();
                onLoginDone();
            }
        });
    }

    /**
     * Shared teardown for the ending outcomes. It forgets the NIM future, cancels and forgets the
     * school login call, and closes the progress dialog.
     */
    private void onLoginDone() {
        mNIMLoginRequest = null;
        if (mLoginRequest != null){
            mLoginRequest.cancel();
            mLoginRequest = null;
        }
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Persists the school, credentials, NIM account, user type, systems and session. It then
     * rebuilds the tab bar from the user type and the school's systems, requests the user's
     * profile by accid, and starts token refresh without waiting for that reply.
     */
    private void saveLoginInfo(String loginName, String passwordHash, String userId, final String accountName,
                               String accountToken,String accountType, String sessionId, String sessionName,String myName,ArrayList<UserSystem> systems) {

        Preferences.saveDSSchoolInfo(selectedSchool);
        Preferences.saveDSUserLoginName(loginName);
        Preferences.saveName(myName);
        Preferences.saveDSUserLoginPasswordHash(passwordHash);
        Preferences.saveDSUserID(userId);

        Preferences.saveNIMUserAccount(accountName);
        Preferences.saveNIMUserToken(accountToken);
        Preferences.saveUserType(accountType);
        Preferences.saveDSUserSystems(systems);
        Preferences.saveSessionID(sessionId);
        Preferences.saveSessionName(sessionName);

        // Existing tabs are cleared before they are configured for this account.
        MainTabHelper.getInstance().clear();
        MainTabHelper.getInstance().configTabBar(accountType,selectedSchool.systems);

        // The request takes an array of ids; only this account's accid is sent.
        final String[] ids = {accountName};
        G.API.RequestUsers(new Callback<List<UsersItem>>() {
            @Override
            public void onResponse(Call<List<UsersItem>> call, Response<List<UsersItem>> response) {
                // An empty list also counts as failure. The else branch reuses onFailure with a
                // null throwable, which leads to the same dialog.
                if (response != null && response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                    // 成功获取用户信息，刷新UI
                    updateDsInfo(response.body());
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<UsersItem>> call, Throwable t) {
                // A failed profile fetch offers one way out: confirming the dialog ends the
                // process.
                new AlertDialog.Builder(LoginActivity.this).setTitle("错误提示")
                        .setMessage("获取用户信息错误，请退出重试").setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        }).show();
            }
        }, G.API.URL_API_BASE, ids);


        // Starts right after the profile request is queued, whatever that request's outcome.
        RefreshTokenManager.getInstance().startRefreshToken();
    }


    /**
     * Last step of a login. It is skipped if the activity has been destroyed in the meantime or
     * the list is empty. It saves the first user, closes the progress dialog, applies the
     * notification settings, opens MainActivity, and finishes so that back does not return here.
     */
    private void updateDsInfo(List<UsersItem> userInfoList) {
        if (LoginActivity.this.isDestroyed()) {
            return;
        }

        if (null == userInfoList || userInfoList.size() < 1) {
            return;
        }

        UsersItem userInfo = userInfoList.get(0);

        Preferences.saveDSUserInfo(userInfo);

        onLoginDone();

        // 初始化消息提醒
        initNotificationConfig();

        Intent intent = new Intent();
        // The user's type must be numeric text for parseInt: "2" gives appTag 2.
        intent.putExtra("appTag", Integer.parseInt(userInfo.type));
        MainActivity.start(LoginActivity.this, intent);
        finish();

    }

    /**
     * 初始化消息提醒配置
     */
    private void initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        // When no status-bar config is stored yet, the app default is saved first so later reads
        // find it, and is then applied.
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = IdealSchoolCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    /**
     * Deletes the application cache directory tree through the recursive deleteFile.
     */
    public void clearWebViewCache() {
        //清理缓存目录
        deleteFile(getApplicationContext().getCacheDir().getAbsoluteFile());
    }

    /**
     * Deletes depth-first. A file is removed directly; a directory has its children removed first,
     * because it must be empty to be deleted, and is then removed itself. A missing path is only
     * logged.
     */
    public void deleteFile(File file) {
        Log.i("TAG", "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e("TAG", "delete file no exists " + file.getAbsolutePath());
        }
    }


    /**
     * Captures the window's decor view through its drawing cache, trims the navigation bar height
     * off the bottom, then downsizes and blurs the result. For example, a 1080x2340 capture with a
     * 126-pixel bar becomes 1080x2214 before blurring.
     */
    private Bitmap applyBlur() {
        // 获取屏幕图片
        View view = this.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        // 去掉导航栏高度
        Bitmap blurBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight()-getNavigationBarHeight());
        // 进行fastBlur
        bitmap = blur(blurBitmap, blurBitmap.getWidth(), blurBitmap.getHeight(), 0.0f, 0.0f);
        return bitmap;
    }

    /**
     * Draws the input at one eighth scale into a new ARGB_8888 bitmap and blurs that with radius
     * 10, so the blur works on far fewer pixels. For example, 1080x2214 yields 135x276. X and Y
     * shift the drawing origin; applyBlur passes zero for both.
     */
    @SuppressLint("NewApi")
    private Bitmap blur(Bitmap bitmap, float width, float height, float X, float Y) {
        long start = System.currentTimeMillis();
        Bitmap overlay = Bitmap.createBitmap((int) (width / 8),
                (int) (height / 8), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);

        canvas.translate(-Y / 8, -X / 8);
        canvas.scale(1 / 8f, 1 / 8f);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscaled drawing before the blur pass.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        overlay = FastBlur.doBlur(overlay, 10, true);


        return overlay;
    }

    /**
     * Looks up the platform's navigation_bar_height dimension resource and returns it in pixels
     * for the current display.
     */
    public int getNavigationBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("navigation bar>>>", "height:"+height);
        return height;

    }

}
