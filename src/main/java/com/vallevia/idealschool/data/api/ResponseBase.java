/*
 * Shared reply status fields; the boxed AgreePrivacy can be null.
 */
package com.vallevia.idealschool.data.api;

public class ResponseBase {
    public int code;
    public String message;
    public Integer AgreePrivacy;
    public String session_id;
    public String session_name;
};
