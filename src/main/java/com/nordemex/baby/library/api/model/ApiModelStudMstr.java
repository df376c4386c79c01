/*
 * Plain data holder for one student record tied to a main user: an identity, a card number, an
 * avatar link, the last school and class with their ids and names, a relation label and a
 * picture-lock value. Each is a String with a getter and setter. A static Cache map is shared by
 * every instance and keyed by String, but nothing in this class reads or fills it, so calling code
 * chooses the keys and keeps the entries current.
 */
package com.nordemex.baby.library.api.model;

import java.util.HashMap;

public class ApiModelStudMstr extends ApiModel {

    /**
     * There is one map for the whole process, not one per object. Entries stay until removed, and
     * HashMap accepts a null key and null values.
     */
    public static HashMap<String,ApiModelStudMstr> Cache= new HashMap<String, ApiModelStudMstr>();

    private String main_user_id;
    private String stud_id;
    private String stud_name;
    private String card_no;
    private String stud_avatar_url;
    private String last_school_id;
    private String last_school_name;
    private String last_class_id;
    private String last_class_name;
    private String relation_label;
    /**
     * Held as a String rather than a boolean, so whatever text is set is stored and returned
     * unchanged.
     */
    private String pic_lock;

    public String getPic_lock() {
        return pic_lock;
    }

    public void setPic_lock(String pic_lock) {
        this.pic_lock = pic_lock;
    }

    public String getStud_id() {
        return stud_id;
    }

    public void setStud_id(String stud_id) {
        this.stud_id = stud_id;
    }

    public String getStud_name() {
        return stud_name;
    }

    public void setStud_name(String stud_name) {
        this.stud_name = stud_name;
    }

    public String getMain_user_id() {
        return main_user_id;
    }

    public void setMain_user_id(String main_user_id) {
        this.main_user_id = main_user_id;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getStud_avatar_url() {
        return stud_avatar_url;
    }

    public void setStud_avatar_url(String stud_avatar_url) {
        this.stud_avatar_url = stud_avatar_url;
    }

    public String getLast_school_id() {
        return last_school_id;
    }

    public void setLast_school_id(String last_school_id) {
        this.last_school_id = last_school_id;
    }

    public String getLast_school_name() {
        return last_school_name;
    }

    public void setLast_school_name(String last_school_name) {
        this.last_school_name = last_school_name;
    }

    public String getLast_class_id() {
        return last_class_id;
    }

    public void setLast_class_id(String last_class_id) {
        this.last_class_id = last_class_id;
    }

    public String getLast_class_name() {
        return last_class_name;
    }

    public void setLast_class_name(String last_class_name) {
        this.last_class_name = last_class_name;
    }

    public String getRelation_label() {
        return relation_label;
    }

    public void setRelation_label(String relation_label) {
        this.relation_label = relation_label;
    }

}
