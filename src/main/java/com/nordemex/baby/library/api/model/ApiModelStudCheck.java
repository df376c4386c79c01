/*
 * Read-only attendance record: four fields exposed through getters with no setters, each null when
 * it was never filled in.
 */
package com.nordemex.baby.library.api.model;

import java.util.Date;

/**
 * One attendance record of a student (Guard/GetStudCheck).
 */
public class ApiModelStudCheck extends ApiModel {

    private String check_no;
    /**
     * Stored as a Date object, so the caller chooses the display format.
     */
    private Date check_time;
    private String school_name;
    private String check_img_url;

    public String getCheck_no() {
        return check_no;
    }

    public Date getCheck_time() {
        return check_time;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getCheck_img_url() {
        return check_img_url;
    }
}
