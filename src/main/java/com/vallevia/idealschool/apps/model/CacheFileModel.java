/*
 * Holds a school id and a list of string maps, sent as one request.
 */
package com.vallevia.idealschool.apps.model;

import java.util.List;
import java.util.Map;

public class CacheFileModel {
    public String school_id;
    public List<Map<String, String>> data;
}
