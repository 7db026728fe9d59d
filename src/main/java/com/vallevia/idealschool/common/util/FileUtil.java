package com.vallevia.idealschool.common.util;

import java.io.File;

public class FileUtil {

    /**
     * Deletes the folder at path with everything in it. A missing path is left alone.
     */
    public static void delFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            return;
        }
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    delFolder(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
        folder.delete();
    }
}
