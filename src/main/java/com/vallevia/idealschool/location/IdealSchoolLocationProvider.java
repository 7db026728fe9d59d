package com.vallevia.idealschool.location;

import com.netease.nim.uikit.api.model.LocationProvider;

/**
 * 地理位置提供者（聊天中的位置消息）
 */
public class IdealSchoolLocationProvider implements LocationProvider {
}
