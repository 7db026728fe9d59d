/*
 * Named system entry with LAN and WAN hosts, a type, and raw JSON information values.
 */
package com.vallevia.idealschool.data.models;

import com.google.gson.JsonPrimitive;

import java.util.HashMap;

public class SchoolSystem {

    public String name;
    public String host_lan;
    public String host_wan;
    public String type; // app 或 api
    public HashMap<String, JsonPrimitive> information;
}
