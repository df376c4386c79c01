package com.nordemex.plugin.glide;

import android.media.MediaScannerConnection;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.nordemex.core.utils.ZFFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Glide cache size and clearing, and saving a downloaded image to the gallery.
 */
public final class ZFGlideUtils {

    private ZFGlideUtils() {
        throw new Error("无法创建实例");
    }

    public interface OnSaveListener {
        void Saved(boolean success);
    }

    /**
     * Bytes held in Glide's disk cache folder.
     */
    public static long getCacheSize(Context context) {
        File dir = Glide.getPhotoCacheDir(context);
        return dir == null ? 0 : ZFFileUtils.getDirSize(dir);
    }

    /**
     * Clears the memory cache at once (call on the main thread) and the disk cache on a worker.
     */
    public static void clearAllCache(Context context) {
        final Glide glide = Glide.get(context);
        glide.clearMemory();
        new Thread() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        }.start();
    }

    /**
     * Downloads url through Glide (so ZFGlideInterceptor listeners see the progress), copies it
     * into the public Pictures folder and adds it to the MediaStore. listener hears the outcome on
     * the main thread.
     */
    public static void saveToGallery(Context context, final String url, final OnSaveListener listener) {
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    File source = Glide.with(appContext).downloadOnly().load(url).submit().get();
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File target = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                    if (!ZFFileUtils.saveFile(target, new FileInputStream(source))) throw new IOException("save failed");
                    // The media scanner adds the file to the gallery; newer Android refuses a written _data column.
                    MediaScannerConnection.scanFile(appContext, new String[]{target.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean result = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.Saved(result);
                        }
                    }
                });
            }
        }.start();
    }
}
