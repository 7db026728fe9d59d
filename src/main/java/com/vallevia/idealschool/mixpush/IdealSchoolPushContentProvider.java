package com.vallevia.idealschool.mixpush;

import com.netease.nim.uikit.api.model.CustomPushContentProvider;

/**
 * 推送的自定义内容：不改动，推送使用 SDK 的默认文案
 */
public class IdealSchoolPushContentProvider implements CustomPushContentProvider {
}
