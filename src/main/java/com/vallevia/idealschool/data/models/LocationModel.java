/*
 * Body for PostLocation: device and user ids, with coordinates as strings.
 */
package com.vallevia.idealschool.data.models;

public class LocationModel {

    public String device_id;
    public String user_id;
    public String accid;
    public String lat;
    public String lon;
}
