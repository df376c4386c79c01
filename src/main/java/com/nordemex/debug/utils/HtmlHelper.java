package com.nordemex.debug.utils;

import android.content.res.AssetManager;

import com.nordemex.core.utils.ZFFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static pages of the debug web server, served from the app's assets.
 */
public final class HtmlHelper {

    private HtmlHelper() {
        throw new Error("无法创建实例");
    }

    /**
     * The bytes of an asset, or null when it cannot be read (the server then answers 500).
     */
    public static byte[] loadContent(String assetPath, AssetManager assets) {
        try (InputStream in = assets.open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static String detectMimeType(String fileName) {
        return ZFFileUtils.getMimeType(fileName.split("\\?")[0]);
    }
}
