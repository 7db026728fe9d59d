/*
 * Lists the signed-in user's classes and, after one is tapped, the members of that class.
 * ClassesContactDataProvider fetches the class lists once, guarded by classesLoaded, and blocks on
 * a latch until the Retrofit callback answers. On every later load it either returns those cached
 * class nodes or, when currentClass is set, fetches that class's users and then their NIM user
 * infos in chunks, blocking on each answer. currentClass is the shared state: item clicks set it,
 * Back clears it, and each change is followed by adapter.load(true), whose onPostLoad sets the
 * title and empty text from the result. userType "1" selects the lead and teach lists, and any
 * other type selects mine_classes.
 */
package com.vallevia.idealschool.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevia.idealschool.G;
import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.contact.model.ClassLeadNode;
import com.vallevia.idealschool.contact.model.ClassNode;
import com.vallevia.idealschool.contact.model.ClassTeachNode;
import com.vallevia.idealschool.contact.viewholder.ClassLeadHolder;
import com.vallevia.idealschool.contact.viewholder.ClassTeachHolder;
import com.vallevia.idealschool.data.models.ClassItem;
import com.vallevia.idealschool.data.models.ClassUser;
import com.vallevia.idealschool.data.models.ClassesResponse;
import com.vallevia.idealschool.data.models.School;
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
import com.netease.nim.uikit.business.contact.core.viewholder.LabelHolder;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewContactsClassesActivity extends UI implements AdapterView.OnItemClickListener {
    /**
     * The tag is built from NewContactsActivity's simple name, so log lines from both screens
     * carry the same tag.
     */
    public static final String TAG = NewContactsActivity.class.getSimpleName();

    private ListView lvContacts;
    private TextView tv_empty;
    private ContactDataAdapter adapter;

    School school = null;
    /**
     * Overwritten from Preferences in onCreate before the first load; both the provider callback
     * and onPostLoad compare it with "1".
     */
    String userType = "1";

    /**
     * Null while the class list is shown, and set to the tapped class node to show its members;
     * the member branch runs only when its getClassItem().class_id is non-empty.
     */
    ClassNode currentClass = null;

    /**
     * Class nodes from the single class request; they are filled once and reused by every later
     * load that shows the class list.
     */
    ArrayList<ClassTeachNode> classes_tech_list = new ArrayList<>();
    ArrayList<ClassLeadNode> classes_lead_list = new ArrayList<>();

    ArrayList<ClassNode> classes_mine = new ArrayList<>();

    ClassesContactDataProvider provider = new ClassesContactDataProvider();
    /**
     * Set to the open class's name when its member request succeeds.
     */
    String className ;
    public static final void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NewContactsClassesActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_contacts_classes);

        // With no stored school, Back always leaves the screen instead of returning from a class
        // to the class list.
        if (Preferences.getDSSchoolInfo() != null)
            school = Preferences.getDSSchoolInfo();

        // 初始化ToolBar
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = "我的班级";
        options.isNeedNavigate = true;
        setToolBar(R.id.toolbar, options);

        tv_empty = findView(R.id.tv_empty);
        tv_empty.setVisibility(View.GONE);

        // Must be read before adapter.load below, because the class request callback chooses which
        // lists to fill from it.
        userType = Preferences.getUserType();

        lvContacts = (ListView) findViewById(R.id.group_list);
        GroupStrategy groupStrategy = new GroupStrategy();
        adapter = new ContactDataAdapter(this, groupStrategy, provider) {
            @Override
            protected void onPreReady() {
                // Each load opens a progress dialog that touches outside cannot cancel; onPostLoad
                // dismisses it once rows arrive.
                DialogMaker.showProgressDialog(NewContactsClassesActivity.this, "加载中...").setCanceledOnTouchOutside(false);
            }

            @Override
            protected List<AbsContactItem> onNonDataItems() {
                return null;
            }

            @Override
            protected void onPostLoad(boolean empty, String queryText, boolean all) {
                // An empty result with a class open shows the students empty text and uses the
                // class name as title when it is non-empty, falling back to the default title. An
                // empty result with no class open sets the classes empty text only for userType
                // "1", so other users keep tv_empty's previous text.
                if (empty) {
                    tv_empty.setVisibility(View.VISIBLE);
                    if (currentClass != null) {
                        tv_empty.setText("暂无学生");
                        if (currentClass.classItem != null){
                            if (!TextUtils.isEmpty(currentClass.classItem.class_name)){
                                setTitle(currentClass.classItem.class_name);
                            }else {
                                setTitle("我的班级");
                            }
                        }
                        else
                            setTitle("我的班级");
                    } else {
                        //如果是班主任或代课老师
                        if (userType.equals("1")) {
                            tv_empty.setText("暂无班级");
                        }
                        setTitle("我的班级");
                    }
                } else {
                    tv_empty.setVisibility(View.GONE);
                    // For a non-empty result the title is the default when no class is open, and
                    // the class name when the open class has one; otherwise the title stays as it
                    // was.
                    if (currentClass == null) {
                        setTitle("我的班级");
                    } else {
                        if (currentClass.classItem != null && !TextUtils.isEmpty(currentClass.classItem.class_name)) {
                            setTitle(currentClass.classItem.class_name);
                        }
                    }
                }
                // Runs after every load, empty or not, closing the dialog opened in onPreReady.
                DialogMaker.dismissProgressDialog();
            }
        };

        // View types: 13 is a lead class, 14 a teach class, 15 a class from mine_classes,
        // 1 a member. Type 15 reuses ClassTeachHolder.
        adapter.addViewHolder(-1, LabelHolder.class);
        adapter.addViewHolder(13, ClassLeadHolder.class);
        adapter.addViewHolder(14, ClassTeachHolder.class);
        adapter.addViewHolder(15, ClassTeachHolder.class);
        adapter.addViewHolder(1, ContactHolder.class);
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(this);
        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                NewContactsClassesActivity.this.showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The first load runs the class request, because classesLoaded is still false.
        adapter.load(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With a school stored, Back from a class clears currentClass and reloads; the class list
        // comes from the cached lists because classesLoaded stays true.
        if (school == null) {
            super.onBackPressed();
            return;
        }
        if (currentClass == null) {
            super.onBackPressed();
        } else {
            currentClass = null;
            setTitle("我的班级");
            adapter.load(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbsContactItem item = (AbsContactItem) adapter.getItem(position);
        if (item == null) {
            return;
        }

        // Member rows open the profile screen for their account id. Class rows of types 13, 14 and
        // 15 become currentClass and reload into that class's member list. Label rows and other
        // types are ignored.
        switch (item.getItemType()) {
            case 1:
                NewUserProfileSettingActivity.startForClassUser(NewContactsClassesActivity.this, ((ContactItem) item).getContact().getContactId());
                break;
            case 14:
                currentClass = ((ClassTeachNode) item);
                adapter.load(true);
                break;
            case 13:
                currentClass = ((ClassLeadNode) item);
                adapter.load(true);
                break;
            case 15:
                currentClass = ((ClassNode) item);
                adapter.load(true);
                break;
        }
    }


    public class ClassesContactDataProvider implements IContactDataProvider {

        @Override
        public List<AbsContactItem> provide(final TextQuery query) {
            // The class request runs only while classesLoaded is false; it is set true even after
            // a failed request, so the lists then stay empty until the activity is recreated.
            if (!classesLoaded) {
                classes_tech_list.clear();
                classes_lead_list.clear();
                classes_mine.clear();
                // Clearing currentClass here makes this first load take the class-list branch
                // below.
                currentClass = null;


                // The latch makes provide block until onResponse or onFailure counts it down, so
                // the class lists are filled before the rows are built.
                final CountDownLatch latch = new CountDownLatch(1);
                G.API.RequestMineClasses(new Callback<ClassesResponse>() {
                    @Override
                    public void onResponse(Call<ClassesResponse> call, Response<ClassesResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // userType "1" fills the lead and teach lists. Any other type gets
                            // only the mine_classes nodes.
                            if (userType.equals("1")) {
                                if (response.body().lead_classes != null) {
                                    for (ClassItem classItem : response.body().lead_classes) {
                                        classes_lead_list.add(new ClassLeadNode(classItem));
                                    }
                                }

                                if (response.body().teach_classes != null) {
                                    for (ClassItem classItem : response.body().teach_classes) {
                                        classes_tech_list.add(new ClassTeachNode(classItem));
                                    }
                                }
                            } else {
                                if (response.body().mine_classes != null) {
                                    // Overriding the item type to 15 routes these nodes to
                                    // ClassTeachHolder and to the type-15 click branch.
                                    for (ClassItem classItem : response.body().mine_classes) {
                                        classes_mine.add(new ClassNode(classItem) {
                                            @Override
                                            public int getItemType() {
                                                return 15;
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        // Counted down for every response, successful or not, so the wait below
                        // always ends once Retrofit calls back.
                        latch.countDown();

                    }

                    @Override
                    public void onFailure(Call<ClassesResponse> call, Throwable t) {
                        // On failure the lists stay empty and the load goes on with no class rows.
                        latch.countDown();
                    }
                }, G.API.URL_API_BASE, IdealSchoolCache.getNIMAccount());
                try {
                    // An interrupt is printed and the load continues with whatever the lists hold
                    // at that moment.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                classesLoaded = true;

            }
            List<AbsContactItem> contacts = new ArrayList<>();
            // Class-list branch, in lead, teach, then mine order; for userType "1" the mine list
            // is empty, and for other types the first two are.
            if (currentClass == null || currentClass.getClassItem() == null || TextUtils.isEmpty(currentClass.getClassItem().class_id)) {
                contacts.addAll(classes_lead_list);
                contacts.addAll(classes_tech_list);
                contacts.addAll(classes_mine);
            } else {
                // Back may clear currentClass before the answer arrives, so the open class is kept.
                final ClassItem openClass = currentClass.getClassItem();
                // Filled only by a successful member response; on failure it stays empty, no
                // chunks are built and the class shows as empty.
                final List<ClassUser> dsUserList = new ArrayList<>();
                // Same blocking pattern as the class request: provide waits here until the member
                // request answers either way.
                final CountDownLatch usersLatch = new CountDownLatch(1);
                G.API.RequestUsersOfClass(new Callback<List<ClassUser>>() {
                    @Override
                    public void onResponse(Call<List<ClassUser>> call, Response<List<ClassUser>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            dsUserList.addAll(response.body());
                            className = openClass.class_name;

                        }

                        usersLatch.countDown();
                    }

                    @Override
                    public void onFailure(Call<List<ClassUser>> call, Throwable t) {
                        usersLatch.countDown();
                    }
                }, G.API.URL_API_BASE, openClass.class_id);

                try {
                    usersLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //查询这些用户并合并到列表里
                ArrayList<List<String>> accidChunks = new ArrayList<>();

                Map<String, ClassUser> userMap = new HashMap<>();
                List<String> accids = new ArrayList<>();

                // Member accounts are split into chunks of at most 99 for the user-info lookups.
                // For example, 250 members give chunks of 99, 99 and 52, and no members give no
                // lookups. The check on added flushes the last partial chunk.
                int inChunk = 0;
                int added = 0;
                // With 100 members, the first 99 go into accids. At member 100, inChunk is 99, so
                // that chunk is stored and a new one starts. Member 100 then makes added equal the
                // list size, which flushes a one-entry chunk, giving chunks of 99 and 1.
                for (ClassUser classUser : dsUserList) {
                    if (inChunk == 99) {
                        List<String> chunk = new ArrayList<>();
                        chunk.addAll(accids);
                        accidChunks.add(chunk);
                        accids.clear();
                        inChunk = 0;
                    }

                    if (inChunk < 99) {
                        accids.add(classUser.accid);
                        userMap.put(classUser.accid, classUser);
                    }
                    inChunk++;
                    added++;
                    if (added == dsUserList.size()) {
                        List<String> chunk = new ArrayList<>();
                        chunk.addAll(accids);
                        accidChunks.add(chunk);
                        accids.clear();
                }
                }

                // Chunks are looked up one after another, and each is awaited before the next, so
                // rows keep chunk order. A lookup that fails adds no rows for its chunk, but later
                // chunks still run.
                if (accidChunks.size() > 0){
                    for (List<String> curAccids : accidChunks) {
                        final List<AbsContactItem> items = new ArrayList<>();
                        final CountDownLatch userInfoLatch = new CountDownLatch(1);
                        NimUIKit.getUserInfoProvider().getUserInfoAsync(curAccids, new SimpleCallback<List<NimUserInfo>>() {
                            @Override
                            public void onResult(boolean success, List<NimUserInfo> result, int code) {
                                // Each returned UserInfo becomes a type-1 ContactItem, the type
                                // routed to ContactHolder and to the profile click.
                                if (success) {
                                    for (UserInfo info : result) {
                                        items.add(new ContactItem(ContactHelper.makeContactFromUserInfo(info), 1));
                                    }
                                }
                                userInfoLatch.countDown();
                            }
                        });

                        try {
                            userInfoLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Added only after the latch wait, so items holds everything the callback
                        // collected for this chunk.
                        contacts.addAll(items);
                    }
                }
            }

            return contacts;
        }
    }

    /**
     * Starts false and is only ever set true, after the first class request finishes.
     */
    boolean classesLoaded = false;

    /**
     * Lead classes (type 13) go to the group registered at index 0 and teach classes (type 14) to
     * index 1. Type 15 classes and members fall through to the base strategy, with the
     * alphabetical groups registered from index 2.
     */
    private static class GroupStrategy extends ContactGroupStrategy {
        GroupStrategy() {
            add("CLASS_LEAD", 0, "班主任班级");
            add("CLASS_TEACH", 1, "授课班级");
            addABC(2);
        }

        @Override
        public String belongs(AbsContactItem item) {
            switch (item.getItemType()) {
                case 13:
                    return "CLASS_LEAD";
                case 14:
                    return "CLASS_TEACH";
                default:
                    return super.belongs(item);
            }
        }
    }
}
