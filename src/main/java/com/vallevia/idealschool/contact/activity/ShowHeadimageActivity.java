/*
 * Shows the signed-in user's avatar on its own page. When an account is stored and the UIKit
 * provider has user info for it, the image is loaded from the avatar URL. Otherwise the default
 * avatar drawable is shown. The switch callback and the lifecycle overrides do no work beyond
 * calling their base methods.
 */
package com.vallevia.idealschool.contact.activity;

import android.os.Bundle;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.common.imageView.MyImageView;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.my.adapter.MySettingsAdapter;
import com.vallevia.idealschool.my.model.SettingTemplate;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class ShowHeadimageActivity extends UI implements MySettingsAdapter.SwitchChangeListener {


    MyImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_image_show);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = "头像";
        options.isNeedNavigate = true;
        setToolBar(R.id.toolbar, options);
        imageView = findViewById(R.id.show_head_image);
        // Either a missing stored account or missing user info falls back to the same default
        // avatar.
        if (Preferences.getNIMUserAccount()!= null){
            UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(Preferences.getNIMUserAccount());
            if (userInfo!=null)
                imageView.setImageURL(userInfo.getAvatar());
            else {
                imageView.setImageResource(R.drawable.nim_avatar_default);
            }
        }else {
            imageView.setImageResource(R.drawable.nim_avatar_default);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSwitchChange(SettingTemplate item, boolean isChecked) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
