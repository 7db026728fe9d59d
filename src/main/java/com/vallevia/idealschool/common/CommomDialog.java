/*
 * Shows an app-update dialog with content text, a version name, a network status line, a download
 * progress bar and an update button. Callers set content, version and network type through the
 * chainable methods before showing; onCreate inflates the layout and initView copies those stored
 * fields onto the views. After the dialog is shown, reTry, reConnect, downError and setProgress
 * change the views directly. The view fields stay null until onCreate runs, so setProgress,
 * setProgressTxt and setContentTxt must only be called after show, while the status methods just
 * store their values when the views don't exist yet.
 */
package com.vallevia.idealschool.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.vallevia.idealschool.R;

public class CommomDialog extends Dialog {
    private TextView contentTxt, versionTxt, statusTxt, progressTxt;
    private Button doupdata;//立即更新

    private RelativeLayout statusBg;
    private String contentText;//显示的内容
    private String versionName;// 版本名字

    private int netTypeId;//网络状态
    private String netTypeText;//网络描述
    private int statusColor;//网络状态颜色
    /**
     * The default has alpha 00, so the status background is fully transparent until an error state
     * sets it.
     */
    private int errBgColor = Color.parseColor("#00000000");//错误的背景色


    /**
     * This field is public so callers can drive the bar themselves, but it is only assigned in
     * onCreate.
     */
    public RoundCornerProgressBar mProgress;
    private OnCloseListener listener;
    private Context mContext;

    private ImageView errIcon;//图标

    public CommomDialog(Context context) {
        // No content is passed here, so the content view keeps its layout text unless content() is
        // called before show.
        super(context, R.style.commomdialog);
        this.mContext = context;
    }

    public CommomDialog(Context context, int themeResId,String content) {
        super(context, themeResId);
        this.mContext = context;
        this.contentText = content;
    }

    public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.contentText = content;
        this.listener = listener;
    }

    protected CommomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    /**
     * 下载进度文本设置
     * @param progress
     */
    public void setProgressTxt(int progress) {
        // progressTxt is assigned in initView, so this needs the dialog to have been created.
        progressTxt.setText("下载进度：" + progress + "%");
    }

    public void setContentTxt(String content){
        contentTxt.setText(content);
    }


    /**
     * 版本名设定
     * @param versionName
     * @return
     */
    public CommomDialog version(String versionName) {
        // A null argument keeps the earlier value, and the method returns this so calls can be
        // chained.
        if (versionName != null) {
            this.versionName = versionName;
        }
        return this;
    }

    public TextView getStatusTxt() {
        return statusTxt;
    }

    /**
     * 网络中断显示的文本
     */
    public void reTry() {
        netTypeText = "网络连接中断";
        // Red text on a red background with alpha 0x33, about 20% opacity, marks the broken
        // connection.
        statusColor = Color.parseColor("#f5222d");
        errBgColor = Color.parseColor("#33F5222D");

        // If the views are not created yet, only the fields change; initView later applies the
        // text and color, but not the background or the icon.
        if (statusTxt != null) {
            errIcon.setVisibility(View.VISIBLE);
            statusTxt.setText(netTypeText);
            statusTxt.setTextColor(statusColor);
            statusBg.setBackgroundColor(errBgColor);
        }
    }

    /**
     * 恢复正常文本
     */
    public void reConnect() {
        netTypeText = "网络重新连接，继续下载";
        statusColor = Color.parseColor("#404040");
        errBgColor = Color.parseColor("#00000000");

        if (statusTxt != null) {
            errIcon.setVisibility(View.GONE);
            statusTxt.setText(netTypeText);
            statusTxt.setTextColor(statusColor);
            statusBg.setBackgroundColor(errBgColor);
        }
    }

    /**
     * 下载错误文本
     */
    public void downError() {
        netTypeText = "下载错误，请重试";
        statusColor = Color.parseColor("#f5222d");
        // This red background uses alpha 0xB3, about 70% opacity, so it is stronger than the reTry
        // state.
        errBgColor = Color.parseColor("#B3F5222D");
        if (statusTxt != null) {
            statusTxt.setText(netTypeText);
            statusTxt.setTextColor(statusColor);
            statusBg.setBackgroundColor(errBgColor);
        }
        // The button is shown again with a retry label; what it does depends on the listener the
        // caller attached through getDoupdata.
        if (doupdata != null) {
            doupdata.setVisibility(View.VISIBLE);
            doupdata.setText("重试");
        }
    }

    /**
     * 弹窗内容
     * @param content
     * @return
     */
    public CommomDialog content(String content) {
        if (content != null) {
            this.contentText = content;
        }
        return this;
    }

    /**
     * 网络状态
     * @param netTypeId
     * @return
     */
    public CommomDialog netType(int netTypeId) {
        this.netTypeId = netTypeId;
        // Id 0 gives the non-wifi prompt and makes initView show the button; id 1 gives the
        // auto-download text and hides it. Any other id keeps the previous text and also hides the
        // button. Because netTypeId defaults to 0, the button is visible when netType is never
        // called.
        if (netTypeId == 0) {
            netTypeText = "当前非wifi网络，是否继续下载更新?";
        } else if (netTypeId == 1) {
            netTypeText = "当前是wifi网络，自动下载更新！";
        }
        statusColor = Color.parseColor("#404040");
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_commom);
        // Touching outside does not dismiss the dialog, so the update flow cannot be skipped that
        // way.
        this.setCanceledOnTouchOutside(false);


        // 设置progress属性
        mProgress = (RoundCornerProgressBar) findViewById(R.id.progress_1);
        mProgress.setProgressColor(Color.parseColor("#1890FF"));
        mProgress.setProgressBackgroundColor(Color.parseColor("#D9D9D9"));
        // With a maximum of 100, progress values are read as percentages.
        mProgress.setMax(100);
        mProgress.setProgress(0);


        // initView runs after setContentView because findViewById needs the inflated layout.
        initView();
    }

    /**
     * 进度显示
     * @param value
     */
    public void setProgress(int value) {
        // mProgress exists only after onCreate.
        mProgress.setProgress(value);

        //计算百分比
        int percent = (int) ((value / mProgress.getMax()) * 100);
        progressTxt.setText("下载进度：" + percent + "%");
    }

    /**
     * 初始化控件显示
     */
    private void initView() {

        //Android 消息正文的头两行串接起来超出了显示范围，可以滚动正文。
        contentTxt = (TextView) findViewById(R.id.content);

        //弹窗内容
        if (contentText != null && contentText.length() > 0){
            contentTxt.setText(contentText);
        }
        // The scrolling movement method lets long content scroll inside the TextView.
        contentTxt.setMovementMethod(ScrollingMovementMethod.getInstance());


        versionTxt = (TextView) findViewById(R.id.version_name);

        //版本名
        if (versionName != null && versionName.length() > 0){
            versionTxt.setText(versionName);
        }else {
            versionTxt.setVisibility(View.GONE);
        }


        statusBg = (RelativeLayout) findViewById(R.id.status_bg);
        statusTxt = (TextView) findViewById(R.id.net_status);
        // The stored color is applied only together with non-empty text.
        if (netTypeText != null && netTypeText.length() > 0){
            statusTxt.setText(netTypeText);
            statusTxt.setTextColor(statusColor);
        }

        progressTxt = (TextView) findViewById(R.id.progress_text);


        doupdata = (Button) findViewById(R.id.do_update);
        if (netTypeId == 0){
            doupdata.setVisibility(View.VISIBLE);
        }else {
            doupdata.setVisibility(View.GONE);
        }

        errIcon = (ImageView) findViewById(R.id.err_icon);
    }


    /**
     * This callback passes the dialog and whether the user confirmed.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    /**
     * This returns null before onCreate, so callers should attach the click listener after show.
     */
    public Button getDoupdata() {
        return doupdata;
    }

}
