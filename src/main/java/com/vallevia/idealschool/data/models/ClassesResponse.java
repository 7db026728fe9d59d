package com.vallevia.idealschool.data.models;

import java.util.ArrayList;
import java.util.List;

public class ClassesResponse {
    public ClassItem mine_classes;
    public List<ClassItem> lead_classes = new ArrayList<>();
    public List<ClassItem> teach_classes = new ArrayList<>();
}
