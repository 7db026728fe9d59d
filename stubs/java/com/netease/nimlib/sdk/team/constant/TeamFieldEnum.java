// Stand-in for the NetEase IM SDK (not served by any registry): team fields given when a team is created.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name, ICON
}
