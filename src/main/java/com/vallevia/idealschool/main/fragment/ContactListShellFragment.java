/*
 * Contacts tab shell that, on init, wires a search button and adds the UI kit's ContactsFragment
 * into R.id.contact_fragment through the hosting UI activity. The embedded fragment gets a
 * star-contact provider and a customization. The provider blocks its caller while it fetches
 * starred users from the app's API and then their user infos from NimUIKit. The customization puts
 * the FuncItem rows (team list, school or teacher, class, important contacts) at the top.
 * FuncViewHolder draws those rows and, for the verify row, shows an unread badge driven by
 * ReminderManager.
 */
package com.vallevia.idealschool.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevia.idealschool.G;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.contact.activity.NewContactsActivity;
import com.vallevia.idealschool.contact.activity.NewContactsClassesActivity;
import com.vallevia.idealschool.contact.activity.SearchContactActivity;
import com.vallevia.idealschool.contact.activity.TeacherActivity;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.data.models.UsersItem;
import com.vallevia.idealschool.main.activity.TeamListActivity;
import com.vallevia.idealschool.main.helper.SystemMessageUnreadManager;
import com.vallevia.idealschool.main.reminder.ReminderId;
import com.vallevia.idealschool.main.reminder.ReminderItem;
import com.vallevia.idealschool.main.reminder.ReminderManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.contact.ContactsCustomization;
import com.netease.nim.uikit.business.contact.ContactsFragment;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.core.util.ContactHelper;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 联系人列表界面
 */
public class ContactListShellFragment extends MainTabFragment {
    public static final String TAG = ContactListShellFragment.class.getSimpleName();
    private ContactsFragment fragment;

    public ContactListShellFragment() {
        // Sets container id 1 through MainTabFragment; the app list shells set 2 and 3.
        setContainerId(1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Calls onCurrent as soon as the activity exists, so its current-tab handling runs at
        // creation even before the pager selects this tab.
        onCurrent();
    }

    @Override
    public void onCurrent() {
        Log.d(TAG, "onCurrent");
        super.onCurrent();
    }

    @Override
    public void onLeave() {
        Log.d(TAG, "onLeave");
        super.onLeave();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    Button btnSearch = null;

    @Override
    protected void onInit() {
        // The null check binds the click listener only once, even if onInit runs again. The
        // contacts fragment below is still added on every call.
        if (btnSearch == null) {
            btnSearch = (Button) findView(R.id.btn_search);
            btnSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SearchContactActivity.start(ContactListShellFragment.this.getActivity());
                }
            });
        }
        addContactFragment();
    }

    private void addContactFragment() {
        fragment = new ContactsFragment();
        fragment.setContainerId(R.id.contact_fragment);
        RelativeLayout searchBar = (RelativeLayout) getActivity().findViewById(R.id.search_bar);
        // Users whose DS type is "2" get no search bar, and any other type shows it. This reads
        // getDSUserInfo().type, while FuncItem.provide reads getUserType().
        if (Preferences.getDSUserInfo().type.equals("2")) {
            searchBar.setVisibility(View.GONE);
        }
        else {
            searchBar.setVisibility(View.VISIBLE);
        }
        fragment.setStarContactsProvider(starContactProvider);
        // Keeps the instance that addFragment returns, because that is the one the customization
        // and scrollToTop act on.
        fragment = (ContactsFragment) ((UI) getActivity()).addFragment(fragment);
        // The customization routes the function rows through FuncItem: FuncViewHolder draws them,
        // provide chooses them and handle opens their screens.
        fragment.setContactsCustomization(new ContactsCustomization() {

            @Override
            public Class<? extends AbsContactViewHolder<? extends AbsContactItem>> onGetFuncViewHolderClass() {
                return ContactListShellFragment.FuncItem.FuncViewHolder.class;
            }

            @Override
            public List<AbsContactItem> onGetFuncItems() {
                return FuncItem.provide();
            }

            @Override
            public void onFuncItemClick(AbsContactItem item) {
                FuncItem.handle(ContactListShellFragment.this.getActivity(), item);
            }
        });
    }

    /**
     * Tapping this tab while it is already current scrolls the contact list back to the top.
     * Before the fragment has been added, nothing happens.
     */
    @Override
    public void onCurrentTabClicked() {
        if (fragment != null)
            fragment.scrollToTop();
    }

    /**
     * Supplies the starred contacts in two blocking steps: fetch starred users from the server,
     * then resolve their accounts to NimUserInfo. The TextQuery is not read, so every call returns
     * the full starred list.
     */
    private IContactDataProvider starContactProvider = new IContactDataProvider() {
        @Override
        public List<AbsContactItem> provide(TextQuery query) {
            String account = Preferences.getNIMUserAccount();
            // With no NIM account stored, returns an empty list without making any request.
            if (TextUtils.isEmpty(account))
                return new ArrayList<AbsContactItem>();

            final List<UsersItem> dsUserList = new ArrayList<>();
            // The latch makes the calling thread wait until either callback fires. The await also
            // makes the callback thread's additions to dsUserList visible here.
            final CountDownLatch latch = new CountDownLatch(1);
            Callback<List<UsersItem>> cb = new Callback<List<UsersItem>>() {
                @Override
                public void onResponse(Call<List<UsersItem>> call, Response<List<UsersItem>> response) {
                    // A null response or body adds nothing, so the second step is skipped and the
                    // result is empty.
                    if (response != null && response.body() != null) {
                        dsUserList.addAll(response.body());
                    }
                    latch.countDown();
                }

                @Override
                public void onFailure(Call<List<UsersItem>> call, Throwable t) {
                    // Failure still releases the latch, so the wait ends with an empty list
                    // instead of blocking forever.
                    latch.countDown();
                }
            };

            // 同步等待星标联系人请求结束
            G.API.RequestStarContacts(cb, G.API.URL_API_BASE, account);
            try {
                // If the thread is interrupted, the wait ends early and the method goes on with
                // whatever the callback has added so far, possibly nothing.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            List<String> accountIds = new ArrayList<>();
            final HashMap<String, UsersItem> itemMap = new HashMap<>();
            // A duplicated accid appears twice in accountIds, while itemMap keeps only the last
            // item for it.
            for (UsersItem item : dsUserList) {
                accountIds.add(item.accid);
                itemMap.put(item.accid, item);
            }

            final List<AbsContactItem> items = new ArrayList<>();
            // With no starred users, the lookup is skipped and an empty list returns at once.
            if (accountIds.size() > 0) {
                final CountDownLatch latch2 = new CountDownLatch(1);
                NimUIKit.getUserInfoProvider().getUserInfoAsync(accountIds, new SimpleCallback<List<NimUserInfo>>() {

                    @Override
                    public void onResult(boolean success, List<NimUserInfo> userInfos, int code) {
                        // On failure no items are added; on success each returned user info
                        // becomes one contact row.
                        if (success) {
                            for (NimUserInfo u : userInfos) {
                                items.add(new ContactItem(ContactHelper.makeContactFromUserInfo(u), 1));
                            }
                        }

                        // Counted down in both cases, so the second wait ends as soon as the
                        // callback runs.
                        latch2.countDown();
                    }
                });
                try {
                    latch2.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Items are in the order of the user infos passed to the callback.
            return items;
        }
    };

    /**
     * 通讯录页面条目
     */
    public static final class FuncItem extends AbsContactItem {
        /**
         * 验证提醒
         */
        final public static FuncItem VERIFY = new FuncItem();

        /**
         * 高级群
         */
        final public static FuncItem ADVANCED_TEAM = new FuncItem();

        /**
         * 我的学校
         */
        final public static FuncItem MY_SCHOOL = new FuncItem();

        /**
         * 我的老师
         */
        final public static FuncItem MY_TEACHER = new FuncItem();

        /**
         * 我的班级
         */
        final public static FuncItem MY_CLASS = new FuncItem();
        /**
         * Each FuncItem is one shared instance, and provide, handle and FuncViewHolder tell them
         * apart by identity.
         */
        final public static FuncItem IMPORTANT_CONTACT = new FuncItem();
        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public String belongsGroup() {
            return null;
        }

        /**
         * Builds the top rows for the current user. Type "1" gets ADVANCED_TEAM, MY_SCHOOL,
         * MY_CLASS and IMPORTANT_CONTACT; any other type gets MY_TEACHER in place of MY_SCHOOL.
         * VERIFY is not listed here.
         */
        static List<AbsContactItem> provide() {
            List<AbsContactItem> items = new ArrayList<>();
            items.add(FuncItem.ADVANCED_TEAM);
            if (Preferences.getUserType().equals("1")) {
                items.add(FuncItem.MY_SCHOOL);
            }else {
                items.add(FuncItem.MY_TEACHER);
            }
            items.add(FuncItem.MY_CLASS);
            items.add(FuncItem.IMPORTANT_CONTACT);

            SelectArrayManager.getInstance().getDepartments();

            return items;
        }

        /**
         * Opens the screen for a tapped row by comparing it with the shared instances. MY_SCHOOL
         * starts from the stored school's root_dept_id.
         */
        static void handle(Context context, final AbsContactItem item) {
            if (item == FuncItem.VERIFY) {
                //验证提醒
            } else if (item == FuncItem.ADVANCED_TEAM) {
                TeamListActivity.start(context, TeamListActivity.ADVANCED_TEAM);
            } else if (item == FuncItem.MY_SCHOOL) {
                NewContactsActivity.start(context, Preferences.getDSSchoolInfo().root_dept_id);
            } else if (item == FuncItem.MY_CLASS) {
                NewContactsClassesActivity.start(context);
            } else if (item == FuncItem.MY_TEACHER) {
                TeacherActivity.start(context);
            }
        }

        /**
         * Row view for FuncItem entries. The view references found in inflate are reused on every
         * refresh of the same row.
         */
        public static final class FuncViewHolder extends AbsContactViewHolder<FuncItem> {
            private ImageView image;
            private TextView funcName;
            private TextView unreadNum;
            private TextView importantFuncName;
            @Override
            public View inflate(LayoutInflater inflater) {
                View view = inflater.inflate(R.layout.func_contacts_item, null);
                image = (ImageView) view.findViewById(R.id.img_head);
                funcName = (TextView) view.findViewById(R.id.tv_func_name);
                unreadNum = (TextView) view.findViewById(R.id.tab_new_msg_label);
                importantFuncName = (TextView) view.findViewById(R.id.tv_func_important_name);
                return view;
            }

            /**
             * A row can be recycled after showing a different item, so each refresh sets every
             * view's visibility again. IMPORTANT_CONTACT shows only its own label; every other row
             * shows the icon and the name.
             */
            @Override
            public void refresh(ContactDataAdapter adapter, int position, FuncItem item) {
                // A reused row may have shown the important contacts item.
                importantFuncName.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                funcName.setVisibility(View.VISIBLE);
                if (item == VERIFY) {
                    funcName.setText("验证提醒");
                    image.setImageResource(R.drawable.icon_verify_remind);
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    updateUnreadNum(SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount());
                    // The callback updates this holder's badge whenever the contact reminder count
                    // changes.
                    ReminderManager.getInstance().registerUnreadNumChangedCallback(new ReminderManager.UnreadNumChangedCallback() {
                        @Override
                        public void onUnreadNumChanged(ReminderItem item) {
                            // Only the contact reminder drives this badge.
                            if (item.getId() != ReminderId.CONTACT)
                                return;

                            updateUnreadNum(item.getUnread());
                        }
                    });
                } else if (item == ADVANCED_TEAM) {
                    funcName.setText("群聊列表");
                    image.setImageResource(R.drawable.ic_advanced_team);
                } else if (item == MY_SCHOOL) {
                    funcName.setText("我的校园");
                    image.setImageResource(R.drawable.ds_ic_app_msg_small);
                    // The stored school name replaces the default label when it is present;
                    // without an adapter context, the default label stays.
                    if (adapter != null && adapter.getContext() != null) {
                        // 有学校名称时用学校名称代替默认文字
                        School schoolInfo = Preferences.getDSSchoolInfo();
                        if (schoolInfo != null && !TextUtils.isEmpty(schoolInfo.name)) {
                            funcName.setText(schoolInfo.name);
                        }
                    }
                } else if (item == MY_TEACHER) {
                    funcName.setText("我的老师");
                    image.setImageResource(R.drawable.teacher_new);
                } else if (item == MY_CLASS) {
                    funcName.setText("我的班级");
                    image.setImageResource(R.drawable.ds_ic_app_msg);
                } else if (item == IMPORTANT_CONTACT) {  //重要联系人
                    importantFuncName.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    funcName.setVisibility(View.GONE);
                    importantFuncName.setText("重要联系人");
                }


                // Every row other than VERIFY hides the badge, so a recycled verify row does not
                // keep its count.
                if (item != VERIFY) {
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    unreadNum.setVisibility(View.GONE);
                }
            }

            /**
             * Shows the count only when it is positive and the row still reads as the verify row;
             * for example, 3 shows "3" and 0 hides the badge. The text check stops a reminder
             * callback from badging a row that was reused for another item.
             */
            private void updateUnreadNum(int unread) {
                if (unread > 0 && funcName.getText().toString().equals("验证提醒")) {
                    unreadNum.setVisibility(View.VISIBLE);
                    unreadNum.setText("" + unread);
                } else {
                    unreadNum.setVisibility(View.GONE);
                }
            }
        }
    }
}
