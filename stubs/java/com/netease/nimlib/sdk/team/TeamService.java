// Stand-in for the NetEase IM SDK (not served by any registry): teams (group chats) of the signed-in account.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface TeamService {
    /** Creates a team owned by the signed-in account with it and the known accounts of members. */
    InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                  String postscript, List<String> members);

    /** The teams the signed-in account belongs to, oldest first. */
    InvocationFuture<List<Team>> queryTeamList();

    List<Team> queryTeamListBlock();

    Team queryTeamBlock(String teamId);
}
