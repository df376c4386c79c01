/*
 * Holds one labelled device property row, with its source API name, description and value, for the
 * device-info JSON.
 */
package com.nordemex.debug.model;

public class ModelDeviceInfo {

    public String name;
    public String api;
    public String desc;
    public String value;

    public ModelDeviceInfo(String name, String api, String desc, String value) {
        this.name = name;
        this.api = api;
        this.desc = desc;
        this.value = value;
    }
}
