// Stand-in for the NetEase IM SDK (not served by any registry): a message's file (kept as a local path; url is a file:// URL of it).
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    private String path;
    private long size;
    private String url;
    private String displayName;

    public FileAttachment() {
    }

    public FileAttachment(File file, String displayName) {
        if (file != null) {
            path = file.getAbsolutePath();
            size = file.length();
            url = "file://" + path;
        }
        this.displayName = displayName != null ? displayName : (file != null ? file.getName() : null);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getExtension() {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? null : path.substring(dot + 1);
    }
}
