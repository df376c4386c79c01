/*
 * Data holder for one praise: the mstr_no, mstr_text and mstr_cover of the item praised, the
 * praising user's id, name and avatar, and the praise time as both a Date and a long. It does not
 * extend ApiModel, and every member is a plain field with a getter and setter.
 */
package com.nordemex.baby.library.api.model;

import java.util.Date;

public class ApiModelNoticePraise
{
    private String mstr_no;
    public String getMstr_no() {
        return mstr_no;
    }
    public void setMstr_no(String mstr_no) {
        this.mstr_no = mstr_no;
    }

    private String mstr_text;
    public String getMstr_text() {
        return mstr_text;
    }
    public void setMstr_text(String mstr_text) {
        this.mstr_text = mstr_text;
    }

    private String mstr_cover;
    public String getMstr_cover() {
        return mstr_cover;
    }
    public void setMstr_cover(String mstr_cover) {
        this.mstr_cover = mstr_cover;
    }

    private String praise_user_id;
    public String getPraise_user_id() {
        return praise_user_id;
    }
    public void setPraise_user_id(String praise_user_id) {
        this.praise_user_id = praise_user_id;
    }

    private String praise_user_name;
    public String getPraise_user_name() {
        return praise_user_name;
    }
    public void setPraise_user_name(String praise_user_name) {
        this.praise_user_name = praise_user_name;
    }

    private String praise_user_avatar_url;
    public String getPraise_user_avatar_url() {
        return praise_user_avatar_url;
    }
    public void setPraise_user_avatar_url(String praise_user_avatar_url) {
        this.praise_user_avatar_url = praise_user_avatar_url;
    }

    private Date praise_time;
    public Date getPraise_time() {
        return praise_time;
    }
    public void setPraise_time(Date praise_time) {
        this.praise_time = praise_time;
    }

    /**
     * Kept separately from praise_time and never converted to or from it, so either one can keep
     * its default (0 or null) while the other is set.
     */
    private long praise_ticks;
    public long getPraise_ticks() {
        return praise_ticks;
    }
    public void setPraise_ticks(long praise_ticks) {
        this.praise_ticks = praise_ticks;
    }
}
