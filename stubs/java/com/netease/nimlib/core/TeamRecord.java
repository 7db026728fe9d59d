// Stand-in for the NetEase IM SDK (not served by any registry): a team and its members; copies handed out know whether the signed-in account is a member.
package com.netease.nimlib.core;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.LinkedHashMap;
import java.util.Map;

public class TeamRecord implements Team {
    final String id;
    final TeamTypeEnum type;
    final String creator;
    final long createTime;
    String name;
    String icon;
    String introduce;
    String announcement;
    /** Member account -> time it joined. */
    final Map<String, Long> members = new LinkedHashMap<>();
    private boolean mine;

    TeamRecord(String id, TeamTypeEnum type, String creator, long createTime) {
        this.id = id;
        this.type = type;
        this.creator = creator;
        this.createTime = createTime;
    }

    TeamRecord viewFor(String account) {
        TeamRecord t = new TeamRecord(id, type, creator, createTime);
        t.name = name;
        t.icon = icon;
        t.introduce = introduce;
        t.announcement = announcement;
        t.members.putAll(members);
        t.mine = account != null && members.containsKey(account);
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
    public String getIntroduce() {
        return introduce;
    }

    @Override
    public String getAnnouncement() {
        return announcement;
    }

    @Override
    public String getCreator() {
        return creator;
    }

    @Override
    public int getMemberCount() {
        return members.size();
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public boolean isMyTeam() {
        return mine;
    }

    static class Member implements TeamMember {
        private final String tid;
        private final String account;
        private final long joinTime;

        Member(String tid, String account, long joinTime) {
            this.tid = tid;
            this.account = account;
            this.joinTime = joinTime;
        }

        @Override
        public String getTid() {
            return tid;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public long getJoinTime() {
            return joinTime;
        }
    }
}
