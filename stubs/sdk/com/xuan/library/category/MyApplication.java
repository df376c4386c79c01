// Stand-in for com.xuan.library.category.MyApplication, the Application base class of an outside video/permission
// module that no registry serves; written from the app's callers (BaseApplication, BasePlayerVideoActivity).
// It offers the overridable video-cache factory and keeps the folder where played videos are saved (FileUtil.downFile).
package com.xuan.library.category;

import android.app.Application;

import com.danikula.videocache.HttpProxyCacheServer;

public class MyApplication extends Application {
    private static String saveVideoPath;

    /** The folder FileUtil.downFile saves videos into; BasePlayerVideoActivity sets it. */
    public static void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public static String getSaveVideoPath() {
        return saveVideoPath;
    }

    /** The video cache; the app's BaseApplication overrides it with its own folder and size. */
    public HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this).build();
    }
}
