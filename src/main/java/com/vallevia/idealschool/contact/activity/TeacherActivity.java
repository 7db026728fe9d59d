/*
 * Shows the signed-in user's teachers as a list. The list adapter gets its rows from the inner
 * provider. That provider reads the stored user's class id and fetches that class's lead and
 * subject teachers from the API. It then asks the NIM user-info provider for their profiles,
 * waiting on a latch after each async call so that provide returns a finished list. Lead teachers
 * become type-11 rows and subject teachers type-12 rows. Tapping a row opens the profile screen
 * for that account.
 */
package com.vallevia.idealschool.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevia.idealschool.G;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.contact.model.TeachLeadNode;
import com.vallevia.idealschool.contact.model.TeachNode;
import com.vallevia.idealschool.contact.model.TeachTeachNode;
import com.vallevia.idealschool.contact.viewholder.TeachLeadHolder;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.data.models.TeacherResponse;
import com.vallevia.idealschool.data.models.TeacherUser;
import com.vallevia.idealschool.data.models.UsersItem;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.core.util.ContactHelper;
import com.netease.nim.uikit.business.contact.core.viewholder.ContactHolder;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherActivity extends UI implements AdapterView.OnItemClickListener {

    public static final String TAG = "TeacherActivity";

    /**
     * Filled in onCreate from stored school info. While it stays null, back press simply leaves
     * the screen.
     */
    School school = null;
    /**
     * When non-null, back press clears it and reloads the list instead of closing the activity.
     */
    TeachNode currentTeach = null;

    /**
     * Both lists are cleared at the start of every provide call, filled by the API callback and
     * read once the latch opens, so they only hold the latest response.
     */
    ArrayList<TeachTeachNode> tea_tech_list = new ArrayList<>();
    ArrayList<TeachLeadNode> tea_lead_list = new ArrayList<>();

    public static final void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TeacherActivity.class);
        context.startActivity(intent);
    }

    private ListView lvContacts;
    private ContactDataAdapter adapter;
    private TextView tv_empty;
    private TextView text;

    TeaContactDataProvider provider = new TeaContactDataProvider();

    /**
     * provide blocks its calling thread until every request it starts has called back, then
     * returns lead rows followed by subject-teacher rows.
     */
    public class TeaContactDataProvider implements IContactDataProvider {
        @Override
        public List<AbsContactItem> provide(TextQuery query) {
            UsersItem dsUser = Preferences.getDSUserInfo();
            List<AbsContactItem> result = new ArrayList<>();
            // Without a stored class id no request is made and the adapter gets an empty list.
            if (dsUser.classa == null || dsUser.classa.id == null) {
                return result;
            }

            String classId = dsUser.classa.id;

            tea_lead_list.clear();
            tea_tech_list.clear();

            // Blocks until the teacher list request has finished
            final CountDownLatch cdl = new CountDownLatch(1);
            G.API.RequestUsersOfTeachers(new Callback<TeacherResponse>() {
                @Override
                public void onResponse(Call<TeacherResponse> call, Response<TeacherResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().lead_teachers != null) {
                            for (TeacherUser item : response.body().lead_teachers) {
                                tea_lead_list.add(new TeachLeadNode(item));
                            }
                        }
                        if (response.body().teach_teachers != null) {
                            for (TeacherUser item : response.body().teach_teachers) {
                                tea_tech_list.add(new TeachTeachNode(item));
                            }
                        }
                    }
                    cdl.countDown();
                }

                @Override
                public void onFailure(Call<TeacherResponse> call, Throwable t) {
                    cdl.countDown();
                }
            }, G.API.URL_API_BASE, classId);

            // The wait has no timeout. If interrupted, the method goes on with whatever the lists
            // hold at that moment.
            try {
                cdl.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            List<String> leadAccids = new ArrayList<String>();
            List<String> teachAccids = new ArrayList<String>();
            HashMap<String, TeacherUser> leadUsers = new HashMap<String, TeacherUser>();
            String leadAccid = "";
            // leadAccid keeps the account of the last lead node only. With leads A and B it ends
            // as B, so only B is held back from the subject-teacher rows.
            for (TeachLeadNode leadNode : tea_lead_list) {
                leadAccids.add(leadNode.tItem.accid);
                leadUsers.put(leadNode.tItem.accid, leadNode.tItem);
                leadAccid = leadNode.tItem.accid;
            }
            HashMap<String, TeacherUser> teachUsers = new HashMap<String, TeacherUser>();
            // Every subject teacher's account goes into teachAccids, but only those in teachUsers
            // become rows. For example, with teachers B and C and leadAccid B, profiles for B and
            // C are fetched but only C yields a type-12 row.
            for (TeachTeachNode teachTeachNode : tea_tech_list) {
                teachAccids.add(teachTeachNode.tItem.accid);
                // The lead teacher is not listed a second time as a subject teacher
                if (!teachTeachNode.tItem.accid.equals(leadAccid)) {
                    teachUsers.put(teachTeachNode.tItem.accid, teachTeachNode.tItem);
                }
            }

            // Shared by both callbacks. The second request starts only after the first latch
            // opens, so lead rows always come before subject-teacher rows.
            final List<AbsContactItem> items = new ArrayList<>();
            if (leadAccids.size() > 0) {
                final CountDownLatch cdlNimUserInfoList = new CountDownLatch(1);
                NimUIKit.getUserInfoProvider().getUserInfoAsync(leadAccids, new SimpleCallback<List<NimUserInfo>>() {
                    @Override
                    public void onResult(boolean success, List<NimUserInfo> userInfos, int code) {
                        // A failed lookup adds no rows of that kind. Returned profiles whose
                        // account is not in leadUsers are skipped.
                        if (success) {
                            for (UserInfo userInfo : userInfos) {
                                if (leadUsers.get(userInfo.getAccount()) != null) {
                                    // Type 11 matches the TeachLeadHolder registered in onCreate
                                    // and the no-group case in GroupStrategy.
                                    items.add(new ContactItem(ContactHelper.makeContactFromUserInfo(userInfo), 11));
                                }
                            }
                        }
                        cdlNimUserInfoList.countDown();
                    }
                });
                try {
                    cdlNimUserInfoList.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (teachAccids.size() > 0) {
                final CountDownLatch cdlNimUserInfoList = new CountDownLatch(1);
                NimUIKit.getUserInfoProvider().getUserInfoAsync(teachAccids, new SimpleCallback<List<NimUserInfo>>() {
                    @Override
                    public void onResult(boolean success, List<NimUserInfo> userInfos, int code) {
                        if (success) {
                            for (UserInfo userInfo : userInfos) {
                                if (teachUsers.get(userInfo.getAccount()) != null) {
                                    // Type 12 is drawn by ContactHolder and is also left out of
                                    // any group.
                                    items.add(new ContactItem(ContactHelper.makeContactFromUserInfo(userInfo), 12));
                                }
                            }
                        }
                        cdlNimUserInfoList.countDown();
                    }
                });
                try {
                    cdlNimUserInfoList.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            result.addAll(items);

            return result;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_contacts_classes);

        if (Preferences.getDSSchoolInfo() != null)
            school = Preferences.getDSSchoolInfo();

        ToolBarOptions options = new NimToolBarOptions();
        // The same title is set again in onBackPressed when the screen returns from a selected
        // teacher.
        options.titleString = "我的老师";
        options.isNeedNavigate = true;
        setToolBar(R.id.toolbar, options);

        tv_empty = findView(R.id.tv_empty);
        tv_empty.setVisibility(View.GONE);

        lvContacts = (ListView) findViewById(R.id.group_list);

        // onNonDataItems adds no extra rows. A progress dialog that outside touches cannot dismiss
        // is shown before loading and closed once loading ends.
        adapter = new ContactDataAdapter(this, new GroupStrategy(), provider) {
            @Override
            protected List<AbsContactItem> onNonDataItems() {return null;}

            @Override
            protected void onPreReady()
            {
                DialogMaker.showProgressDialog(TeacherActivity.this, "加载中...").setCanceledOnTouchOutside(false);
            }

            @Override
            protected void onPostLoad(boolean empty, String queryText, boolean all) {
                DialogMaker.dismissProgressDialog();
            }};
        text = new TextView(this);
        text.setId(R.id.border_text);

        // These view types must stay equal to the item types the provider gives its ContactItems,
        // or rows would have no holder.
        adapter.addViewHolder(11, TeachLeadHolder.class);
        adapter.addViewHolder(12, ContactHolder.class);

        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(this);
        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state hides the soft keyboard.
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Starts the load that calls provider.provide and then fills the list.
        adapter.load(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back press returns to the teacher list only when both a school and a current teacher are
        // set. Otherwise it behaves normally.
        if (school == null) {
            super.onBackPressed();
            return;
        }
        if (currentTeach == null) {
            super.onBackPressed();
        } else {
            currentTeach = null;
            setTitle("我的老师");
            adapter.load(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row the provider builds is a ContactItem, so the cast holds. A null item at the
        // tapped position is ignored.
        AbsContactItem item = (AbsContactItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        String account = ((ContactItem) item).getContact().getContactId();
        NewUserProfileSettingActivity.startForClassUser(this, account);
    }

    private static class GroupStrategy extends ContactGroupStrategy {
        GroupStrategy() {
        }

        /**
         * Both teacher types return null, so their rows are placed under no group header. Any
         * other type falls back to the base grouping.
         */
        @Override
        public String belongs(AbsContactItem item) {
            switch (item.getItemType()) {
                case 11:
                    return null;
                case 12:
                    return null;
            }

            return super.belongs(item);
        }
    }
}
