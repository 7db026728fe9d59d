// Stand-in for the NetEase IM SDK (not served by any registry): file upload; the file is kept under the app's files dir and answered as a file:// URL.
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.AbortableFuture;

import java.io.File;

public interface NosService {
    AbortableFuture<String> upload(File file, String mimeType);
}
