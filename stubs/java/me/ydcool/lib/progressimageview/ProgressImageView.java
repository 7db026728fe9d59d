// Stand-in for ProgressImageView (me.ydcool.lib.progressimageview, not served by any registry): an
// ImageView used as an app icon cell; images are loaded into it like into any ImageView.
package me.ydcool.lib.progressimageview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ProgressImageView extends AppCompatImageView {

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
