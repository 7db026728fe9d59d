/*
 * Plays the video whose URI arrives in the "path" intent extra, then hands back the picker's
 * current selection when the user confirms. Views, the layout and strings are looked up by name at
 * runtime in the application's package. Their IDs are kept in fields so onClick can match against
 * them. Back closes without a result, while OK sets result code 1004.
 */
package com.ixvafen.imagepicker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.view.CropImageView;

import java.util.ArrayList;

public class ImageCropActivity extends Activity implements View.OnClickListener{

    private Bitmap mBitmap;

    private boolean mIsSaveRectangle;
    private int mOutputX;
    private int mOutputY;
    private ImagePicker imagePicker;

    private CropImageView mCropImageView;
    private ArrayList<ImageItem> mImageItems;

    /**
     * Resolved by name in onCreate before any listener is attached, so onClick can compare the
     * clicked view's id against them.
     */
    private int res_btn_ok;
    private int res_btn_back;
    private Button playBtn;

    private VideoView mVideoView;

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context appContext = this.getApplicationContext();
        Resources appRes = appContext.getResources();
        Resources activityRes = super.getResources();
        // Replaces the activity's resource configuration with defaults before the layout and
        // strings load. The screen then ignores device settings such as font scale.
        Configuration newConfig = new Configuration();
        newConfig.setToDefaults();//设置默认
        activityRes.updateConfiguration(newConfig, activityRes.getDisplayMetrics());//将自定义的配置"覆盖"系统默认的配置
        String packageName = appContext.getPackageName();

        path = getIntent().getStringExtra("path");

        // getIdentifier returns 0 when no resource has that name, so the layout must define btn_ok
        // and btn_back.
        res_btn_ok = appRes.getIdentifier("btn_ok","id",packageName); //目标id
        res_btn_back = appRes.getIdentifier("btn_back","id",packageName); //目标id

        setContentView(appRes.getIdentifier("activity_image_crop","layout",packageName));
        imagePicker = ImagePicker.getInstance();
        String key = imagePicker.key;

        findViewById(res_btn_back).setOnClickListener(this);

        Button btnOk =(Button) findViewById(res_btn_ok);
        btnOk.setText(getString(appRes.getIdentifier("complete","string",packageName)));
        btnOk.setOnClickListener(this);

        mVideoView = (VideoView) findViewById(appRes.getIdentifier("cv_crop_video","id",packageName));
        mVideoView.setVisibility(View.VISIBLE);
        playBtn = (Button) findViewById(appRes.getIdentifier("play_video","id",packageName));
        Uri uri = Uri.parse(path);
        mVideoView.setVideoURI(uri);
        MediaController mediaController = new MediaController(this);
        mVideoView.setMediaController(mediaController);
        // Starts playback as soon as the player has loaded the video, without waiting for a tap.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoView.start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id ==res_btn_back){
            this.finish();
        }else if (id ==res_btn_ok){
            // Returns the shared ImagePicker selection, flagged as original, rather than anything
            // chosen on this screen.
            Intent intent = new Intent();
            intent.putExtra("extra_result_items",imagePicker.getSelectedImages());
            intent.putExtra("extra_isOrigin" , true);
            setResult(1004, intent);
            finish();
        }
    }
}
