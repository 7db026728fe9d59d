/*
 * Request base holding one AppVersionCode integer, zero unless set.
 */
package com.vallevia.idealschool.data.api;

/**
 * 请求基础类
 */
public class RequestBase {
    public int AppVersionCode;
}
