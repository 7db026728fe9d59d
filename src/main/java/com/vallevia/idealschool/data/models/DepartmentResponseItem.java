/*
 * One flat department entry from RequestDepartments, with id, name, parent link and headcount.
 */
package com.vallevia.idealschool.data.models;

public class DepartmentResponseItem {
    /*
    [
        {
            "id":"b9585d7a5539ac45afdbc75bd86a24b9",
            "name":"count4",
            "parent_id":null,
            "headcount":1,
            "people":null
        }
    ]*/
    public String id;
    public String name;
    /**
     * Null in the sample above.
     */
    public String parent_id;
    public int headcount;
    public String people;
}
