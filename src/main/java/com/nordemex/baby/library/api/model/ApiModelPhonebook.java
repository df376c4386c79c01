/*
 * Read-only contact record: five String fields, each returned exactly as stored, with no setters,
 * checks or derived values, so any of them is null when the source leaves it out.
 */
package com.nordemex.baby.library.api.model;

/**
 * One phonebook contact (User/GetPhonebook).
 */
public class ApiModelPhonebook extends ApiModel {

    private String school_id;
    private String user_phone;
    private String user_name;
    private String user_type;
    private String user_avatar_url;

    public String getSchool_id() {
        return school_id;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getUser_avatar_url() {
        return user_avatar_url;
    }
}
