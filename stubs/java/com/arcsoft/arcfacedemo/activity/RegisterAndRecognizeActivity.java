// Stand-in for RegisterAndRecognizeActivity of the ArcSoft face demo (not served by any registry):
// the face registration screen that LoginActivity opens with "accid" and "api_gateway". Without a
// camera engine licence it only tells the person that registration cannot be done on this device.
package com.arcsoft.arcfacedemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.arcsoft.face.FaceEngine;

public class RegisterAndRecognizeActivity extends Activity {

    private static final String APP_ID = "YOUR_ARCFACE_APP_ID";
    private static final String SDK_KEY = "YOUR_ARCFACE_SDK_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("人脸注册");

        String accid = getIntent().getStringExtra("accid");
        int code = FaceEngine.activeOnline(this, APP_ID, SDK_KEY);

        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setPadding(48, 48, 48, 48);
        text.setText("人脸识别引擎未激活，无法注册人脸（错误码 " + code + "）\n账号：" + accid);
        setContentView(text);
    }
}
