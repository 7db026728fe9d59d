/*
 * Class assignment: class id, teacher name, and whether the class is led.
 */
package com.vallevia.idealschool.data.models;

public class TeachItem {
    public String class_id;
    public boolean lead;
    public String teach_name;
}
