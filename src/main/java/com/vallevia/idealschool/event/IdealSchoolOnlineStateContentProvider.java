/*
 * Supplies the UIKit with online-state text, which is always null here, so none is shown.
 */
package com.vallevia.idealschool.event;

import com.netease.nim.uikit.api.model.OnlineStateContentProvider;

/**
 * 在线状态文案：应用不订阅在线状态，不显示
 */
public class IdealSchoolOnlineStateContentProvider implements OnlineStateContentProvider {

    @Override
    public String getDetailDisplay(String account) {
        return null;
    }
}
