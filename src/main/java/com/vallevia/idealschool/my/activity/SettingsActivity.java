package com.vallevia.idealschool.my.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

public class SettingsActivity extends UI {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // toolbar
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.feedback;
        setToolBar(R.id.toolbar, options);

        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String mailAddress = "feedback@contact.example";
        int startIndex = 0;
        int endIndex = startIndex + mailAddress.length();
        builder.append(mailAddress);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                mailIntent.setData(Uri.parse("mailto:feedback@contact.example"));
                startActivity(mailIntent);
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(builder);


        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //内容可点击有点击动作，必须要设置movementMethod
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        tvContent.setText(builder);
    }
}
