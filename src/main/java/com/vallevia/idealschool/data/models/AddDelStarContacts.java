/*
 * Body for both the add and delete starred-contact requests.
 */
package com.vallevia.idealschool.data.models;

import java.util.ArrayList;
import java.util.List;

public class AddDelStarContacts {
    public List<String> contact_accids = new ArrayList<>();
    public String collector_accid;
}
