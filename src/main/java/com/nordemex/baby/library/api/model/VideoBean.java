package com.nordemex.baby.library.api.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A video picked from the media library: file path, thumbnail (path or decoded frame), duration in
 * milliseconds and its content uri.
 */
public class VideoBean {

    private String thumbPath;
    private String path;
    private int duration;
    private Uri uri;
    private Bitmap bitmap;

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
