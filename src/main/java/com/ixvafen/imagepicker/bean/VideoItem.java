/*
 * Holds one video's metadata in public fields. Equality depends only on a case-insensitive path
 * and the add time, so items that differ in other fields still match.
 */
package com.ixvafen.imagepicker.bean;

import java.io.Serializable;

public class VideoItem implements Serializable {

    public String name;       //图片的名字
    public String path;       //图片的路径
    public long size;         //图片的大小
    public int width;         //图片的宽度
    public int height;        //图片的高度
    public String mimeType;   //图片的类型
    public long addTime;      //图片的创建时间
    public String VideoPath;

    @Override
    public boolean equals(Object o) {
        if (o instanceof VideoItem) {
            VideoItem item = (VideoItem) o;
            return this.path.equalsIgnoreCase(item.path) && this.addTime == item.addTime;
        }
        // Any other type falls back to reference identity.
        return super.equals(o);
    }
}
