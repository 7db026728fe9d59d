/*
 * Teachers of a class, split into lead and teaching lists, both initialized empty.
 */
package com.vallevia.idealschool.data.models;

import java.util.ArrayList;
import java.util.List;

public class TeacherResponse {
    public List<TeacherUser> lead_teachers = new ArrayList<>();
    public List<TeacherUser> teach_teachers = new ArrayList<>();
}
