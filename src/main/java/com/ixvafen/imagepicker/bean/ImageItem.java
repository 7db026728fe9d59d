/*
 * Holds one media entry's metadata in public fields, plus a readable duration derived from a
 * length in milliseconds. Two items are equal when their paths match ignoring case and their add
 * times match.
 */
package com.ixvafen.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String name;       //图片的名字
    public String path;       //图片的路径
    public long size;         //图片的大小
    public int width;         //图片的宽度
    public int height;        //图片的高度
    public String mimeType;   //图片的类型
    public long addTime;      //图片的创建时间
    public long videoTime;

    /**
     * Stores the length and derives strTime from whole seconds. For example, 3725000 ms becomes
     * 3725 s, which is at least an hour, so it shows as 1:02:05. 125000 ms shows as 02:05.
     */
    public void setVideoTime(long videoTime){
        this.videoTime = videoTime;
        long second = videoTime / 1000;
        if (second >= 60 * 60){
            strTime = String.format("%1$d:%2$02d:%3$02d", second / 3600, (second % 3600) / 60, second % 60);
        }else{
            strTime = String.format("%1$02d:%2$02d", second / 60, second % 60);
        }
    }

    public String strTime;

    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageItem) {
            ImageItem item = (ImageItem) o;
            return this.path.equalsIgnoreCase(item.path) && this.addTime == item.addTime;
        }
        return super.equals(o);
    }
}
