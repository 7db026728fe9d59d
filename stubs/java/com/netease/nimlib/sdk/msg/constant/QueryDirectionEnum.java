// Stand-in for the NetEase IM SDK (not served by any registry): direction of a history query from its anchor message.
package com.netease.nimlib.sdk.msg.constant;

public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
