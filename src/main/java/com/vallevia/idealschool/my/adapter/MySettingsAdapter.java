/*
 * Renders a list of SettingTemplate rows for the personal-info and settings screens, using one
 * reusable row layout for every item. getView inflates or recycles a row, caches its child views
 * in a ViewHolder, hides every optional child, then dispatches on the item's numeric type to one
 * update method that shows and fills only the children that type needs and may resize the row.
 * Head rows show the logged-in account's avatar, display name and stored school name; when isSelf
 * is false, that account and name are then overwritten with the item's own account and title.
 * Switch changes reach the caller through SwitchChangeListener, together with the row's item.
 */
package com.vallevia.idealschool.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.contact.activity.ShowHeadimageActivity;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.my.model.SettingTemplate;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.widget.SwitchButton;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

/**
 * 个人信息界面 用户修改个人资料 以及设置页面
 */
public class MySettingsAdapter extends BaseAdapter {



    private NimUserInfo userInfo;

    private String account;

    protected Context context;
    /**
     * Held by reference, and getCount and getView read it live, so changes made by the owner
     * appear after notifyDataSetChanged.
     */
    protected List<SettingTemplate> items;
    private SwitchChangeListener switchChangeListener;
    /**
     * Scratch field: createSwitchListener stores a new listener here and setToggleView attaches it
     * at once, so it only matters for the row being bound.
     */
    private SwitchButton.OnChangedListener onchangeListener;
    /**
     * Default row height in pixels, read from R.dimen.isetting_item_height; getView applies it to
     * every row before the type-specific methods override it.
     */
    protected int itemHeight;
    /**
     * Row layout inflated for every position. It must contain every id looked up in getView,
     * because the reset steps call setVisibility on those views without null checks.
     */
    private int layoutID;
    /**
     * False on another user's profile: its head row (type 3) shows that account and the star switch.
     */
    private boolean isSelf = true;

    /**
     * Uses the standard setting_item_base row layout.
     */
    public MySettingsAdapter(Context context, SwitchChangeListener switchChangeListener, List<SettingTemplate> items) {
        this(context, switchChangeListener, items, R.layout.setting_item_base);
    }

    public MySettingsAdapter(Context context, SwitchChangeListener switchChangeListener, List<SettingTemplate> items, int layoutID) {
        this.context = context;
        this.switchChangeListener = switchChangeListener;
        this.items = items;
        this.layoutID = layoutID;
        this.itemHeight = context.getResources().getDimensionPixelSize(R.dimen.isetting_item_height);
    }

    /**
     * Only constructor that can set isSelf to false, which switches head rows to another user's
     * account.
     */
    public MySettingsAdapter(Context context, SwitchChangeListener switchChangeListener, List<SettingTemplate> items, int layoutID, boolean isSelf) {
        this(context, switchChangeListener, items, layoutID);
        this.isSelf = isSelf;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A freshly inflated view has no tag, so holder stays null and is built below; a recycled
        // view reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutID, parent, false);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder == null) {
            holder = new ViewHolder();
            holder.root = convertView;
            holder.headImageView = (HeadImageView) convertView.findViewById(R.id.head_image);
            holder.headTitleView = (TextView) convertView.findViewById(R.id.head_title_label);
            holder.headDetailView = (TextView) convertView.findViewById(R.id.head_detail_label);

            holder.titleView = (TextView) convertView.findViewById(R.id.title_label);
            holder.detailView = (TextView) convertView.findViewById(R.id.detail_label);
            holder.switchButton = (SwitchButton) convertView.findViewById(R.id.setting_item_toggle);
            holder.indicator = (ImageView) convertView.findViewById(R.id.setting_item_indicator);

            holder.line = convertView.findViewById(R.id.line);
            holder.showImageView = (Button) convertView.findViewById(R.id.head_detail_show_image);

            holder.line_10dp = convertView.findViewById(R.id.line_10dp);

            convertView.setTag(holder);
        }


        // Baseline height for every row; head, separator and line types overwrite it afterwards.
        ViewGroup.LayoutParams layoutParams = holder.root.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = itemHeight;
            holder.root.setLayoutParams(layoutParams);
        }
        // Restores the pressed-state background, because a recycled separator row may have had it
        // replaced with a transparent colour.
        holder.root.setBackgroundResource(R.drawable.nim_semitransparency_selector);
        //reset
        holder.headImageView.setVisibility(View.GONE);
        // Views are recycled across types, so every optional child is hidden here and each update
        // method re-shows only what its type uses; without this, a switch or head image from an
        // earlier row could stay visible.
        holder.titleView.setVisibility(View.GONE);
        holder.detailView.setVisibility(View.GONE);
        holder.switchButton.setVisibility(View.GONE);
        holder.line.setVisibility(View.GONE);
        holder.line_10dp.setVisibility(View.GONE);
        holder.indicator.setVisibility(View.GONE);
        holder.headTitleView.setVisibility(View.GONE);
        holder.headDetailView.setVisibility(View.GONE);
        holder.showImageView.setVisibility(View.GONE);
        // Attached on every bind, although the button stays hidden for every type except 8.
        holder.showImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowHeadimageActivity.class);
                context.startActivity(intent);
            }
        });

        SettingTemplate item = items.get(position);
        // Type mapping: 2 switch, 3 and 10 head, 8 head with detail, 4 separator, 5 one-dp line, 7
        // title with detail, 6 title with arrow, 9 ten-dp gap; any other value falls to the
        // default title and detail row.
        if (item.getType() == 2) {
            updateToggleItem(holder, item, position);
        } else if (item.getType() == 3 || item.getType() == 10) {
            updateHeadItem(holder, item.getType());
            // Must run after updateHeadItem, so that the item's title, avatar and switch replace
            // the logged-in user's values it just set.
            if (!isSelf) {
                updateOtherHeadItem(holder, item);
            }
        } else if (item.getType() == 8) {
            updateHeadWithDetailItem(holder, item, position);
        } else if (item.getType() == 4) {
            updateSeperatorItem(holder);
        } else if (item.getType() == 5) {
            addLineItem(holder);
        } else if (item.getType() == 7) {
            updateTitleDetail(holder, item, position);
        } else if (item.getType() == 6) {
            updateAction(holder, item, position);
        } else if (item.getType() == 9) {
            addLine10dpItem(holder);
        } else {
            updateDefaultItem(holder, item, position);
        }
        return convertView;
    }


    /**
     * Adding 0.5 before callers cast to int rounds to the nearest pixel: 80 dp at density 1.5
     * gives 120.5, which is cast to 120, and 1 dp at density 2.75 gives 3.25, which is cast to 3.
     */
    public static float dp2px(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return 0.5F + dp * density;
    }


    private void updateDefaultItem(ViewHolder holder, SettingTemplate item, int position) {
        ViewGroup.LayoutParams layoutParams = holder.root.getLayoutParams();
        if (layoutParams != null) {
            // A non-positive dimension falls back to wrapping the content.
            if (itemHeight > 0) {
                layoutParams.height = itemHeight;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            holder.root.setLayoutParams(layoutParams);
        }
        setTextView(holder.titleView, item.getTitle());
        setTextView(holder.detailView, item.getDetail());
    }

    private void updateTitleDetail(ViewHolder holder, SettingTemplate item, int position) {
        ViewGroup.LayoutParams layoutParams = holder.root.getLayoutParams();
        if (layoutParams != null) {
            if (itemHeight > 0) {
                layoutParams.height = itemHeight;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            holder.root.setLayoutParams(layoutParams);
        }
        setTextView(holder.titleView, item.getTitle());
        setTextView(holder.detailView, item.getDetail());
    }

    /**
     * Same sizing as the title and detail row, but it shows only the title plus the indicator; the
     * detail text stays hidden.
     */
    private void updateAction(ViewHolder holder, SettingTemplate item, int position) {
        ViewGroup.LayoutParams layoutParams = holder.root.getLayoutParams();
        if (layoutParams != null) {
            if (itemHeight > 0) {
                layoutParams.height = itemHeight;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            holder.root.setLayoutParams(layoutParams);
        }
        setTextView(holder.titleView, item.getTitle());
        holder.indicator.setVisibility(View.VISIBLE);
    }

    /**
     * Does not change the height, so switch rows keep the itemHeight set in getView.
     */
    private void updateToggleItem(ViewHolder holder, SettingTemplate item, int position) {
        setTextView(holder.titleView, item.getTitle());
        setToggleView(holder, item);
    }


    /**
     * 头部
     *
     * @param holder
     * @param type
     */
    private void updateHeadItem(ViewHolder holder, int type) {
        ViewGroup.LayoutParams layoutParams = holder.root.getLayoutParams();
        if (layoutParams != null) {
            // Type 10 rows are 120 dp tall; types 3 and 8 (8 is passed in by
            // updateHeadWithDetailItem) are 80 dp.
            if (type == 10) {
                layoutParams.height = (int) dp2px(120, context);
            } else {
                layoutParams.height = (int) dp2px(80, context);
            }

            holder.root.setLayoutParams(layoutParams);
        }

        holder.headImageView.setVisibility(View.VISIBLE);
        holder.headTitleView.setVisibility(View.VISIBLE);
        // Name and avatar always come from the logged-in NIM account, not from the item.
        holder.headTitleView.setText(UserInfoHelper.getUserDisplayName(IdealSchoolCache.getNIMAccount()));
        holder.headTitleView.setTextColor(0xff723406);
        holder.headDetailView.setVisibility(View.VISIBLE);
        holder.headDetailView.setTextColor(0xff8a8a8a);
        holder.headDetailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Sets an empty string rather than leaving the text alone, so a recycled row does not keep
        // an earlier school name.
        if (Preferences.getDSSchoolInfo() != null) {
            School schoolInfo = Preferences.getDSSchoolInfo();
            if (!TextUtils.isEmpty(schoolInfo.name))
                holder.headDetailView.setText(schoolInfo.name);
            else
                holder.headDetailView.setText("");
        } else {
            holder.headDetailView.setText("");
        }
        holder.titleView.setVisibility(View.GONE);
        holder.headImageView.loadBuddyAvatar(IdealSchoolCache.getNIMAccount());
        // The arrow image is set but kept hidden; updateHeadWithDetailItem shows it.
        holder.indicator.setImageResource(R.drawable.nim_arrow_right);
        holder.indicator.setVisibility(View.GONE);
    }

    /**
     * 头部带详情
     *
     * @param holder
     * @param item
     * @param position
     */
    private void updateHeadWithDetailItem(ViewHolder holder, SettingTemplate item, int position) {
        // Passes type 8, so the row gets the 80 dp head height.
        updateHeadItem(holder, item.getType());
        holder.indicator.setImageResource(R.drawable.nim_arrow_right);
        holder.indicator.setVisibility(View.VISIBLE);
        holder.showImageView.setVisibility(View.VISIBLE);
        // setTextView skips empty strings, so getDetail2 replaces getDetail only when it is
        // non-empty; otherwise getDetail stays shown.
        setTextView(holder.detailView, item.getDetail());
        setTextView(holder.detailView, item.getDetail2());
    }

    /**
     * Head of another user's profile: the item's account and name, with its star switch.
     */
    private void updateOtherHeadItem(ViewHolder holder, SettingTemplate item) {
        holder.headTitleView.setText(item.getTitle());
        holder.headImageView.loadBuddyAvatar(item.getAccount());
        setToggleView(holder, item);
    }

    private void updateSeperatorItem(ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.root.getLayoutParams();
        if (layoutParams != null) {
            // Raw 50 pixels, not converted from dp like the line rows. The transparent background
            // replaces the selector set in getView.
            layoutParams.height = 50;
            holder.root.setLayoutParams(layoutParams);
            holder.root.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.headImageView.setVisibility(View.GONE);
        holder.titleView.setVisibility(View.GONE);
        holder.detailView.setVisibility(View.GONE);
        holder.switchButton.setVisibility(View.GONE);

    }


    /**
     * Line
     *
     * @param holder
     */
    private void addLineItem(ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.root.getLayoutParams();
        if (layoutParams != null) {
            // The row shrinks to 1 dp, for example 2 px at density 2 (2.5 cast to 2), leaving only
            // the line view visible.
            layoutParams.height = (int) dp2px(1, context);
            holder.root.setLayoutParams(layoutParams);
        }

        holder.headImageView.setVisibility(View.GONE);
        holder.titleView.setVisibility(View.GONE);
        holder.detailView.setVisibility(View.GONE);
        holder.switchButton.setVisibility(View.GONE);
        holder.line_10dp.setVisibility(View.GONE);
        holder.line.setVisibility(View.VISIBLE);

    }

    /**
     * Line
     *
     * @param holder
     */
    private void addLine10dpItem(ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.root.getLayoutParams();
        if (layoutParams != null) {
            // A 10 dp gap row, for example 30 px at density 3 (30.5 cast to 30).
            layoutParams.height = (int) dp2px(10, context);
            holder.root.setLayoutParams(layoutParams);
        }

        holder.headImageView.setVisibility(View.GONE);
        holder.titleView.setVisibility(View.GONE);
        holder.detailView.setVisibility(View.GONE);
        holder.switchButton.setVisibility(View.GONE);
        holder.line.setVisibility(View.GONE);
        holder.line_10dp.setVisibility(View.VISIBLE);
    }

    /**
     * Toggle Button
     *
     * @param holder
     * @param item
     */
    private void setToggleView(ViewHolder holder, SettingTemplate item) {
        if (holder.switchButton != null) {

            holder.switchButton.setVisibility(View.VISIBLE);
            holder.switchButton.setCheck(item.getChekced());
            // The fresh listener, bound to this item, replaces whatever listener a recycled row
            // had attached.
            createSwitchListener(item);
            holder.switchButton.setOnChangedListener(onchangeListener);
        }
    }

    /**
     * TextView
     *
     * @param tv
     * @param content
     */
    private void setTextView(TextView tv, String content) {
        // Null or empty content is ignored, which leaves the view as getView's reset made it, that
        // is, hidden.
        if (tv != null && !TextUtils.isEmpty(content)) {
            if (tv.getVisibility() != View.VISIBLE) {
                tv.setVisibility(View.VISIBLE);
            }
            tv.setText(content);
        }
    }

    /**
     * Receives the item whose switch changed and its new checked state.
     */
    public interface SwitchChangeListener {
        void onSwitchChange(SettingTemplate item, boolean isChecked);
    }

    /**
     * Cached child lookups for one row, stored as the row view's tag so that findViewById runs
     * only when a view is first inflated.
     */
    private class ViewHolder {
        private View root;
        private HeadImageView headImageView;
        private TextView headTitleView;
        private TextView headDetailView;

        private TextView titleView;
        private TextView detailView;
        private SwitchButton switchButton;
        private ImageView indicator;
        private View line;
        private View line_10dp;
        private Button showImageView;
    }

    private void createSwitchListener(SettingTemplate item) {
        final SettingTemplate settingItem = item;
        // Each call builds a new listener bound to that one item, so a switch reports the item of
        // the row it was last bound to.
        onchangeListener = new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                switchChangeListener.onSwitchChange(settingItem, checkState);
            }
        };
    }
}
