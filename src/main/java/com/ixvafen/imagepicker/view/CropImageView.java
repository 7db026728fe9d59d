package com.ixvafen.imagepicker.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image view of the picker's crop screen.
 */
public class CropImageView extends ImageView {
    public CropImageView(Context context) {
        super(context);
    }
}
