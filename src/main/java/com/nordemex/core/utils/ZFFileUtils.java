/*
 * Static file helpers built on java.io and Android content queries. A recursive listing feeds the
 * folder size total, and file-name parsing feeds the extension lookup. One private buffered copy
 * serves both saving a stream and reading an asset. Media Uris become paths by querying the
 * content resolver for the DATA column. The class cannot be instantiated, because the private
 * constructor throws even when reached by reflection.
 */
package com.nordemex.core.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ZFFileUtils {

    private ZFFileUtils() {
        throw new Error("无法创建实例");
    }

    /**
     * 文件夹大小（字节），包含子文件夹
     */
    public static long getDirSize(File dir) {
        long size = 0;
        // The total comes from the flattened file list, so directories add nothing themselves, and
        // a missing folder totals 0.
        for (File file : getDirFiles(dir)) {
            size += file.length();
        }
        return size;
    }

    /**
     * 文件夹下所有文件（包含子文件夹中的文件），不存在时为空列表
     */
    public static List<File> getDirFiles(File dir) {
        List<File> result = new ArrayList<>();
        // listFiles returns null for a missing path, a plain file or an I/O error, so each of
        // those yields an empty list instead of an exception.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    result.addAll(getDirFiles(file));
                } else {
                    result.add(file);
                }
            }
        }
        return result;
    }

    /**
     * 格式化文件大小，如 512B、1.50KB、12.00MB
     */
    public static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // For example, 1536 bytes gives 1.5 and "1.50KB". 5368709120 bytes is divided three times,
        // to 5, giving "5.00GB".
        double value = size / 1024.0;
        int i = 0;
        // The i bound stops at TB, so 2^50 bytes ends the loop at i=3 with 1024 and shows
        // "1024.00TB".
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        // Locale.CHINA fixes the decimal separator as '.' whatever the device locale is.
        return String.format(Locale.CHINA, "%.2f%s", value, units[i]);
    }

    /**
     * 本地媒体 Uri 的文件路径：file:// 取路径，content:// 查询媒体库 DATA 列，其他返回 null
     */
    public static String getMediaFileAbsolutePath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        // Only the DATA column is requested, so index 0 is that column. An empty result gives
        // null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 是否为本地媒体 Uri（content:// 或 file://），否则为网络文件
     */
    public static boolean isMediaPrefix(String uri) {
        return uri.startsWith("content://") || uri.startsWith("file://");
    }

    public static boolean isHttpPrefix(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * 文件内容的 MD5（32 位小写十六进制），读取失败返回 null
     */
    public static String getMD5Hash(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            // Signum 1 makes BigInteger read the digest as unsigned, and %032x restores leading
            // zeros. A digest starting with 0x0a prints as "0a…", not "a…".
            return String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (Exception e) {
            // Any failure, including a missing file, becomes null.
            return null;
        }
    }

    /**
     * 扩展名（含点），如 ".jpg"；没有扩展名时为 ""
     */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // dot >= 0 means ".gitignore" returns the whole name as its extension, and "a.tar.gz"
        // gives ".gz".
        return dot >= 0 ? name.substring(dot) : "";
    }

    /**
     * 路径或网址的最后一段文件名（去掉 ? 之后的参数）
     */
    public static String getFileName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query >= 0 ? name.substring(0, query) : name;
    }

    /**
     * 删除文件或文件夹（含其中内容）
     */
    public static boolean deleteFile(File file) {
        // Children are removed first, because File.delete fails on a non-empty folder. Their
        // results are ignored, so only the final delete decides the return value.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean saveFile(String path, InputStream input) {
        return saveFile(new File(path), input);
    }

    /**
     * 把输入流写入文件（自动创建上级目录），写完关闭输入流
     */
    public static boolean saveFile(File file, InputStream input) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked. If it fails, the FileOutputStream fails next and
            // the method returns false.
            parent.mkdirs();
        }
        // Both streams are try-with-resources, so the caller's input is closed even when opening
        // the output file fails.
        try (InputStream in = input; OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 按文件名判断 MIME 类型，未知时为 application/octet-stream
     */
    public static String getMimeType(String name) {
        // Looks only at the extension in the name. For example, "a.png" gives image/png.
        String mime = URLConnection.guessContentTypeFromName(name);
        return mime == null ? "application/octet-stream" : mime;
    }

    /**
     * 读取 assets 中的文本文件（UTF-8）
     */
    public static String readFileFromAssets(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Decoding happens only after the whole asset is buffered, so a multi-byte UTF-8
            // character split across two 8 KB reads stays whole.
            return out.toString("UTF-8");
        }
    }

    public static File combinePath(String dir, String child) {
        // A null dir makes the result just the child path.
        return new File(dir, child);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1. Closing either stream is left to the
        // callers' try blocks.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
