package com.vallevia.idealschool.my.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

public class FeedbackActivity extends UI {
    public static int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // toolbar
        ToolBarOptions options = new NimToolBarOptions();
        if (type == 1) {
            LinearLayout section = (LinearLayout) findViewById(R.id.writeoff);
            section.setVisibility(View.VISIBLE);
            options.titleString = "注销用户";
            TextView hintText = (TextView) findViewById(R.id.ht);
            SpannableString str = new SpannableString(hintText.getText());
            str.setSpan(new MyClickableSpan("400-0123-456"), 9, 21, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            hintText.setMovementMethod(LinkMovementMethod.getInstance());
            hintText.setHighlightColor(getResources().getColor(R.color.transparent));
            hintText.setTextColor(Color.parseColor("#414141"));
            hintText.setText(str);
        } else if (type == 2) {
            LinearLayout section = (LinearLayout) findViewById(R.id.updateinfo);
            section.setVisibility(View.VISIBLE);
            options.titleString = "更新用户信息";
            TextView hintText = (TextView) findViewById(R.id.ht2);
            SpannableString str = new SpannableString(hintText.getText());
            str.setSpan(new MyClickableSpan("400-0123-456"), 9, 21, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            hintText.setMovementMethod(LinkMovementMethod.getInstance());
            hintText.setHighlightColor(getResources().getColor(R.color.transparent));
            hintText.setTextColor(Color.parseColor("#414141"));
            hintText.setText(str);
        }

        setToolBar(R.id.toolbar, options);
    }

    class MyClickableSpan extends ClickableSpan {
        private String content;

        public MyClickableSpan(String content) {
            this.content = content;
        }

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);//不需要下划线
            ds.setColor(getResources().getColor(R.color.red6));//设置字体颜色
        }
    }
}
