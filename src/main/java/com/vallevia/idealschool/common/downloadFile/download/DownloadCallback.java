/*
 * Reports a file download's progress and pause as bytes done against the total, then its success
 * with the file or its failure.
 */
package com.vallevia.idealschool.common.downloadFile.download;

import java.io.File;

public interface DownloadCallback {
    void onSuccess(File file);//下载成功

    void onFailure(Exception e);//下载失败。

    void onProgress(long currentLength, long totalLength);//更新下载进度

    void onPause(long currentLength, long totalLength);//下载暂停
}
