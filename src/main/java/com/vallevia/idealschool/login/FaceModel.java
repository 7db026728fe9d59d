/*
 * Plain data holder pairing a face_data string with an integer code.
 */
package com.vallevia.idealschool.login;

public class FaceModel {
    public String face_data;
    public int code;
}
