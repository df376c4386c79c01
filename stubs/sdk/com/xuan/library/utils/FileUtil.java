// Stand-in for com.xuan.library.utils.FileUtil, the file helper of an outside module that no registry serves;
// written from its callers (BaseApplication, BasePlayerVideoActivity, BaseSendActivity, TimelineNewActivity,
// ToolSchoolFoodNewActivity, PersonSettingCellModel): local paths under external storage, folder creation and
// clearing, a video's first-frame thumbnail, and saving a played video to the phone's gallery.
package com.xuan.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.xuan.library.category.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class FileUtil {

    private FileUtil() {
    }

    /** The path under external storage, e.g. "/BabyFamily/video/" gives "/storage/emulated/0/BabyFamily/video/". */
    public static String getLocalPath(String path) {
        return Environment.getExternalStorageDirectory().getPath() + path;
    }

    public static void CreateLocalFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /** Deletes a file, or a folder's contents; a folder itself goes too only when deleteSelf is true. */
    public static void deleteFile(String path, boolean deleteSelf) {
        delete(new File(path), deleteSelf);
    }

    private static void delete(File file, boolean deleteSelf) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (deleteSelf || file.isFile()) {
            file.delete();
        }
    }

    /** The video's first frame, or null when it cannot be read. */
    public static Bitmap getVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /**
     * Saves the video at url (a web address or a file: URL) into the folder set by
     * MyApplication.setSaveVideoPath (Movies by default), adds it to the gallery and shows a toast.
     * A bad address throws at once; the copy itself runs in the background.
     */
    public static void downFile(final Context context, String url) throws IOException {
        final URL source = new URL(url);
        String folder = MyApplication.getSaveVideoPath();
        if (TextUtils.isEmpty(folder)) {
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
        }
        CreateLocalFolder(folder);
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = System.currentTimeMillis() + ".mp4";
        }
        final File target = new File(folder, name);
        final Context appContext = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                boolean saved;
                try (InputStream in = source.openStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    target.delete();
                    saved = false;
                }
                if (saved) {
                    MediaScannerConnection.scanFile(appContext, new String[]{target.getPath()}, null, null);
                }
                final String message = saved ? "视频已保存到" + target.getParent() : "视频保存失败";
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }
}
