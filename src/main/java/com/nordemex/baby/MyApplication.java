package com.nordemex.baby;

import com.nordemex.baby.library.ui.BaseApplication;

/**
 * The app's Application (android:name in the manifest). setSaveVideoPath is inherited from the
 * video library's Application base.
 */
public class MyApplication extends BaseApplication {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
