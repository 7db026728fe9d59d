package com.vallevia.idealschool;

/**
 * This class stores all permission declarations required for your apk.
 */
@SuppressWarnings("unused")
public final class Manifest {
    /**
     * These values are the same as values in your AndroidManifest.xml file.
     * If you change the value of the android:name attribute of a <permission>
     * element, you must also change the value of the corresponding constant
     * in this class.
     */
    public static final class permission {
        /**
         * The package prefix keeps these permission names distinct from permissions declared by
         * other apps.
         */
        public static final String RECEIVE_MSG = "com.vallevia.idealschool.permission.RECEIVE_MSG";
        public static final String MIPUSH_RECEIVE = "com.vallevia.idealschool.permission.MIPUSH_RECEIVE";
    }
}
