package com.nordemex.baby.library.api.model;

/**
 * One code/description pair, e.g. a cookbook meal (System/GetCookbook).
 */
public class ApiModelCode extends ApiModel {

    private String code;
    private String desc;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
