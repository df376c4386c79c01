/*
 * Read-only value: the three fields have getters and no setters, so this class never changes them,
 * and an absent build_version reads as 0, the int default.
 */
package com.nordemex.baby.library.api.model;

/**
 * Latest published version of an app (User/GetAppVersion).
 */
public class ApiModelAppVersion extends ApiModel {

    private int build_version;
    private String app_version;
    private String app_url;

    public int getBuild_version() {
        return build_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getApp_url() {
        return app_url;
    }
}
