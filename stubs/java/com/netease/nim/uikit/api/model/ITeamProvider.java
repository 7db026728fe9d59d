// Stand-in for the NetEase IM UIKit: teams of the signed-in account, from the IM SDK's TeamService.
package com.netease.nim.uikit.api.model;

import com.netease.nimlib.sdk.team.model.Team;

public interface ITeamProvider {
    /** The team, or null when the IM SDK does not know it. */
    Team getTeamById(String teamId);
}
