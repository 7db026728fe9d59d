/*
 * Shows a two-row list under the settings title. The first row depends on the stored user type:
 * type "1" gives the school name from preferences with a message icon, and any other type gives a
 * teacher row. The second row is always the class row. The rows are built once in initUI before
 * the adapter is attached, and a footer is added from the logout footer layout. Row taps do
 * nothing.
 */
package com.vallevia.idealschool.contact.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.config.preference.Preferences;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

import java.util.ArrayList;
import java.util.List;

public class SelectActivity extends UI {
    private List<FuncItem> items = new ArrayList<>();
    FuncAdapter adapter;
    ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.settings;
        setToolBar(R.id.toolbar, options);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
            // adapter is created in onCreate through initUI, so it is non-null by the time the
            // activity resumes.
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initItems(){
        // Clearing first means a repeat call rebuilds the two rows instead of adding more.
        items.clear();
        String userType = Preferences.getUserType();
        FuncItem student = new FuncItem();
        // userType must be non-null. For type "1", school info must also be stored, because its
        // name is read directly.
        if (userType.equals("1")){
            student.name=Preferences.getDSSchoolInfo().name;
            student.image_id = R.drawable.ds_ic_app_msg_small;
        }else {
            student.name="我的老师";
            student.image_id = R.drawable.teacher_new;
        }
        items.add(student);
        FuncItem classItem = new FuncItem();
        classItem.name="我的班级";
        classItem.image_id = R.drawable.ds_ic_app_msg;
        items.add(classItem);

    }

    private void initUI(){
        initItems();
        listView = (ListView) findViewById(R.id.settings_listview);
        View footView = LayoutInflater.from(SelectActivity.this).inflate(R.layout.settings_logout_footer, null);
        // The footer is added before setAdapter is called.
        listView.addFooterView(footView);
        initAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }
    private void initAdapter(){
        adapter = new FuncAdapter(SelectActivity.this,R.layout.func_contacts_item,items);
        listView.setAdapter(adapter);
    }
    /**
     * Binds each FuncItem to the icon and name views of the given row layout.
     */
    static class FuncAdapter extends ArrayAdapter {

        private final int resourceId;
        public FuncAdapter(Context context, int textViewResourceId, List<FuncItem> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FuncItem item = (FuncItem) getItem(position);
            // Inflates a new row on every call rather than reusing convertView.
            View view =  LayoutInflater.from(getContext()).inflate(resourceId, null);
            ImageView imageView = view.findViewById(R.id.img_head);
            TextView functionName =  view.findViewById(R.id.tv_func_name);
            imageView.setImageResource(item.image_id);
            functionName.setText(item.name);
            return view;
        }
    }
    /**
     * image_id is a drawable resource id, shown next to name.
     */
    static class FuncItem {
        public int image_id;
        public String name;
    }

}
