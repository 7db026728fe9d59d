/*
 * Adds nothing to ClassUser; it gives teacher lists their own element type.
 */
package com.vallevia.idealschool.data.models;

public class TeacherUser extends ClassUser {
}
