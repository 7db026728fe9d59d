/*
 * Declares an empty public class that has no fields or methods.
 */
package com.vallevia.idealschool.main.helper;

public class CacheHelper {

}
