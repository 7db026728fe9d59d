/*
 * Drives the picker's ImageCropActivity as a video preview, built straight from an intent with a
 * path extra. It checks that the video view plays that URI, and that OK returns the picker's
 * current selection with result code 1004 and the origin flag. It also checks that back finishes
 * with no result. Not extending SignedInTest, it resets the picker's shared selection itself.
 */
package com.vallevia.idealschool;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.ui.ImageCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The picker's video preview plays the video; OK hands back the picker's selection. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {

    /**
     * Each call builds a new activity through its full setup, with the given URI as the path
     * extra.
     */
    private static ImageCropActivity preview(String path) {
        return Robolectric.buildActivity(ImageCropActivity.class,
                new Intent().setClassName("com.vallevia.idealschool", ImageCropActivity.class.getName()).putExtra("path", path))
                .setup().get();
    }

    @Test
    public void playsTheVideoOkReturnsTheSelectionBackCloses() {
        ImageItem picked = new ImageItem();
        picked.path = "/sdcard/DCIM/clip.mp4";
        picked.mimeType = "video/mp4";
        // The picker's selection is a singleton that outlives a test, so it is emptied before the
        // one clip is added.
        ImagePicker.getInstance().getSelectedImages().clear();
        ImagePicker.getInstance().getSelectedImages().add(picked);

        ImageCropActivity screen = preview("file:///sdcard/DCIM/clip.mp4");
        VideoView video = screen.findViewById(R.id.cv_crop_video);
        assertEquals(View.VISIBLE, video.getVisibility());
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("file:///sdcard/DCIM/clip.mp4", shadow.getVideoURIString());
        // Fires the prepared listener by hand with a null player; the START state shows the screen
        // started playback from it.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        Button ok = screen.findViewById(R.id.btn_ok);
        assertEquals(screen.getString(R.string.complete), ok.getText().toString());
        ok.performClick();
        assertEquals(1004, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        @SuppressWarnings("unchecked")
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) result.getSerializableExtra("extra_result_items");
        assertEquals(1, items.size());
        assertEquals(picked.path, items.get(0).path);
        // Along with the one selected item, OK sets extra_isOrigin to true.
        assertTrue(result.getBooleanExtra("extra_isOrigin", false));
        assertTrue(screen.isFinishing());

        // back closes without a result
        screen = preview("file:///sdcard/DCIM/clip.mp4");
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
        // Back sets no result, so the code stays at the default RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
