package com.vallevia.idealschool.data.models;

import java.util.List;

public class DepartmentTreeResponseItem {
    /*
    [
        "id": "36513",
        "name": "学生",
        "children": [
            {
                "id": "af2fde83251bc9478fa7f4d4ed87a329",
                "name": "初一（1）班",
                "children": [
                    {
                        "id": "5422",
                        "name": "...",
                        "children": []
                    },
                    {
                        "id": "6742",
                        "name": "...",
                        "children": []
                    }
                ]
            }
        ]
    ]*/

    public String id;
    public String name;
    public List<DepartmentTreeResponseItem> children;
}
