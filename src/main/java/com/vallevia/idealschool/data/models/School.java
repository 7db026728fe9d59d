/*
 * School record from the school list and info requests, holding public and LAN server URLs, API
 * gateways and per-system hosts.
 */
package com.vallevia.idealschool.data.models;

import java.util.ArrayList;

public class School {
    /*{
         "id": "20000805",
         "name": "...",
         "logo_url":	"...",
         "code": "...",
         "server_url_lan":	"...",
         "server_url":	"...",
         "gps_distance": "num",	//单位米
         "root_dept_id" : "",

         "systems": [
             {
                 "name": "manager",
                 "host_lan":	"...",
                 "host_wan":	"...",
             }
         ],
         "information": [
             {
                 "manager": {"url": "..."}
             }
         ]
     }*/

    public String id;
    public String name;
    public String code;
    public String logo_url;
    public String server_url;
    public String server_url_lan;
    /**
     * One entry per named system, each with LAN and WAN hosts.
     */
    public ArrayList<SchoolSystem> systems;
    /**
     * Starts as an empty string rather than null.
     */
    public String distance = "";
    public String is_positioning;
    /**
     * Boxed Integer, so it stays null unless a value is assigned.
     */
    public Integer is_face_recognition;
    public String api_gateway;
    public String api_gateway_lan;
    public String start_page;
    public String root_dept_id;
    public String school_page;
}
