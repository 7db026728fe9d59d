// Stand-in for the NetEase IM SDK (not served by any registry): kind of team (group chat).
package com.netease.nimlib.sdk.team.constant;

public enum TeamTypeEnum {
    Normal, Advanced
}
