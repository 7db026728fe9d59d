// Stand-in for the NetEase IM UIKit: a round image that shows an account's avatar, a team icon or a logo URL.
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class HeadImageView extends AppCompatImageView {

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the avatar of the account's IM profile, or the default avatar. */
    public void loadBuddyAvatar(String account) {
        UserInfo userInfo = account == null ? null : NimUIKit.getUserInfoProvider().getUserInfo(account);
        load(userInfo != null ? userInfo.getAvatar() : null, R.drawable.nim_avatar_default);
    }

    /** Shows the team's icon, or the default group icon. */
    public void loadTeamIconByTeam(Team team) {
        load(team != null ? team.getIcon() : null, R.drawable.nim_avatar_group);
    }

    public void loadAvatar(String url) {
        load(url, R.drawable.nim_avatar_default);
    }

    public void loadSchoolLogo(String url, int defaultResId) {
        load(url, defaultResId);
    }

    private void load(String url, int defaultResId) {
        if (TextUtils.isEmpty(url)) {
            Glide.with(getContext().getApplicationContext()).clear(this);
            setImageResource(defaultResId);
            return;
        }
        Glide.with(getContext().getApplicationContext())
                .load(url)
                .apply(new RequestOptions().circleCrop().placeholder(defaultResId).error(defaultResId))
                .into(this);
    }
}
