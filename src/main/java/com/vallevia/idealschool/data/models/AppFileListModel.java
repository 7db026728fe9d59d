/*
 * Cache/manifest reply: app entries as string maps, plus file names.
 */
package com.vallevia.idealschool.data.models;

import java.util.List;
import java.util.Map;

public class AppFileListModel {
    public List<Map<String,String>> applist;
    public List<String> filelist;
}
