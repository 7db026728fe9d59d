package com.vallevia.idealschool.data.models;

import java.util.Map;

public class AppItem {
    /*{
        "id": "1",
            "name": "基础应用",
            "apps": [
                {
                    "id": 17,
                    "name": "教育管理",
                    "url": "...",
                    "key": "manager",
                    "logo": "..."
                }
            ]
    }*/

    public String id;
    public String name;
    public String url;
    public String key;
    public String logo;
    public String version;
    public Map<String,Integer> redDot;
}
