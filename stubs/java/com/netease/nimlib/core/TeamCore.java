// Stand-in for the NetEase IM SDK (not served by any registry): the teams (group chats) of the process.
package com.netease.nimlib.core;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeamCore implements TeamService, TeamServiceObserver {
    private final Observers<List<Team>> updateObservers = new Observers<>();
    private final Observers<Team> removeObservers = new Observers<>();
    private final Map<String, TeamRecord> teams = new LinkedHashMap<>();
    private long nextId = 100001;

    /** Member accounts of the team, or null for an unknown team. Call under ImCore.LOCK. */
    List<String> members(String teamId) {
        TeamRecord t = teams.get(teamId);
        return t == null ? null : new ArrayList<>(t.members.keySet());
    }

    @Override
    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                         String postscript, List<String> members) {
        Team created;
        List<String> failed = new ArrayList<>();
        synchronized (ImCore.LOCK) {
            String me = ImCore.account;
            if (me == null) {
                return SimpleFuture.failed(ResponseCode.RES_ECONNECTION);
            }
            long now = System.currentTimeMillis();
            TeamRecord t = new TeamRecord(String.valueOf(nextId++), type == null ? TeamTypeEnum.Normal : type, me, now);
            t.members.put(me, now);
            StringBuilder names = new StringBuilder(ImCore.user(me).name);
            for (String a : members == null ? Collections.<String>emptyList() : members) {
                UserRecord u = ImCore.user(a);
                if (u == null) {
                    failed.add(a);
                } else if (!t.members.containsKey(u.account)) {
                    t.members.put(u.account, now);
                    names.append('、').append(u.name);
                }
            }
            Object name = fields == null ? null : fields.get(TeamFieldEnum.Name);
            t.name = name != null && !String.valueOf(name).isEmpty() ? String.valueOf(name) : names.toString();
            if (fields != null) {
                t.icon = (String) fields.get(TeamFieldEnum.ICON);
                t.introduce = (String) fields.get(TeamFieldEnum.Introduce);
                t.announcement = (String) fields.get(TeamFieldEnum.Announcement);
            }
            teams.put(t.id, t);
            created = t.viewFor(me);
        }
        updateObservers.post(Collections.singletonList(created));
        return SimpleFuture.success(new CreateTeamResult(created, failed));
    }

    @Override
    public InvocationFuture<List<Team>> queryTeamList() {
        return SimpleFuture.success(queryTeamListBlock());
    }

    @Override
    public List<Team> queryTeamListBlock() {
        List<Team> list = new ArrayList<>();
        synchronized (ImCore.LOCK) {
            String me = ImCore.account;
            for (TeamRecord t : teams.values()) {
                if (me != null && t.members.containsKey(me)) {
                    list.add(t.viewFor(me));
                }
            }
        }
        return list;
    }

    @Override
    public InvocationFuture<Team> queryTeam(String teamId) {
        Team t = queryTeamBlock(teamId);
        return t == null ? SimpleFuture.<Team>failed(ResponseCode.RES_ENONEXIST) : SimpleFuture.success(t);
    }

    @Override
    public Team queryTeamBlock(String teamId) {
        synchronized (ImCore.LOCK) {
            TeamRecord t = teams.get(teamId);
            return t == null ? null : t.viewFor(ImCore.account);
        }
    }

    @Override
    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        synchronized (ImCore.LOCK) {
            TeamRecord t = teams.get(teamId);
            if (t == null) {
                return SimpleFuture.failed(ResponseCode.RES_ENONEXIST);
            }
            List<TeamMember> list = new ArrayList<>();
            for (Map.Entry<String, Long> e : t.members.entrySet()) {
                list.add(new TeamRecord.Member(t.id, e.getKey(), e.getValue()));
            }
            return SimpleFuture.success(list);
        }
    }

    @Override
    public InvocationFuture<Void> quitTeam(String teamId) {
        Team left;
        synchronized (ImCore.LOCK) {
            TeamRecord t = teams.get(teamId);
            String me = ImCore.account;
            if (t == null || me == null || t.members.remove(me) == null) {
                return SimpleFuture.failed(ResponseCode.RES_ENONEXIST);
            }
            left = t.viewFor(me);
        }
        removeObservers.post(left);
        return SimpleFuture.success(null);
    }

    @Override
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        updateObservers.register(observer, register);
    }

    @Override
    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        removeObservers.register(observer, register);
    }
}
