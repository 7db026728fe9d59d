package com.vallevia.idealschool.common.imageView;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

/**
 * Image view that can show a picture from a URL.
 */
public class MyImageView extends AppCompatImageView {

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the picture at url into this view; an empty url leaves the view as it is. */
    public void setImageURL(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        new Picasso.Builder(getContext()).build().load(url).into(this);
    }
}
