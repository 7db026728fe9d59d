/*
 * Three class lists (mine, led and taught), each initialized empty rather than null.
 */
package com.vallevia.idealschool.data.models;

import java.util.ArrayList;
import java.util.List;

public class ClassesResponse {
    public List<ClassItem> mine_classes = new ArrayList<>();
    public List<ClassItem> lead_classes = new ArrayList<>();
    public List<ClassItem> teach_classes = new ArrayList<>();
}
