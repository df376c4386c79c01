package com.nordemex.baby.library.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Shrinks an image to fit a maximum size and writes it as a JPEG into the save folder.
 */
public class ImageHelper {

    public interface CompressListener {
        void onCompressSuccessed(String images, Bitmap bitmap);

        void onCompressFailed(String images, String error);
    }

    private static ImageHelper instance;
    private static String saveFolder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageHelper() {
    }

    public static synchronized ImageHelper getInstance() {
        if (instance == null) {
            instance = new ImageHelper();
        }
        return instance;
    }

    /**
     * Folder that compressed images are written to.
     */
    public static void setSaveFolder(String folder) {
        saveFolder = folder;
    }

    /**
     * Compresses on the calling thread, which must be a worker, so calls made one after another
     * finish in order. The listener hears the new file path (or the original path and a message)
     * on the main thread, in that same order.
     */
    public void zyoCompressImage(final String path, int maxW, int maxH, final CompressListener listener) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            if (srcWidth <= 0 || srcHeight <= 0) {
                throw new IllegalArgumentException("无法读取图片");
            }
            // Fits maxW x maxH keeping the aspect ratio, never enlarging. inSampleSize halves the
            // decoded size while it stays at or above the target; the last step is exact scaling.
            float scale = Math.min(1f, Math.min((float) maxW / srcWidth, (float) maxH / srcHeight));
            int sample = 1;
            while (sample * 2 * scale <= 1) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap decoded = BitmapFactory.decodeFile(path, options);
            if (decoded == null) {
                throw new IllegalArgumentException("无法读取图片");
            }
            int width = Math.max(1, Math.round(srcWidth * scale));
            int height = Math.max(1, Math.round(srcHeight * scale));
            final Bitmap bitmap = Bitmap.createScaledBitmap(decoded, width, height, true);
            if (bitmap != decoded) {
                decoded.recycle();
            }

            File folder = new File(saveFolder);
            folder.mkdirs();
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            final File target = new File(folder, System.currentTimeMillis() + "_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompressSuccessed(target.getAbsolutePath(), bitmap);
                }
            });
        } catch (final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompressFailed(path, "图片压缩失败：" + e.getMessage());
                }
            });
        }
    }
}
