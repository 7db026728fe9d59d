/*
 * Shows one user's profile, identified by the `account` extra. Name, avatar and phone come from
 * the NIM user info, the class or department comes from `RequestUsers`, and the star-contact
 * switch reflects `RequestStarContacts` for the logged-in account. `onResume` triggers all of
 * these lookups, so the screen is refreshed each time it returns to the foreground. The switch
 * stays disabled until code first sets it through `updataStarContactFromCode`, which raises
 * `ignoreSW` so that programmatic changes never send requests. Only user toggles reach
 * `updateSetStarContacts`, which adds or removes the star on the server and flips the switch back
 * if the call fails. Class-user mode hides the star area and the chat button; the two remaining
 * buttons start a phone call or a one-to-one chat.
 */
package com.vallevia.idealschool.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.idealschool.G;
import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.data.models.UsersItem;
import com.vallevia.idealschool.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewUserProfileActivity extends UI implements View.OnClickListener {

    public static final String TAG = NewUserProfileActivity.class.getSimpleName();
    /**
     * Extra key that `startForClassUser` sets to true; `onCreate` reads it with a default of
     * false.
     */
    public static final String KEY_IS_CLASS_USER="KEY_IS_CLASS_USER";

    /**
     * 个人信息界面
     */
    private String account;
    boolean isForAppMsg = false;
    boolean isForClassUser = false;

    HeadImageView user_head_image;
    TextView tv_name;
    TextView tv_school_name;
    Switch sw_star_user;
    TextView tv_phone;
    TextView tv_dept;
    Button btn_call_phone;
    Button btn_chat_p2p;

    View rl_star_area;

    /**
     * `FLAG_ACTIVITY_SINGLE_TOP` avoids stacking a second copy when this screen is already on top.
     */
    public static void start(Context context, String account) {
        Intent intent = new Intent();
        intent.setClass(context, NewUserProfileActivity.class);
        intent.putExtra("account", account);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Same as `start`, plus the class-user flag that hides the star controls and chat button.
     */
    public static void startForClassUser(Context context, String account) {
        Intent intent = new Intent();
        intent.setClass(context, NewUserProfileActivity.class);
        intent.putExtra("account", account);
        intent.putExtra(KEY_IS_CLASS_USER,true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_profile);
        ToolBarOptions toolbarOptions = new NimToolBarOptions();
        toolbarOptions.titleId = R.string.user_profile;
        setToolBar(R.id.toolbar, toolbarOptions);
        // The account may be null if the extra is absent; the remote lookups check it with
        // `TextUtils.isEmpty` first.
        account = getIntent().getStringExtra("account");
        isForClassUser = getIntent().getBooleanExtra(KEY_IS_CLASS_USER,false);
        findViews();

        tv_dept.setText("");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every resume re-runs the remote and cached lookups, so changes made elsewhere show up on
        // return.
        updateUserInfo();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void findViews() {
        user_head_image = (HeadImageView) findView(R.id.user_head_image);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_school_name = (TextView) findViewById(R.id.tv_school_name);
        sw_star_user = (Switch) findViewById(R.id.sw_star_user);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_dept = (TextView) findViewById(R.id.tv_dept);
        btn_call_phone = (Button) findViewById(R.id.btn_call_phone);
        btn_chat_p2p = (Button) findViewById(R.id.btn_chat_p2p);
        rl_star_area = findViewById(R.id.rl_star_area);

        tv_name.setText("");
        tv_school_name.setText("");
        tv_phone.setText("");
        tv_dept.setText("");

        btn_call_phone.setOnClickListener(this);
        btn_chat_p2p.setOnClickListener(this);

        sw_star_user.setOnCheckedChangeListener(swChange);
        // Disabled until the star list (or a request result) sets it through
        // `updataStarContactFromCode`, so the user cannot toggle before the real state is known.
        sw_star_user.setEnabled(false);

        // Class users get no star switch and no chat button, only the call button.
        if(isForClassUser){
            rl_star_area.setVisibility(View.GONE);
            btn_chat_p2p.setVisibility(View.GONE);
        }
    }

    /**
     * True only while `updataStarContactFromCode` changes the switch, so the listener can tell
     * code changes from user taps.
     */
    boolean ignoreSW = false;

    /**
     * With no network the toggle is undone and nothing is sent. Otherwise only the star switch id
     * leads to a request.
     */
    CompoundButton.OnCheckedChangeListener swChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (ignoreSW) {
                return;
            }
            if (!NetworkUtil.isNetAvailable(NewUserProfileActivity.this)) {
                Toast.makeText(NewUserProfileActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                compoundButton.setChecked(!isChecked);
                return;
            }
            switch (compoundButton.getId()) {
                case R.id.sw_star_user:
                    updateSetStarContacts();
                    break;
                default:
                    break;
            }
        }
    };

    private void updateUserInfo() {
        // 巡查更新人员信息
        if (!TextUtils.isEmpty(account)) {
            // `RequestUsers` takes an array of ids; here it holds just the profile's account.
            final String[] accids = {account};
            G.API.RequestUsers(new Callback<List<UsersItem>>() {
                @Override
                public void onResponse(Call<List<UsersItem>> call, Response<List<UsersItem>> response) {
                    // Only a successful, non-empty body updates the department text; failures
                    // leave it empty.
                    if (response != null && response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                        updateDsInfo(response.body());
                    }
                }

                @Override
                public void onFailure(Call<List<UsersItem>> call, Throwable t) {
                }
            }, G.API.URL_API_BASE, accids);
        }

        // 巡查判断是否设置为标星用户

        if (!TextUtils.isEmpty(IdealSchoolCache.getNIMAccount())) {
            // This local shadows the field: here it is the logged-in account that owns the star
            // list, not the profile's account.
            String account = IdealSchoolCache.getNIMAccount();
            G.API.RequestStarContacts(new Callback<List<UsersItem>>() {
                @Override
                public void onResponse(Call<List<UsersItem>> call, Response<List<UsersItem>> response) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        updateStarContacts(response.body());
                    }
                }

                @Override
                public void onFailure(Call<List<UsersItem>> call, Throwable t) {
                }
            }, G.API.URL_API_BASE, account);
        }

        // The local has gone out of scope, so this is the profile's account again. Cached info
        // updates the view at once; otherwise an async fetch updates it whatever the outcome, and
        // `updateUserInfoView` stops early if the info is still missing.
        NimUserInfo userInfo = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (userInfo != null) {
            updateUserInfoView();
        } else {
            if (!TextUtils.isEmpty(account)) {
                NimUIKit.getUserInfoProvider().getUserInfoAsync(account, new SimpleCallback<NimUserInfo>() {
                    @Override
                    public void onResult(boolean success, NimUserInfo result, int code) {
                        updateUserInfoView();
                    }
                });
            }
        }
    }

    private void updateDsInfo(List<UsersItem> usersItems) {
        if (usersItems == null || usersItems.size() < 1) {
            return;
        }
        // Only the first returned item is used. Type "2" shows the class name, any other type
        // shows the department name, and a missing name leaves the field empty.
        UsersItem usersItem = usersItems.get(0);
        if (usersItem != null && !TextUtils.isEmpty(usersItem.type)
                && usersItem.type.equals("2")) {
            if (usersItem.classa != null
                    && !TextUtils.isEmpty(usersItem.classa.name)) {
                tv_dept.setText(usersItem.classa.name);
            }
        } else {
            if (usersItem.department != null
                    && !TextUtils.isEmpty(usersItem.department.name)) {
                tv_dept.setText(usersItem.department.name);
            }
        }

    }

    /**
     * The switch turns on only when some item's `accid` equals the profile's account; an empty
     * account or a null list turns it off.
     */
    private void updateStarContacts(List<UsersItem> usersItems) {
        boolean isContains = false;
        if (!TextUtils.isEmpty(account) && usersItems != null) {
            for (UsersItem usersItem : usersItems) {
                if (!TextUtils.isEmpty(usersItem.accid) && usersItem.accid.equals(account)) {
                    isContains = true;
                    break;
                }
            }
        }
        updataStarContactFromCode(isContains);

    }

    private void updateSetStarContacts() {
        if (ignoreSW) {
            return;
        }
        // The switch already holds the new state: checked means add a star, unchecked means remove
        // it. The request sends the logged-in account as owner and a one-item list with the
        // profile's account.
        boolean isToAdd = sw_star_user.isChecked();
        String accid = IdealSchoolCache.getNIMAccount();
        List<String> accs = new ArrayList<>();
        accs.add(account);

        // Without a logged-in account no request is sent and the switch keeps the user's new
        // position.
        if (TextUtils.isEmpty(accid)) {
            return;
        }

        if (isToAdd) {
            G.API.RequestAddStarContacts(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.isSuccessful()) {
                        Toast.makeText(NewUserProfileActivity.this, "设置重要联系人成功", Toast.LENGTH_SHORT).show();
                        List<String> ids = new ArrayList<>();
                        ids.add(account);
                        // Tells contact observers that this account was added or updated, so other
                        // lists can refresh.
                        NimUIKit.getContactChangedObservable().notifyAddedOrUpdated(ids);

                    } else {
                        Toast.makeText(NewUserProfileActivity.this, "设置重要联系人失败", Toast.LENGTH_SHORT).show();
                        // Undoes the toggle without a new request: for example, the user turns it
                        // on, the call fails, and `isChecked()` is true, so the switch is set back
                        // to false.
                        updataStarContactFromCode(!sw_star_user.isChecked());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(NewUserProfileActivity.this, "设置重要联系人失败", Toast.LENGTH_SHORT).show();
                    updataStarContactFromCode(!sw_star_user.isChecked());
                }
            }, G.API.URL_API_BASE, accid, accs);
        } else {
            G.API.RequestDelStarContacts(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.isSuccessful()) {
                        Toast.makeText(NewUserProfileActivity.this, "取消重要联系人成功", Toast.LENGTH_SHORT).show();
                        List<String> ids = new ArrayList<>();
                        ids.add(account);
                        // Tells contact observers that this account was removed from the star
                        // list.
                        NimUIKit.getContactChangedObservable().notifyDelete(ids);
                    } else {
                        Toast.makeText(NewUserProfileActivity.this, "取消重要联系人失败", Toast.LENGTH_SHORT).show();
                        updataStarContactFromCode(!sw_star_user.isChecked());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(NewUserProfileActivity.this, "取消重要联系人失败", Toast.LENGTH_SHORT).show();
                    updataStarContactFromCode(!sw_star_user.isChecked());
                }
            }, G.API.URL_API_BASE, accid, accs);
        }
    }

    /**
     * Raising `ignoreSW` around `setChecked` makes both the listener and `updateSetStarContacts`
     * return early. This is also the only place the switch is enabled, so the first star-list
     * result unlocks it.
     */
    private void updataStarContactFromCode(boolean isChecked) {
        ignoreSW = true;
        sw_star_user.setEnabled(true);
        sw_star_user.setChecked(isChecked);
        ignoreSW = false;
    }

    // 更新用户信息view
    private void updateUserInfoView() {

        // The avatar loads even when the user info below turns out to be missing.
        user_head_image.loadBuddyAvatar(account);

        NimUserInfo userInfo = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (userInfo == null) {
            LogUtil.e(TAG, "userInfo is null when updateUserInfoView");
            return;
        }

        // Name priority: contact alias, then the name from `UserInfoHelper`, otherwise blank.
        String alias = NimUIKit.getContactProvider().getAlias(account);
        String nameFromInfo = UserInfoHelper.getUserName(account);

        if (!TextUtils.isEmpty(alias)) {
            tv_name.setText(alias);
        } else if (!TextUtils.isEmpty(nameFromInfo)) {
            tv_name.setText(nameFromInfo);
        } else {
            tv_name.setText("");
        }

        // The school name comes from stored preferences, not from the viewed user's data.
        School school = Preferences.getDSSchoolInfo();
        if (school != null && !TextUtils.isEmpty(school.name)) {
            tv_school_name.setText(school.name);
        } else {
            tv_school_name.setText("");
        }
        // The phone shown is the NIM profile's mobile field; a blank value clears the text.
        if (!TextUtils.isEmpty(userInfo.getMobile())) {
            tv_phone.setText(userInfo.getMobile());
        } else {
            tv_phone.setText("");
        }
    }


    /**************************
     * 点击回调
     *****************************/
    @Override
    public void onClick(View v) {
        // Both actions receive the account id, not the phone text shown on screen.
        if (v.getId() == R.id.btn_call_phone) {
            SessionHelper.callPhone(this, account);
        } else if (v.getId() == R.id.btn_chat_p2p) {
            SessionHelper.startP2PSession(this, account);
        }
    }
}
