// Stand-in for the NetEase IM UIKit: picks one image; the caller's onActivityResult gets its file in "file_path".
package com.netease.nim.uikit.common.media.picker;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

public class PickImageHelper {

    public static class PickImageOption implements Serializable {
        /** Title of the picker screen. */
        public int titleResId = 0;
        public boolean multiSelect = false;
        /** Whether the picked image is cut to cropOutputImageWidth x cropOutputImageHeight. */
        public boolean crop = false;
        public int cropOutputImageWidth = 720;
        public int cropOutputImageHeight = 720;
    }

    public static void pickImage(Activity activity, int requestCode, PickImageOption option) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(PickImageActivity.EXTRA_OPTION, option);
        activity.startActivityForResult(intent, requestCode);
    }
}
