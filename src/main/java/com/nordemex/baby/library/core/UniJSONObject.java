package com.nordemex.baby.library.core;

import com.nordemex.baby.MyApplication;
import com.nordemex.baby.library.api.model.ApiModelUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UniJSONObject extends JSONObject {

    /**
     * Every request body built from this starts with the session uid, token and user type; a
     * missing uid or token, or user info not cached, is sent as an empty string.
     */
    public  UniJSONObject(){
        super();
        ApiModelUserInfo info = ApiModelUserInfo.Cache.get(MyApplication.getUid());
        try {
            put("api_uid", (MyApplication.getUid()==null?"":MyApplication.getUid()));
            put("api_utoken", (MyApplication.getToken()==null?"":MyApplication.getToken()));
            put("api_user_type",info==null?"":info.getUser_type());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
