/*
 * Per-system entry in a login reply: system name, token and user id.
 */
package com.vallevia.idealschool.data.models;

public class UserSystem {
    public String name;
    public String token;
    public String user_id;
}
