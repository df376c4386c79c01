/*
 * Data holder for one notice: its number, dealer and school, a notice type, scheme fields
 * describing a follow-up action, its text and its publish time. getAction turns the scheme_action
 * string into the Action enum; it never reads scheme_url or scheme_json, which are only stored.
 * Every other member is a plain getter or setter.
 */
package com.nordemex.baby.library.api.model;

import com.nordemex.core.utils.ZFObjectUtils;

import java.util.Date;

public class ApiModelNoticeMstr extends ApiModel
{
    /**
     * Produced from scheme_action by getAction; a constant added here is never returned until
     * getAction gains a matching branch.
     */
    public enum Action
    {
        None,       // 没动作
        StudCheck,  // Action: 考勤信息
        UserCheck,  // Action: 考勤信息
        StudBill,   // Action: 账单信息
        SchoolNews, // Action: 校园新闻
        /**
         * Matched from "stud_birth_teacher"; the next constant is matched from
         * "stud_birth_patriarch".
         */
        StudBirthTeacher,
        StudBirthPatriarch,
        Html,       // Url： 打开一个网页
    }

    private String notice_no;
    public String getNotice_no() {
        return notice_no;
    }
    public void setNotice_no(String notice_no) {
        this.notice_no = notice_no;
    }

    private String dealer_id;
    public String getDealer_id() {
        return dealer_id;
    }
    public void setDealer_id(String dealer_id) {
        this.dealer_id = dealer_id;
    }

    private String school_id;
    public String getSchool_id() {
        return school_id;
    }
    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    private String school_name;
    public String getSchool_name() {
        return school_name;
    }
    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    /**
     * Independent of scheme_action; getAction ignores this field.
     */
    private String notice_type;
    public String getNotice_type() {
        return notice_type;
    }
    public void setNotice_type(String notice_type) {
        this.notice_type = notice_type;
    }

    private String scheme_json;
    public String getScheme_json() {
        return scheme_json;
    }
    public void setScheme_json(String scheme_json) {
        this.scheme_json = scheme_json;
    }

    /**
     * Kept as raw strings; no parsing or validation happens here.
     */
    private String scheme_url;
    public String getScheme_url() {
        return scheme_url;
    }
    public void setScheme_url(String scheme_url) {
        this.scheme_url = scheme_url;
    }

    private String scheme_action;
    public String getScheme_action() {
        return scheme_action;
    }
    public void setScheme_action(String scheme_action) {
        this.scheme_action = scheme_action;
    }

    /**
     * Compares scheme_action case-insensitively against fixed strings, so "STUD_BILL" and
     * "stud_bill" both give StudBill. Null or empty gives None, and that check runs first so
     * equalsIgnoreCase is never called on null. Any unmatched text, such as "stud_bills", also
     * gives None instead of failing.
     */
    public Action getAction()
    {
        if ( ZFObjectUtils.isNullOrEmpty(scheme_action))
        {
            return Action.None ;
        }
        if ( scheme_action.equalsIgnoreCase("stud_check"))
        {
            return Action.StudCheck;
        }
        else if ( scheme_action.equalsIgnoreCase("user_check"))
        {
            return Action.UserCheck;
        }
        else if ( scheme_action.equalsIgnoreCase("stud_bill"))
        {
            return Action.StudBill;
        }
        else if (  scheme_action.equalsIgnoreCase("school_news"))
        {
            return Action.SchoolNews ;
        }
        else if ( scheme_action.equalsIgnoreCase("stud_birth_teacher"))
        {
            return Action.StudBirthTeacher ;
        }
        else if (scheme_action.equalsIgnoreCase("stud_birth_patriarch"))
        {
            return Action.StudBirthPatriarch ;
        }
        else if (scheme_action.equalsIgnoreCase("html"))
        {
            return Action.Html ;
        }
        return Action.None ;
    }

    private String notice_text;
    public String getNotice_text() {
        return notice_text;
    }
    public void setNotice_text(String notice_text) {
        this.notice_text = notice_text;
    }

    private Date public_time;
    public Date getPublic_time() {
        return public_time;
    }
    public void setPublic_time(Date public_time) {
        this.public_time = public_time;
    }
}
