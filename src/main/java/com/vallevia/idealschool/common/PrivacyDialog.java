/*
 * Shows a privacy-consent dialog whose confirm view stays disabled until the user ticks the agree
 * box. Tapping the agree area flips isCheckd and updates the confirm view's enabled state, color
 * and checkbox icon together. The agreement sentence gets two clickable spans, each opening a web
 * page in WebViewActivity. Callers take the confirm view from getDoupdata to handle acceptance.
 */
package com.vallevia.idealschool.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.common.webView.WebViewActivity;

/**
 * 隐私协议弹窗
 */
public class PrivacyDialog extends Dialog {

    private TextView content;

    private TextView doupdata;//立即更新

    private TextView dianjixieyi;//点击即表示同意
    private ImageView agreeCheck;//同意框
    private RelativeLayout agreeClick;


    /**
     * It starts false to match the confirm view being disabled in initView.
     */
    private boolean isCheckd = false;

    private OnCloseListener listener;

    public PrivacyDialog(Context context) {
        super(context, R.style.commomdialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_pravicy);
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * 初始化控件显示
     */
    private void initView() {

        agreeClick = findViewById(R.id.agree_click);
        doupdata = (TextView) findViewById(R.id.do_update);
        // The view starts disabled so it can't fire until the user agrees.
        doupdata.setEnabled(false);

        //"点击即表示同意" 开始------------------------
        dianjixieyi = findViewById(R.id.agree_text);
        agreeCheck = findViewById(R.id.agree_btn);
        //"点击即表示同意" 结束------------------------


        content = findViewById(R.id.content);


        //Android 消息正文的头两行串接起来超出了显示范围，可以滚动正文。
        content.setMovementMethod(ScrollingMovementMethod.getInstance());

        agreeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips the state: when checked, the view is enabled with the blue color
                // and the checked icon; otherwise it is disabled with grey text and the empty
                // icon.
                isCheckd = !isCheckd;
                if (isCheckd) {
                    doupdata.setEnabled(true);
                    doupdata.setTextColor(getContext().getResources().getColor(R.color.rootBlue));
                    agreeCheck.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_check_s, null));
                } else {
                    doupdata.setEnabled(false);
                    doupdata.setTextColor(Color.parseColor("#dddddd"));
                    agreeCheck.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_check_n, null));
                }
            }
        });

        // 文本 设置可点击
        SpannableString spanableInfo = new SpannableString(dianjixieyi.getText());
        // The span text is only used in onClick to choose which page to open.
        MyClickableSpan span1 = new MyClickableSpan("《理想校园服务协议》");
        MyClickableSpan span2 = new MyClickableSpan("《理想校园隐私政策》");
        // The offsets are fixed to the layout's agree text: characters 7–16 and 18–27, each 10
        // long, matching the bracketed title length. If the resource text changes, these must
        // change too, and an end past the text length makes setSpan throw
        // IndexOutOfBoundsException.
        spanableInfo.setSpan(span1, 7, 7 + 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// 关键点：指定位置的文字添加ClickSpan
        spanableInfo.setSpan(span2, 18, 18 + 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
        dianjixieyi.setMovementMethod(LinkMovementMethod.getInstance());
        // This sets the highlight color shown while a link is pressed.
        dianjixieyi.setHighlightColor(getContext().getResources().getColor(R.color.color_background));
        dianjixieyi.setTextColor(Color.parseColor("#888888"));
        dianjixieyi.setText(spanableInfo);


    }

    public TextView getDoupdata() {
        return doupdata;
    }


    /**
     * As a non-static inner class, it uses the dialog's getContext() to start the activity.
     */
    class MyClickableSpan extends ClickableSpan {

        private String content;

        public MyClickableSpan(String content) {
            super();
            this.content = content;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); //不显示下划线
            ds.setColor(Color.parseColor("#1890ff")); //设置链接颜色为蓝色
        }

        @Override
        public void onClick(View view) {
            // Only an exact match on the service title opens the service page; any other text
            // opens the privacy page.
            if (content.equals("《理想校园服务协议》")) {
                WebViewActivity.start(getContext(), "http://agreement.example/service_agreement.html", "服务协议");

            } else {
                WebViewActivity.start(getContext(), "http://agreement.example/privacy_agreement.html", "隐私政策");

            }
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

}
