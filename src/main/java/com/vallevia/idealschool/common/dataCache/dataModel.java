/*
 * Holds a model's name, package name and version as package-private fields.
 */
package com.vallevia.idealschool.common.dataCache;

public class dataModel{
    String modelName;
    String packageName;
    String version;
}
