/*
 * Read-only school id and name, plus one static map that the whole process shares.
 */
package com.nordemex.baby.library.api.model;

import java.util.HashMap;

/**
 * One school of the user (User/GetSchools); cached by school_id.
 */
public class ApiModelSchoolMstr extends ApiModel {

    /**
     * A plain HashMap kept for the life of the process; this class neither fills nor reads it.
     */
    public static HashMap<String,ApiModelSchoolMstr> Cache= new HashMap<String, ApiModelSchoolMstr>();

    private String school_id;
    private String school_name;

    public String getSchool_id() {
        return school_id;
    }

    public String getSchool_name() {
        return school_name;
    }
}
