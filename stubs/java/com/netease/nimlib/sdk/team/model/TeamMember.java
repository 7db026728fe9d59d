// Stand-in for the NetEase IM SDK (not served by any registry): a member of a team.
package com.netease.nimlib.sdk.team.model;

import java.io.Serializable;

public interface TeamMember extends Serializable {
    String getTid();

    String getAccount();

    long getJoinTime();
}
