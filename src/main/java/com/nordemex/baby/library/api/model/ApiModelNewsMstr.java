/*
 * Read-only news record: six fields exposed through getters with no setters and no derived values,
 * so every field, including the Date, is null unless it is filled in from outside the class.
 */
package com.nordemex.baby.library.api.model;

import java.util.Date;

/**
 * One school news item (News/GetNews).
 */
public class ApiModelNewsMstr extends ApiModel {

    private String news_no;
    private String news_public_no;
    private String news_title;
    private String news_text;
    private String school_name;
    /**
     * Kept as a java.util.Date object, not as text, so how it is shown is left to the caller's
     * formatting.
     */
    private Date public_time;

    public String getNews_no() {
        return news_no;
    }

    public String getNews_public_no() {
        return news_public_no;
    }

    public String getNews_title() {
        return news_title;
    }

    public String getNews_text() {
        return news_text;
    }

    public String getSchool_name() {
        return school_name;
    }

    public Date getPublic_time() {
        return public_time;
    }
}
