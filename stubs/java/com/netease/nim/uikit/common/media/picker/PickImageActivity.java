// Stand-in for the NetEase IM UIKit: asks the system for one image, copies it to a file (cut to size when asked) and returns its path.
package com.netease.nim.uikit.common.media.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PickImageActivity extends Activity {

    public static final String EXTRA_OPTION = "option";
    public static final String RESULT_FILE_PATH = "file_path";

    private static final int REQUEST_SYSTEM_PICK = 1;

    private PickImageHelper.PickImageOption option;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        option = (PickImageHelper.PickImageOption) getIntent().getSerializableExtra(EXTRA_OPTION);
        if (option == null) {
            option = new PickImageHelper.PickImageOption();
        }
        if (option.titleResId != 0) {
            setTitle(option.titleResId);
        }
        if (savedInstanceState == null) {
            // The pick always asks the system for a single image and never reads the option's
            // multiSelect, unlike the UIKit picker, which lets the user choose several images when
            // multiSelect is set.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, REQUEST_SYSTEM_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICK) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = copyToFile(data.getData());
        }
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, path));
        }
        finish();
    }

    private String copyToFile(Uri uri) {
        String dirName = NimUIKit.getOptions() != null ? NimUIKit.getOptions().appCacheDir : null;
        File dir = TextUtils.isEmpty(dirName) ? new File(getCacheDir(), "picker") : new File(dirName, "picker");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "pick_" + System.currentTimeMillis() + ".jpg");
        try {
            if (option.crop && cropTo(uri, file)) {
                return file.getAbsolutePath();
            }
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    return null;
                }
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }

    /** Cuts the centre of the image to the option's aspect and scales it to the option's size; false when it cannot be decoded. */
    private boolean cropTo(Uri uri, File file) throws Exception {
        Bitmap source;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            source = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return false;
        }
        int outW = option.cropOutputImageWidth;
        int outH = option.cropOutputImageHeight;
        int w = source.getWidth();
        int h = source.getHeight();
        int cropW = Math.min(w, h * outW / outH);
        int cropH = Math.min(h, w * outH / outW);
        Bitmap cut = Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        Bitmap scaled = Bitmap.createScaledBitmap(cut, outW, outH, true);
        try (OutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return true;
    }
}
