// Stand-in for the NetEase IM SDK (not served by any registry): a team and its members; copies handed out know whether the signed-in account is a member.
package com.netease.nimlib.core;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.LinkedHashSet;
import java.util.Set;

public class TeamRecord implements Team {
    final String id;
    final TeamTypeEnum type;
    String name;
    String icon;
    /** Member accounts, in joining order. */
    final Set<String> members = new LinkedHashSet<>();
    private boolean mine;

    TeamRecord(String id, TeamTypeEnum type) {
        this.id = id;
        this.type = type;
    }

    TeamRecord viewFor(String account) {
        TeamRecord t = new TeamRecord(id, type);
        t.name = name;
        t.icon = icon;
        t.members.addAll(members);
        t.mine = account != null && members.contains(account);
        return t;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public TeamTypeEnum getType() {
        return type;
    }

    @Override
    public int getMemberCount() {
        return members.size();
    }

    @Override
    public boolean isMyTeam() {
        return mine;
    }
}
