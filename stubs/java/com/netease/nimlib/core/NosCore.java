// Stand-in for the NetEase IM SDK (not served by any registry): upload: the file is copied under the app's files dir (nim/nos) and answered as a file:// URL.
package com.netease.nimlib.core;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.nos.NosService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class NosCore implements NosService {
    @Override
    public AbortableFuture<String> upload(File file, String mimeType) {
        if (file == null || !file.isFile() || ImCore.getContext() == null) {
            return SimpleFuture.failed(ResponseCode.RES_EPARAM);
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        final File dir = new File(ImCore.getContext().getFilesDir(), "nim/nos");
        final File out = new File(dir, UUID.randomUUID() + (dot < 0 ? "" : name.substring(dot)));
        try {
            dir.mkdirs();
            try (InputStream in = new FileInputStream(file); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
            }
        } catch (Exception e) {
            out.delete();
            return SimpleFuture.failed(ResponseCode.RES_EXCEPTION);
        }
        return SimpleFuture.success("file://" + out.getAbsolutePath()).onAbort(new Runnable() {
            @Override
            public void run() {
                out.delete();
            }
        });
    }
}
