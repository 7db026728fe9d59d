/*
 * RequestSelectUsers body. The constructor keeps the caller's list itself, so later changes to
 * that list show through.
 */
package com.vallevia.idealschool.data.models;

import java.util.ArrayList;
import java.util.List;

public class UserAccids {
    public List<String> accids;

    public UserAccids(ArrayList<String> input) {
        this.accids = input;
    }
}
