/*
 * Shows a searchable, letter-indexed list of schools and returns the chosen one to the caller as
 * JSON. onCreate builds a ContactDataAdapter on top of the inner provider, and each load or query
 * runs provide. On first use, provide fetches the list through G.API and blocks until the callback
 * arrives; it then keeps the list in mAllSchoolList, so later filtering is done locally. The
 * filter box either queries the adapter or reloads everything. Tapping a school returns it with
 * RESULT_OK, and onDestroy cancels a pending request.
 */
package com.vallevia.idealschool.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vallevia.idealschool.G;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.common.ui.AppCompatClearableEditText;
import com.vallevia.idealschool.contact.model.SchoolNode;
import com.vallevia.idealschool.contact.viewholder.SchoolLabelHolder;
import com.vallevia.idealschool.contact.viewholder.SchoolNodeHolder;
import com.vallevia.idealschool.data.models.School;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nim.uikit.common.ui.liv.LivIndex;
import com.netease.nim.uikit.common.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Response;

public class SchoolSelectActivity extends UI implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = "SchoolSelectActivity";

    // view
    private AppCompatClearableEditText  filter_edit;
    private TextView tv_empty;
    private LivIndex livIndex;
    private ListView lvContacts;


    // adapter
    private ContactDataAdapter adapter;
    /**
     * Extra key under which onSelected returns the chosen school as a Gson JSON string in the
     * result intent.
     */
    public static final String KEY_SELECTED_SCHOOL_ITEM = "KEY_SELECTED_SCHOOL_ITEM";
    /**
     * Cache of fetched schools. While it is empty, every provide call triggers a network fetch and
     * onPreReady shows a progress dialog. A successful response replaces the whole list rather
     * than appending to it.
     */
    private List<School> mAllSchoolList = new ArrayList<>();
    /**
     * Handle to the pending school-list request, kept so onDestroy can cancel it.
     */
    private Call<List<School>> mRequestSchoolListCall = null;
    public Bitmap mbitmap;
    private ImageView bgImageView;
    List<AbsContactItem> currentNodes = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_select);
        getResources().getDrawable(R.drawable.search_edit_bg,null);

        ToolBarOptions options = new NimToolBarOptions();
        // An empty title and a transparent background leave the bitmap in sc_bg visible behind the
        // toolbar.
        options.titleString = "";
        options.bgColor = R.color.transparent;
        setToolBar(R.id.toolbar, options);
        bgImageView = (ImageView)findViewById(R.id.sc_bg);
        Intent intent = getIntent();
        if(intent!=null){
            // getParcelableExtra returns null when the caller passed no "bitmap" extra, which
            // leaves the background without an image.
            mbitmap = intent.getParcelableExtra("bitmap");
            bgImageView.setImageBitmap(mbitmap);
        }
        filter_edit = (AppCompatClearableEditText) findViewById(R.id.filter_edit);
        filter_edit.setClearTextIconColor(Color.parseColor("#FFFFFF"));
        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                // Empty text reloads the full list. Any other text is passed to the provider as a
                // query, and the provider keeps only names containing it as a substring.
                showKeyboard(true);
                if (StringUtil.isEmpty(text)) {
                     adapter.load(true);
                } else {
                    adapter.query(text);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        tv_empty = (TextView) findView(R.id.tv_empty);
        tv_empty.setVisibility(View.GONE);
        lvContacts = (ListView) findViewById(R.id.group_list);

        GroupStrategy strategy = new GroupStrategy();

         // The provider field is already set here because field initializers run before onCreate.
         adapter = new ContactDataAdapter(SchoolSelectActivity.this,strategy, provider) {


            // init and ready after
            @Override
            protected void onPreReady() {
                // The dialog appears only before the first successful fetch. Once the list is
                // cached, later queries filter in memory.
                if(mAllSchoolList.size()==0){
                    DialogMaker.showProgressDialog(SchoolSelectActivity.this, "加载中...").setCanceledOnTouchOutside(false);
                }
            }

            // update UI
            @Override
            protected void onPostLoad(boolean empty, String queryText, boolean all) {
                // The empty label follows every load result, including a failed fetch that leaves
                // the list empty. The dialog is dismissed whatever the outcome.
                if (empty) {
                     tv_empty.setVisibility(View.VISIBLE);
                } else {
                     tv_empty.setVisibility(View.GONE);
                }
                if (DialogMaker.isShowing()) {
                    DialogMaker.dismissProgressDialog();
                }
            }

            @Override
            protected List<AbsContactItem> onNonDataItems() {
                return null;
            }
        };
         // Type 10 rows are school nodes and are the only rows onItemClick acts on. Type -1 rows
         // are drawn with SchoolLabelHolder.
         adapter.addViewHolder(10, SchoolNodeHolder.class);
         adapter.addViewHolder(-1, SchoolLabelHolder.class);
         lvContacts.setAdapter(adapter);
         lvContacts.setOnItemClickListener(this);

        // Any change in scroll state hides the soft keyboard so it does not cover the list.
        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑动屏幕的时候隐藏键盘
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        TextView tvHitLetter = (TextView) findViewById(R.id.tv_hit_letter);
        tvHitLetter.setTextColor(getResources().getColor(R.color.white));
        LetterIndexView livIndexView = (LetterIndexView) findViewById(R.id.liv_index);
        livIndexView.setLetters(getResources().getStringArray(R.array.letter_list2));
        ImageView imgHitLetter = (ImageView) findViewById(R.id.img_hit_letter);

        // Links the letter bar built from letter_list2 to the list and to the views that show the
        // touched letter.
        livIndex = adapter.createLivIndex(lvContacts, livIndexView, tvHitLetter, imgHitLetter);
        livIndex.show();

        // The first load runs provide with no query, which performs the initial network fetch.
        adapter.load(true);

    }

    @Override
    public void onNetStaticReceiver(int status) {
        super.onNetStaticReceiver(status);
        // On status 200 it records "innertime" = true in the "setting" preferences that
        // LogoutHelper later clears.
        if(status==200){
            SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("innertime", true);
            editor.commit();
        }else if(status==400){
            final SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
        }
    }
    @Override
    protected void onDestroy() {
        // Cancels the request only if it is still active, then drops the reference.
        if(mRequestSchoolListCall != null){
            if(!mRequestSchoolListCall.isCanceled()){
                mRequestSchoolListCall.cancel();
            }
            mRequestSchoolListCall = null;
        }
        super.onDestroy();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbsContactItem item = (AbsContactItem) adapter.getItem(position);
        // getItem can return null, so positions without an item are ignored.
        if (item == null) {
            return;
        }

        // do real working
        if (item.getItemType() == 10) {
            if(item != null && item instanceof SchoolNode){
                onSelected(((SchoolNode) item).getSchool());
            }
        }
    }

    /**
     * Serialises the School with Gson so the caller can rebuild it from KEY_SELECTED_SCHOOL_ITEM.
     * setResult must come before finish() for the result to reach the caller.
     */
    private void onSelected(School school) {
        Log.d(TAG, school.name);
        Intent data = new Intent();
        data.putExtra(KEY_SELECTED_SCHOOL_ITEM, new Gson().toJson(school));
        setResult(RESULT_OK, data);
        finish();
    }

    DeptContactDataProvider provider = new DeptContactDataProvider();

    /**
     * Supplies the adapter's rows. It fetches once, then filters the cached list for each query.
     */
    public class DeptContactDataProvider implements IContactDataProvider {

        @Override
        public List<AbsContactItem> provide(TextQuery query) {
            currentNodes.clear();
            List<AbsContactItem> schoolNodes = new ArrayList<>();
            //网络获取数据
            if(mAllSchoolList.size()==0){
                // A latch of count 1 makes await() return after either onResponse or onFailure
                // counts it down. This blocks the thread that runs provide until the request
                // settles.
                final CountDownLatch latch = new CountDownLatch(1);
                mRequestSchoolListCall = G.API.RequestSchoolList(new retrofit2.Callback<List<School>>() {
                    @Override
                    public void onResponse(Call<List<School>> call, Response<List<School>> response) {
                        // On failure, an unsuccessful response or a null body, mAllSchoolList
                        // stays empty. This call then yields no rows, and the next provide call
                        // retries the fetch.
                        if (response.isSuccessful() && response.body() != null) {
                            mAllSchoolList = response.body();
                        }
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(Call<List<School>> call, Throwable t) {
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // normal
            for(School school : mAllSchoolList){
                if(school.name != null){

                    if(query != null && query.text != null && !TextUtils.isEmpty(query.text)){
                        if(school.name.contains(query.text)){
                            schoolNodes.add(new SchoolNode(school));
                        }
                    }else{
                        schoolNodes.add(new SchoolNode(school));
                    }
                }

            }
            return schoolNodes;
        }
    }

    /**
     * Registers a "?" group at index -1 with an empty title, then letter groups from index 0
     * through addABC(0). Grouping of each item is left to the base class.
     */
    private static class GroupStrategy extends ContactGroupStrategy {

        GroupStrategy() {
            add("?", -1, "");
            addABC(0);
        }

        @Override
        public String belongs(AbsContactItem item) {
            int itemType = item.getItemType();

            return super.belongs(item);
        }
    }

    @Override
    public void onClick(View view) {
        // Any click routed to this listener only hides the keyboard.
        showKeyboard(false);
    }

    @Override
    public void finish() {
        // 页面结束时，隐藏键盘
        showKeyboard(false);
        super.finish();
    }
}
