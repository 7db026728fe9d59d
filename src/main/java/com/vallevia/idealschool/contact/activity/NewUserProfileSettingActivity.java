/*
 * Shows a user's profile as a list of setting rows and lets the viewer act on it. onCreate builds
 * the rows: the logged-in user gets an editable avatar and two FeedbackActivity entries, and
 * anyone else gets a phone row and a send-message footer. Each onResume calls getUserInfo, which
 * loads the IM user record and the school-side record and passes both into updateUI; when stored
 * school info exists, updateUI attaches the adapter, after the star status is fetched if the
 * profile belongs to someone else. Switch changes reach onSwitchChange, which sends an add or
 * delete star request based on the row's stored flag. A picked avatar returns through
 * onActivityResult to an upload that a progress dialog and a 30-second timeout guard; onUpdateDone
 * clears both and reloads the profile.
 */
package com.vallevia.idealschool.contact.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.vallevia.idealschool.G;
import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.contact.helper.UserUpdateHelper;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.data.models.UsersItem;
import com.vallevia.idealschool.my.activity.FeedbackActivity;
import com.vallevia.idealschool.my.adapter.ProfileAdapter;
import com.vallevia.idealschool.my.adapter.MySettingsAdapter;
import com.vallevia.idealschool.my.model.SettingTemplate;
import com.vallevia.idealschool.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's switch listener so switch changes in the rows come back to
 * onSwitchChange.
 */
public class NewUserProfileSettingActivity extends UI implements  MySettingsAdapter.SwitchChangeListener{

    public static final String KEY_IS_CLASS_USER = "KEY_IS_CLASS_USER";
    private String account;
    private boolean isSelf;
    private NimUserInfo userInfo;
    /**
     * Request code matched in onActivityResult to send the picked image to updateAvatar.
     */
    private static final int PICK_AVATAR_REQUEST = 14;
    /**
     * Row ids compared in onListItemClick; only TAG_HEAD, TAG_WRITEOFF and TAG_UPDATEINFO start an
     * action there, and the rest only display data.
     */
    private static final int TAG_HEAD = 1;
    private static final int TAG_NAME = 2;
    private static final int TAG_SEX = 3;
    private static final int TAG_SCHOOL = 4;
    private static final int TAG_DEPT = 5;
    private static final int TAG_PHONE = 6;
    private static final int TAG_WRITEOFF =7;
    private static final int TAG_UPDATEINFO =8;

    /**
     * Opens the profile for the given account; SINGLE_TOP reuses the activity if it is already on
     * top instead of stacking another copy.
     */
    public static void start(Context context, String account) {
        Intent intent = new Intent();
        intent.setClass(context, NewUserProfileSettingActivity.class);
        intent.putExtra("account", account);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Same launch as start, plus KEY_IS_CLASS_USER set to true in the extras.
     */
    public static void startForClassUser(Context context, String account) {
        Intent intent = new Intent();
        intent.setClass(context, NewUserProfileSettingActivity.class);
        intent.putExtra("account", account);
        intent.putExtra(KEY_IS_CLASS_USER,true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    /**
     * Rows kept as fields so the async callbacks can fill in titles and details after the list is
     * built; st_phone is created only when viewing another user.
     */
    SettingTemplate st_head;
    SettingTemplate st_name;
    SettingTemplate st_school;
    SettingTemplate  st_dept;
    SettingTemplate st_phone;
    /**
     * Backing list shared with ProfileAdapter; list click positions index straight into it.
     */
    private List<SettingTemplate> items = new ArrayList<>();
    ListView listView;
    ProfileAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_profile_setting);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = "个人信息";
        options.isNeedNavigate = true;
        setToolBar(R.id.toolbar, options);
        account = getIntent().getStringExtra("account");

        // The viewed account decides the whole layout; a null account makes this false, and the
        // screen is built as for another user.
        isSelf = NimUIKit.getAccount().equals(account);

        items.clear();

        if (isSelf) {
            st_head = new SettingTemplate(TAG_HEAD, 8);
            st_head.setDetail2("修改头像");
        } else {
            st_head = new SettingTemplate(TAG_HEAD, 3);
        }
        items.add(st_head);


        items.add(SettingTemplate.add10dpLine());

        st_name = new SettingTemplate(TAG_NAME, 7);
        st_name.setTitle("姓名");
        items.add(st_name);
        items.add(SettingTemplate.addLine());
        st_school = new SettingTemplate(TAG_SCHOOL, 7);
        st_school.setTitle("所在学校");
        items.add(st_school);
        items.add(SettingTemplate.addLine());
        st_dept = new SettingTemplate(TAG_DEPT, 7);
        st_dept.setTitle("所在部门");
        items.add(st_dept);


        // The phone row is added only for other users, which is why every later st_phone access is
        // guarded by !isSelf.
        if (isSelf) {
            items.add(SettingTemplate.addLine());
        }else {
            items.add(SettingTemplate.add10dpLine());
            st_phone = new SettingTemplate(TAG_PHONE, 12);
            st_phone.setTitle("手机号码");
            items.add(st_phone);
        }




        listView = (ListView) findViewById(R.id.settings_listview);

        // Other users get a footer button that opens a one-to-one chat with the viewed account;
        // the footer is not part of items.
        if (!isSelf) {
            View footerView = LayoutInflater.from(this).inflate(R.layout.settings_logout_footer, null);
            listView.addFooterView(footerView);

            Button messageBtn = footerView.findViewById(R.id.settings_button_logout);
            messageBtn.setText("发消息");
            messageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionHelper.startP2PSession(NewUserProfileSettingActivity.this, account);
                }
            });

        }else {
            // The logged-in user gets two extra rows that both open FeedbackActivity;
            // onListItemClick tells them apart by id.
            items.add(SettingTemplate.add10dpLine());
            items.add(new SettingTemplate(TAG_WRITEOFF, "注销用户", 13));
            items.add(SettingTemplate.addLine());
            items.add(new SettingTemplate(TAG_UPDATEINFO, "更改用户信息", 13));
        }

        // The adapter is created here but attached to the list later, in updateUI or
        // updateStarContacts, once profile data has arrived.
        adapter = new ProfileAdapter(this, this, items, R.layout.setting_my_item_base,isSelf);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes items, which also holds separator rows; rows whose id matches
                // no case do nothing in onListItemClick.
                SettingTemplate item = items.get(position);
                onListItemClick(item);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so data reloads whenever the screen returns from another
        // activity, such as the image picker or FeedbackActivity.
        getUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getHandler().removeCallbacks(outimeTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for the avatar request is handled; the picker returns the cropped
        // image path in the file_path extra.
        if (resultCode == RESULT_OK && requestCode == PICK_AVATAR_REQUEST) {
            updateAvatar(data.getStringExtra("file_path"));
        }
    }


    @Override
    public void onSwitchChange(final SettingTemplate item, boolean isChecked) {
        // With no network, the switch is set to the opposite of its new value, which is its
        // previous state, and no request is sent.
        if (!NetworkUtil.isNetAvailable(this)) {
            Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            item.setChecked(!isChecked);
            return;
        }
        // With a network connection the row goes to updateSetStarContacts.
        updateSetStarContacts(item);
    }

    private void updateSetStarContacts(final SettingTemplate item) {

        // The flag is read as the current starred state: false sends an add request and true sends
        // a delete. It is flipped only in a successful response, so a failed call leaves it
        // unchanged.
        boolean checked =  item.getChekced();

        String myAccid=IdealSchoolCache.getNIMAccount();
        List<String> starUids=new ArrayList<>();
        // The request carries a one-element list holding just the viewed account.
        starUids.add(account);
        // With no logged-in account this returns without touching the switch, so it keeps whatever
        // state the adapter gave it.
        if(TextUtils.isEmpty(myAccid)){
            return;
        }
        if(checked==false){
           //设置为重要联系人
            G.API.RequestAddStarContacts(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response == null || !response.isSuccessful()) {
                        Toast.makeText(NewUserProfileSettingActivity.this,"设置重要联系人失败",Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(NewUserProfileSettingActivity.this, "设置重要联系人成功", Toast.LENGTH_SHORT).show();
                        List<String> addedAccounts=new ArrayList<>();
                        addedAccounts.add(account);
                        // Contact-change listeners get the account as added or updated; the delete
                        // branch mirrors this with notifyDelete.
                        NimUIKit.getContactChangedObservable().notifyAddedOrUpdated(addedAccounts);
                        item.setChecked(true);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(NewUserProfileSettingActivity.this,"设置重要联系人失败",Toast.LENGTH_SHORT).show();
                }
            },G.API.URL_API_BASE,myAccid,starUids);

        }else {
             //取消设置重要联系人
            G.API.RequestDelStarContacts(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response == null || !response.isSuccessful()) {
                        Toast.makeText(NewUserProfileSettingActivity.this,"取消重要联系人失败",Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(NewUserProfileSettingActivity.this, "取消重要联系人成功", Toast.LENGTH_SHORT).show();
                        List<String> removedAccounts=new ArrayList<>();
                        removedAccounts.add(account);
                        NimUIKit.getContactChangedObservable().notifyDelete(removedAccounts);
                        item.setChecked(false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(NewUserProfileSettingActivity.this,"取消重要联系人失败",Toast.LENGTH_SHORT).show();
                }
            },G.API.URL_API_BASE,myAccid,starUids);

        }

    }



    private void onListItemClick(SettingTemplate item) {
        if (item == null) {
            return;
        }
        Intent intent ;
        // Dispatches on the row id; a null item or an id with no case does nothing.
        switch (item.getId()) {
            case TAG_HEAD: // update avatar
                 PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
                option.titleResId = R.string.set_head_image;
                option.crop = true;
                option.multiSelect = false;
                // Crop output is fixed at 720 by 720 pixels, and the result comes back to
                // onActivityResult under PICK_AVATAR_REQUEST.
                option.cropOutputImageWidth = 720;
                option.cropOutputImageHeight = 720;
                PickImageHelper.pickImage(this, PICK_AVATAR_REQUEST, option);
                break;
            case TAG_WRITEOFF:
                 intent = new Intent();
                // The mode goes through the static FeedbackActivity.type field, not an intent
                // extra, so it must be set before startActivity: 1 for the account-closing entry,
                // 2 for the change-info entry.
                FeedbackActivity.type = 1;
                intent.setClass(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case TAG_UPDATEINFO:  //修改用户信息
                 intent = new Intent();
                FeedbackActivity.type = 2;
                intent.setClass(this, FeedbackActivity.class);
                startActivity(intent);
                break;

        }
    }
    private void getUserInfo() {
        // The cached IM record is used first; when the cache has none, it is fetched remotely and
        // updateUI runs when it arrives.
        userInfo = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (userInfo == null) {
            NimUIKit.getUserInfoProvider().getUserInfoAsync(account, new SimpleCallback<NimUserInfo>() {
                @Override
                public void onResult(boolean success, NimUserInfo result, int code) {
                    if (success) {
                        userInfo = result;
                        updateUI();
                    } else {
                        Toast.makeText(NewUserProfileSettingActivity.this, "getUserInfoFromRemote failed:" + code, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // The school-side profile is requested on every call, whether or not the IM user info was
        // cached. Without it the IM user info is still shown.
        if (!TextUtils.isEmpty(account)) {
            String uids[]={account};
        G.API.RequestUsers(new Callback<List<UsersItem>>() {
            @Override
            public void onResponse(Call<List<UsersItem>> call, Response<List<UsersItem>> response) {
                // Every outcome except a non-empty body falls back to updateUI so the IM-based
                // fields still get filled; a non-empty body goes through updateDsInfo, which calls
                // updateUI itself.
                if(response==null||!response.isSuccessful()){
                    updateUI();
                    return;
                }else {
                    if(response.body()!=null&&response.body().size()>0){
                        updateDsInfo(response.body());
                    }else {
                        updateUI();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<UsersItem>> call, Throwable t) {
                updateUI();
            }
        },G.API.URL_API_BASE,uids);
        }
    }



    private void updateDsInfo(List<UsersItem> datas){
        // Network callbacks can arrive after the activity is destroyed; both updateDsInfo and
        // updateUI stop here in that case.
        if(isDestroyed()){
            return;
        }
        if(datas==null||datas.size()<1){
            return;
        }
        // Only the first record is used, since the request asked for one uid.
        UsersItem usersItem=datas.get(0);

        // The school-side mobile is set first, but updateUI below overwrites the phone detail with
        // the IM mobile whenever the IM record is loaded.
        if(!isSelf){
            st_phone.setDetail(usersItem.mobile);

        }
        // A type of "2" switches the department row to a class label and the class name; any other
        // type shows the department. If the matching name is empty, the row keeps its previous
        // title and detail.
        if(usersItem!=null&&!TextUtils.isEmpty(usersItem.type)&&usersItem.type.equals("2")){
            if(usersItem.classa!=null&&!TextUtils.isEmpty(usersItem.classa.name)){
                st_dept.setTitle("所在班级");
                st_dept.setDetail(usersItem.classa.name);
            }
        }else {
            if(usersItem.department!=null&&!TextUtils.isEmpty(usersItem.department.name)){
                st_dept.setTitle("所在部门");
                st_dept.setDetail(usersItem.department.name);
            }
        }



        updateUI();

        if (adapter != null) {
            // Refreshes the list in case the adapter is already attached from an earlier load.
            adapter.notifyDataSetChanged();
        }

    }

    private void updateUI() {
        if(isDestroyed()){
            return;
        }
// Nothing is filled in until the IM record exists; the async fetch in getUserInfo calls back here
// once it does.
if(userInfo==null){
    return;
}

        // The name appears twice: as the name row's detail and as the header title, and the header
        // also gets the account id.
        st_name.setDetail(userInfo.getName());
        st_head.setTitle(userInfo.getName());
        st_head.setAccount(userInfo.getAccount());
        if(!isSelf){
            st_phone.setDetail(userInfo.getMobile());

        }
        School school=null;
        // The school name comes from stored preferences, not from the viewed user's record, so it
        // is the same for every profile opened. The adapter is attached only inside this branch.
        if(Preferences.getDSSchoolInfo()!=null){
            school=Preferences.getDSSchoolInfo();

            if(!TextUtils.isEmpty(school.name)){
                st_school.setDetail(school.name);
                st_head.setDetail(school.name);
            }

            // myAccid is the logged-in user's accid. Star status is looked up only when the profile
            // belongs to someone else.
            String myAccid=Preferences.getDSUserInfo().accid;

            // For another user the adapter is attached only after the star list arrives, in
            // updateStarContacts, so the header flag is set before the rows are drawn.
            if(!TextUtils.equals(myAccid, userInfo.getAccount())){

                G.API.RequestStarContacts(new Callback<List<UsersItem>>() {
                    @Override
                    public void onResponse(Call<List<UsersItem>> call, Response<List<UsersItem>> response) {
                        if(response==null||!response.isSuccessful()){
                            return;
                        }else {
                            if(response.body()!=null){
                                updateStarContacts(response.body());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<UsersItem>> call, Throwable t) {

                    }
                },G.API.URL_API_BASE,myAccid);

            }else {
                // Own profile: there is no star status to load, so the list is attached at once.
                listView.setAdapter(adapter);
            }
        }








    }

    private void updateStarContacts(List<UsersItem> datas){

        boolean isStarContact=false;
        // Scans the logged-in user's star list for the viewed account, skipping entries without an
        // accid. Example: entries "", "u1", "u2" with account "u2" skip the first, pass u1 and
        // stop at u2 with true; a null or empty list gives false.
        if(!TextUtils.isEmpty(account)&&datas!=null){

            for (UsersItem usersItem: datas){
                if(TextUtils.isEmpty(usersItem.accid)){
                    continue;
                }
                if(usersItem.accid.equals(account)){
                    isStarContact=true;
                    break;
                }
            }

        }

        // The header flag is set before the adapter is attached so the rows are drawn with it.
        st_head.setChecked(isStarContact);
        listView.setAdapter(adapter);
    }

    /**
     * Non-null only while an upload is running; cancelUpload checks it so calls after the upload
     * has finished do nothing.
     */
    private AbortableFuture<String> uploadAvatarFuture;
    /**
     * Upload timeout in milliseconds: 30000 ms gives 30 seconds before outimeTask cancels the
     * upload.
     */
    private static final int AVATAR_TIME_OUT = 30000;

    private void updateAvatar(final String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return;
        }
        final File file = new File(filepath);

        // Cancelling the dialog, including with a touch outside it, aborts the upload.
        DialogMaker.showProgressDialog(this, null, null, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelUpload(R.string.user_info_update_cancel);
            }
        }).setCanceledOnTouchOutside(true);

        // The timeout is removed in onUpdateDone and onDestroy, so it cannot abort a later upload
        // or run on a closed screen.
        getHandler().postDelayed(outimeTask, AVATAR_TIME_OUT);

        // Uploads the file through the NIM storage service as JPEG; the callback receives the
        // stored file's URL.
        uploadAvatarFuture = NIMClient.getService(NosService.class).upload(file, "image/jpeg");
        uploadAvatarFuture.setCallback(new RequestCallbackWrapper<String>() {
            @Override
            public void onResult(int code, String url, Throwable exception) {
                // Two steps: a successful upload (code 200 and a non-empty URL) is followed by
                // writing that URL to the user's AVATAR field. A failure at either step still ends
                // in onUpdateDone, so the dialog and the timeout are cleared.
                if (code == 200 && !TextUtils.isEmpty(url)) {
                    UserUpdateHelper.update(UserInfoFieldEnum.AVATAR, url, new RequestCallbackWrapper<Void>() {
                        @Override
                        public void onResult(int code, Void result, Throwable exception) {
                            if (code == 200) {
                                Toast.makeText(NewUserProfileSettingActivity.this, R.string.head_update_success, Toast.LENGTH_SHORT).show();
                                onUpdateDone();
                            } else {
                                Toast.makeText(NewUserProfileSettingActivity.this, R.string.head_update_failed, Toast.LENGTH_SHORT).show();
                                onUpdateDone();
                            }
                        }
                    });
                } else {
                    // 失败
                    Toast.makeText(NewUserProfileSettingActivity.this, R.string.user_info_update_failed, Toast.LENGTH_SHORT).show();
                    onUpdateDone();
                }
            }
        });
    }

    /**
     * @param hintId 上传中止时，Toast的提示内容。
     */
    private void cancelUpload(int hintId) {
        // Acts only while an upload is pending: it aborts it, shows the given message and then
        // cleans up through onUpdateDone.
        if (uploadAvatarFuture != null) {
            uploadAvatarFuture.abort();
            Toast.makeText(this, hintId, Toast.LENGTH_SHORT).show();
            onUpdateDone();
        }
    }

    private void onUpdateDone() {
        // Clears the future first so a late timeout or dialog cancel finds nothing to abort, then
        // reloads the profile so the new avatar shows.
        uploadAvatarFuture = null;
        getHandler().removeCallbacks(outimeTask);
        DialogMaker.dismissProgressDialog();
        getUserInfo();
    }

    /**
     * 上传超时保护，上传时间太长时取消上传
     */
    private Runnable outimeTask = new Runnable() {
        @Override
        public void run() {
            // A timeout is reported with the general update-failed message.
            cancelUpload(R.string.user_info_update_failed);
        }
    };
}
