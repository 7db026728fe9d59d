/*
 * Creates an advanced team with only its name preset and shows a progress dialog while the request
 * runs. Each of the three callback outcomes dismisses the dialog first and then shows a toast.
 * Only success goes on to open the new team's chat through SessionHelper, using the team id from
 * the result. The callback holds on to the context until the request answers.
 */
package com.vallevia.idealschool.team;

import android.content.Context;
import android.widget.Toast;

import com.vallevia.idealschool.session.SessionHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Creates group chats.
 */
public class TeamCreateHelper {

    /**
     * Creates an advanced team with the given name and members, then opens its chat.
     */
    public static void createAdvancedTeamWithName(final Context context, List<String> memberAccounts, String name) {
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name);
        DialogMaker.showProgressDialog(context, "正在创建群组...");
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Advanced, "", memberAccounts)
                .setCallback(new RequestCallback<CreateTeamResult>() {
                    @Override
                    public void onSuccess(CreateTeamResult result) {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(context, "创建群组成功", Toast.LENGTH_SHORT).show();
                        SessionHelper.startTeamSession(context, result.getTeam().getId());
                    }

                    @Override
                    public void onFailed(int code) {
                        DialogMaker.dismissProgressDialog();
                        // A plain failure adds the SDK's code to the toast. An exception gets the
                        // message without a code.
                        Toast.makeText(context, "创建群组失败: " + code, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(context, "创建群组失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
