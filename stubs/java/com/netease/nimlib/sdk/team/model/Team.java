// Stand-in for the NetEase IM SDK (not served by any registry): a team (group chat).
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import java.io.Serializable;

public interface Team extends Serializable {
    String getId();

    String getName();

    String getIcon();

    TeamTypeEnum getType();

    int getMemberCount();

    /** Whether the signed-in account is a member. */
    boolean isMyTeam();
}
