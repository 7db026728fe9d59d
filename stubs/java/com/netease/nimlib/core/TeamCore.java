// Stand-in for the NetEase IM SDK (not served by any registry): the teams (group chats) of the process.
package com.netease.nimlib.core;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeamCore implements TeamService {
    private final Map<String, TeamRecord> teams = new LinkedHashMap<>();
    private long nextId = 100001;

    /** Member accounts of the team, or null for an unknown team. Call under ImCore.LOCK. */
    List<String> members(String teamId) {
        TeamRecord t = teams.get(teamId);
        return t == null ? null : new ArrayList<>(t.members);
    }

    @Override
    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                         String postscript, List<String> members) {
        Team created;
        synchronized (ImCore.LOCK) {
            String me = ImCore.account;
            if (me == null) {
                return SimpleFuture.failed(ResponseCode.RES_ECONNECTION);
            }
            // Team ids count up from 100001 within this process, whereas the SDK gets them from
            // its server.
            TeamRecord t = new TeamRecord(String.valueOf(nextId++), type == null ? TeamTypeEnum.Normal : type);
            t.members.add(me);
            StringBuilder names = new StringBuilder(ImCore.user(me).name);
            for (String a : members == null ? Collections.<String>emptyList() : members) {
                UserRecord u = ImCore.user(a);
                if (u != null && t.members.add(u.account)) {
                    names.append('、').append(u.name);
                }
            }
            Object name = fields == null ? null : fields.get(TeamFieldEnum.Name);
            t.name = name != null && !String.valueOf(name).isEmpty() ? String.valueOf(name) : names.toString();
            if (fields != null) {
                t.icon = (String) fields.get(TeamFieldEnum.ICON);
            }
            teams.put(t.id, t);
            created = t.viewFor(me);
        }
        return SimpleFuture.success(new CreateTeamResult(created));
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
                if (me != null && t.members.contains(me)) {
                    list.add(t.viewFor(me));
                }
            }
        }
        return list;
    }

    @Override
    public Team queryTeamBlock(String teamId) {
        synchronized (ImCore.LOCK) {
            TeamRecord t = teams.get(teamId);
            return t == null ? null : t.viewFor(ImCore.account);
        }
    }
}
