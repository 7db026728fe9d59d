package com.vallevia.idealschool.data.models;

public class ClassItem {
    /*
        "mine_classes": [
            {
                "class_id": 3166,
                    "class_name": "预学-16级-聪明班"
            },
            {
                "class_id": 999,
                    "class_name": "空间陪伴班"
            }
        ],
        "lead_classes": [
            {
                "class_id": 2976,
                    "class_name": "幼儿手工兴趣班"
            }
        ],
        "teach_classes": [
            {
                "class_id": 2968,
                    "class_name": "幼儿口才兴趣班"
            }
        ]
    }*/
    public String class_id;
    public String class_name;
    public int student_count;
}
