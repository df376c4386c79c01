/*
 * Read-only profile fields plus one derived value, the masked phone. The static Cache map is
 * shared by the whole process and is neither filled nor read by this class.
 */
package com.nordemex.baby.library.api.model;

import java.util.HashMap;

/**
 * Logged-in user's profile (User/GetUserInfo); cached by uid.
 */
public class ApiModelUserInfo extends ApiModel {

    public static HashMap<String,ApiModelUserInfo> Cache= new HashMap<String, ApiModelUserInfo>();

    private String user_type;
    private String user_phone;
    private String user_name;
    private String card_no;
    private String user_avatar_url;

    public String getUser_type() {
        return user_type;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getUser_avatar_url() {
        return user_avatar_url;
    }

    /**
     * user_phone with the middle four digits masked, e.g. 138****0000.
     */
    public String getUser_HiddenPhone() {
        // A null value, or one shorter than 11 characters, is returned unmasked.
        if (user_phone == null || user_phone.length() < 11) {
            return user_phone;
        }
        // Keeps characters 0 to 2 and everything from index 7 onward, so exactly four characters
        // are replaced. A 12-character value such as 138123400001 gives 138****00001.
        return user_phone.substring(0, 3) + "****" + user_phone.substring(7);
    }
}
