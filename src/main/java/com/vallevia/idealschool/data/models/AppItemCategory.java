/*
 * Named group of app entries, as listed by the Apps request.
 */
package com.vallevia.idealschool.data.models;

import java.util.ArrayList;
import java.util.List;

public class AppItemCategory {
    public String group_id;
    public String category;
    public List<AppItem> apps = new ArrayList<>();
}
