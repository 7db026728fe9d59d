package com.ixvafen.imagepicker;

import com.ixvafen.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * Process-wide picker state: the items picked so far, which the preview screen hands back.
 */
public class ImagePicker {
    private static ImagePicker mInstance;

    /** Key of the current pick, if the caller set one. */
    public String key;

    private final ArrayList<ImageItem> mSelectedImages = new ArrayList<>();

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (mInstance == null) {
            mInstance = new ImagePicker();
        }
        return mInstance;
    }

    /** The live list of picked items. */
    public ArrayList<ImageItem> getSelectedImages() {
        return mSelectedImages;
    }
}
