/*
 * Data holder with two string lists, appserver and cordova.
 */
package com.vallevia.idealschool.apps.helper;

import java.util.List;

public class WebCacheModel {
    public List<String> appserver;
    public List<String> cordova;
}
