/*
 * Each row repeats its school and class next to one student, so a list of rows is flat: grouping
 * rows into schools or classes by school_id or class_id is left to the caller, since this class
 * only returns the stored strings.
 */
package com.nordemex.baby.library.api.model;

/**
 * One flat school/class/student row (User/GetClass, User/GetClassStud).
 */
public class ApiModelSchoolClass extends ApiModel {

    private String school_id;
    private String school_name;
    private String class_id;
    private String class_name;
    private String stud_id;
    private String stud_name;

    public String getSchool_id() {
        return school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getStud_id() {
        return stud_id;
    }

    public String getStud_name() {
        return stud_name;
    }
}
