/*
 * Builds and sends the app's calls to its backend API, with one static method per endpoint. Each
 * endpoint method fills a HashMap of parameters and hands it, with a relative path, to one of two
 * senders. httpGet turns the map into a URL-encoded query string, and httpPost serializes it into
 * a JSON body. Both senders go through initBuilder, which joins the path to the configured API
 * host and attaches identity and client headers, and then they enqueue the request asynchronously.
 * Responses are parsed by BaseModelCallback or BaseListModelCallback into the requested model type
 * and reported to the caller's ApiCallback along with the given Handler. Several getters wrap the
 * caller's callback so the parsed models are first stored in the model classes' static Cache maps,
 * which the later comment and praise fetches read back by key.
 */
package com.nordemex.baby.library.api;

import android.os.Handler;
import android.text.TextUtils;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.library.api.model.ApiModelAlbumBind;
import com.nordemex.baby.library.api.model.ApiModelAlbumFile;
import com.nordemex.baby.library.api.model.ApiModelAlbumFolder;
import com.nordemex.baby.library.api.model.ApiModelAppVersion;
import com.nordemex.baby.library.api.model.ApiModelBillMstr;
import com.nordemex.baby.library.api.model.ApiModelClassBill;
import com.nordemex.baby.library.api.model.ApiModelClassCheck;
import com.nordemex.baby.library.api.model.ApiModelCode;
import com.nordemex.baby.library.api.model.ApiModelFoodMstr;
import com.nordemex.baby.library.api.model.ApiModelMonitorInfo;
import com.nordemex.baby.library.api.model.ApiModelNewsMstr;
import com.nordemex.baby.library.api.model.ApiModelNoticeComment;
import com.nordemex.baby.library.api.model.ApiModelNoticeMstr;
import com.nordemex.baby.library.api.model.ApiModelNoticePraise;
import com.nordemex.baby.library.api.model.ApiModelPhonebook;
import com.nordemex.baby.library.api.model.ApiModelPostFoodDish;
import com.nordemex.baby.library.api.model.ApiModelSchoolBill;
import com.nordemex.baby.library.api.model.ApiModelSchoolCheck;
import com.nordemex.baby.library.api.model.ApiModelSchoolClass;
import com.nordemex.baby.library.api.model.ApiModelSchoolMstr;
import com.nordemex.baby.library.api.model.ApiModelSplash;
import com.nordemex.baby.library.api.model.ApiModelStudCheck;
import com.nordemex.baby.library.api.model.ApiModelStudMstr;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.baby.library.api.model.ApiModelTrade;
import com.nordemex.baby.library.api.model.ApiModelUserInfo;
import com.nordemex.baby.library.api.model.BaseListModelCallback;
import com.nordemex.baby.library.api.model.BaseModelCallback;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.core.utils.ZFSecureUtils;
import com.nordemex.core.utils.ZFSerializeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Holds only static methods and keeps no instance state. Each request carries its data in its own
 * parameter map, request builder and callback objects, so calls made at the same time share
 * nothing here except the JSON constant and the values read from MyApplication and GlobalConfig.
 */
public class ApiService {

    /**
     * Content type for every httpPost body in this class: the serialized parameter map is sent as
     * UTF-8 JSON. GET requests carry no body and do not use it.
     */
    public static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    /**
     * Starts a request for a relative endpoint path such as "User/GetToken" and stamps it with the
     * headers sent on every call. Both httpGet and httpPost go through here, so a header added in
     * this method reaches all endpoints. The values are read from MyApplication and GlobalConfig
     * at the moment the builder is made, so a uid or token changed in MyApplication takes effect
     * from the next request built.
     */
    private static Request.Builder initBuilder(String path) {
        // Host and path are joined by plain concatenation with no separator added, so
        // GlobalConfig.getApiHost() plus the path must form the full URL by themselves. For GET
        // requests the path already carries the query string when it arrives here.
        Request.Builder builder = new Request.Builder();

        //init url
        builder.url(GlobalConfig.getApiHost() + path);

        //add heade
        builder.addHeader("api_uid", MyApplication.getUid() == null ? "" : MyApplication.getUid());
        // When MyApplication holds no uid or token, an empty string is sent instead, because
        // OkHttp rejects a null header value with an exception. Both identity headers are
        // therefore present on every request, empty when no value is held.
        builder.addHeader("api_utoken", MyApplication.getToken() == null ? "" : MyApplication.getToken());
        // The debug flag is sent as the text "true" or "false", the same spelling every boolean
        // parameter in this class uses.
        builder.addHeader("debug", GlobalConfig.APP_DBG ? "true" : "false");
        // Operating system name and version, app name and app version describe the calling client
        // on every request, alongside the identity headers above.
        builder.addHeader("os_name", MyApplication.getOsName());
        builder.addHeader("os_version", MyApplication.getOsVersion());
        builder.addHeader("app_name", MyApplication.getAppName());
        builder.addHeader("app_version", MyApplication.getAppVersion());

        // The builder is returned unbuilt so httpPost can still attach its body with post() before
        // build(), while httpGet simply builds it as a GET.
        return builder;
    }

    /**
     * Sends a GET to urlPath with the map's entries appended as a query string, and returns at
     * once. The response is delivered later to callback on an OkHttp worker thread. A null or
     * empty map yields no parameters, but a separator is still appended, so "System/GetCookbook"
     * with an empty map becomes "System/GetCookbook?". A fresh OkHttpClient is created for each
     * call.
     */
    private static void httpGet(String urlPath, Map queryString, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        // Collects "key=value" pairs, which are joined with '&' below. HashMap iteration order is
        // unspecified, so the parameter order in the URL can differ between calls and must not
        // matter to the server.
        List<String> queryStrings = new ArrayList<>();
        if (queryString != null && !queryString.isEmpty()) {
            // Keys are written as they are, without encoding. Every key passed to httpGet in this
            // class is made of plain ASCII letters and underscores, so none of them needs it.
            for (Object key : queryString.keySet()) {
                // values are URL-encoded so that '&', '=' or '#' in them cannot alter the query
                String value = String.valueOf(queryString.get(key));
                try {
                    // String.valueOf turns a null value into the text "null", which is why callers
                    // replace null arguments with "" before putting them in the map. Encoding then
                    // turns, for example, "a&b c" into "a%26b+c". UTF-8 is a charset every Java
                    // runtime must support, so the empty catch is not reached in practice; if it
                    // were, the raw value would be kept.
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }
                // Each pair is built as key=encodedValue. For example, an int top of 20, turned
                // into text by the caller, gives "top=20".
                queryStrings.add(String.format("%s=%s", key, value));
            }
        }
        // If urlPath already contains a '?' after its first character, the parameters are added
        // with '&'; otherwise '?' starts the query. None of the paths in this class contain '?',
        // so a school_id of "7" gives "User/GetClass?school_id=7".
        Request requet = initBuilder(urlPath + (urlPath.indexOf("?") > 0 ? "&" : "?") + TextUtils.join("&", queryStrings))
                .build();
        // enqueue runs the call asynchronously, so this method never blocks and never reports
        // errors itself. Network failures reach the callback's onFailure instead.
        client.newCall(requet).enqueue(callback);
    }

    /**
     * Sends postData as one JSON value in a POST body to urlPath, with no query string. Unlike
     * httpGet, values are not converted to text first, so lists, arrays, longs and model objects
     * put in the map reach JsonSerialize as they are. A null value is also not turned into the
     * text "null" here.
     */
    private static void httpPost(String urlPath, Map postData, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        // The whole map is serialized in one step by ZFSerializeUtils.JsonSerialize and sent with
        // the JSON media type. The field types the server sees are whatever that serializer
        // produces for each map value.
        RequestBody body = RequestBody.create(JSON, ZFSerializeUtils.JsonSerialize(postData));
        Request requet = initBuilder(urlPath)
                .post(body)
                .build();
        // Uses the same asynchronous dispatch as httpGet: the method returns before the request is
        // sent, and the outcome arrives only through callback.
        client.newCall(requet).enqueue(callback);
    }

    //获得升级
    public static void get_User_GetAppVersion(Handler dataCallbackHandler, boolean isPreview, ApiCallback<ApiModelAppVersion> apiCallback) {
        // Asks for the newest version of this app itself. os_model is fixed to "Android", app_name
        // comes from MyApplication, and is_preview carries the caller's flag as "true" or "false".
        // The response is parsed into one ApiModelAppVersion.
        Map queryString = new HashMap<>();
        queryString.put("os_model", "Android");
        queryString.put("app_name", MyApplication.getAppName());
        queryString.put("is_preview", isPreview ? "true" : "false");
        httpGet("User/GetAppVersion", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, ApiModelAppVersion.class));
    }

    //获得指定应用的版本
    public static void get_User_GetAppVersion(Handler dataCallbackHandler, String app_name, ApiCallback<ApiModelAppVersion> apiCallback) {
        // Overload for checking another app by name. os_model is "all" rather than "Android" and
        // is_preview is always "true", so only app_name varies. Both overloads call
        // User/GetAppVersion; the compiler picks this one when the second argument is a String
        // rather than a boolean.
        Map queryString = new HashMap<>();
        queryString.put("os_model", "all");
        queryString.put("app_name", app_name);
        queryString.put("is_preview", "true");
        httpGet("User/GetAppVersion", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, ApiModelAppVersion.class));
    }

    //登录接口
    public static void get_User_Token(Handler dataCallbackHandler, String uid, String pswd, ApiCallback<String> apiCallback) {
        // Both the uid and the password travel as GET query parameters, URL-encoded by httpGet.
        // The token comes back as a plain String in the callback, and this method does not store
        // it. initBuilder sends only what MyApplication.getToken() returns.
        Map queryString = new HashMap<>();
        queryString.put("uid", uid);
        queryString.put("pswd", pswd);
        httpGet("User/GetToken", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, String.class));
    }

    //获得用户信息
    public static void get_User_GetUserInfo(Handler dataCallbackHandler, final ApiCallback<ApiModelUserInfo> apiCallback) {
        // No parameters are sent. The only identity in the request is the api_uid and api_utoken
        // headers added by initBuilder, and the empty map makes the URL end in a bare '?'.
        Map queryString = new HashMap<>();
        // The caller's callback is wrapped so the result is cached before the caller sees it. The
        // caller's callback may be null, in which case the request only fills the cache.
        httpGet("User/GetUserInfo", queryString, new BaseModelCallback<>(dataCallbackHandler, new ApiCallback<ApiModelUserInfo>() {
            @Override
            public void compliateFinish(boolean submitSuccess, ApiModelUserInfo apiModel, String message) {
                // The cache key is the uid that MyApplication holds when the response arrives, not
                // when the request was sent. A uid changed in between would file this info under
                // the new uid.
                if (submitSuccess) {
                    //缓存数据
                    ApiModelUserInfo.Cache.put(MyApplication.getUid(), apiModel);
                }
                // The callback is forwarded on both success and failure with the same flag, model
                // and message, so the caller also learns of errors. The cache is touched only on
                // success.
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModel, message);
                }
            }
        }, ApiModelUserInfo.class));
    }

    //获得用户信息 忘记密码
    public static void get_User_GetUserInfo_ForgetPws(Handler dataCallbackHandler, String uid, final ApiCallback<ApiModelUserInfo> apiCallback) {
        // Takes the uid as an explicit query parameter rather than relying on the identity
        // headers. Unlike get_User_GetUserInfo, it does not write the result to
        // ApiModelUserInfo.Cache.
        Map queryString = new HashMap<>();
        queryString.put("uid", uid);
        // This wrapper only forwards to the caller, guarding against a null callback; it adds no
        // caching.
        httpGet("User/GetUserInfoForgetPws", queryString, new BaseModelCallback<>(dataCallbackHandler, new ApiCallback<ApiModelUserInfo>() {
            @Override
            public void compliateFinish(boolean submitSuccess, ApiModelUserInfo apiModel, String message) {
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModel, message);
                }
            }
        }, ApiModelUserInfo.class));
    }

    //忘记密码找回接口
    public static void post_User_ChangeForgetPswd(Handler dataCallbackHandler, final String tel, final String verf_tag, final String verf_code, final String uid, final String new_pswd, final ApiCallback<Boolean> apiCallback) {
        // Timestamp of the call as 14 digits in yyyyMMddHHmmss form. It is taken once and used
        // twice in the sign below, hashed and in clear, so the two copies always match; reading
        // the clock twice could straddle a second boundary.
        String time = ZFDateUtils.DspDate(new Date(), "yyyyMMddHHmmss");

        Map queryString = new HashMap<>();
        queryString.put("tel", tel);
        queryString.put("tag", verf_tag);
        queryString.put("code", verf_code);
        // The sign is Md5Encrypt of tel, '&', tag and the timestamp concatenated, followed by the
        // same timestamp. For tel "T", tag "G" and time S it is MD5("T&G" + S) + S. The
        // verification code and the new password are not part of the hash. get_User_GetVerfCode
        // and get_User_CheckVerfCode use the same formula.
        queryString.put("sign", ZFSecureUtils.Md5Encrypt(tel + "&" + verf_tag + time) + time);
        queryString.put("uid", uid);
        // The new password goes in the JSON body together with the verification fields and an
        // explicit uid. This request therefore names its account in the body, not only through the
        // headers.
        queryString.put("new_pswd", new_pswd);
        httpPost("User/ChangeForgetPassword", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //获得学生信息
    public static void get_User_Studs(Handler dataCallbackHandler, final ApiCallback<List<ApiModelStudMstr>> apiCallback) {
        // Fetches a list of students and caches each one by stud_id before forwarding the whole
        // list. An empty list succeeds and puts nothing into the cache.
        Map queryString = new HashMap<>();
        httpGet("User/GetStuds", queryString, new BaseListModelCallback<>(dataCallbackHandler, new ApiCallback<List<ApiModelStudMstr>>() {
            @Override
            public void compliateFinish(boolean submitSuccess, List<ApiModelStudMstr> apiModelList, String message) {
                if (submitSuccess) {
                    //缓存数据
                    for (ApiModelStudMstr apiModel : apiModelList) {
                        // Each student is put into ApiModelStudMstr.Cache under its own stud_id.
                        // Every element of the list is visited, so the whole reply is cached
                        // before the caller's callback runs.
                        ApiModelStudMstr.Cache.put(apiModel.getStud_id(), apiModel);
                    }
                }
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModelList, message);
                }
            }
        }, ApiModelStudMstr.class));
    }

    //获得云存储token
    public static void get_User_GetQiniuToken(Handler dataCallbackHandler, String files, ApiCallback<List<String>> apiCallback) {
        // files is a single string, not a list, and is sent as one query parameter; null becomes
        // an empty value. The reply is parsed as a list of String rather than as a model.
        Map queryString = new HashMap<>();
        queryString.put("files", files == null ? "" : files);
        httpGet("User/GetQiniuToken", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, String.class));
    }

    //获得所有学校信息
    public static void get_User_Schools(Handler dataCallbackHandler, final ApiCallback<List<ApiModelSchoolMstr>> apiCallback) {
        // Uses the same cache-then-forward pattern as get_User_Studs, keyed by school_id in
        // ApiModelSchoolMstr.Cache.
        Map queryString = new HashMap<>();
        httpGet("User/GetSchools", queryString, new BaseListModelCallback<>(dataCallbackHandler, new ApiCallback<List<ApiModelSchoolMstr>>() {
            @Override
            public void compliateFinish(boolean submitSuccess, List<ApiModelSchoolMstr> apiModelList, String message) {
                if (submitSuccess) {
                    //缓存数据
                    for (ApiModelSchoolMstr apiModel : apiModelList) {
                        // Caching happens inside the success branch, so a failed call leaves any
                        // previously cached schools untouched.
                        ApiModelSchoolMstr.Cache.put(apiModel.getSchool_id(), apiModel);
                    }
                }
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModelList, message);
                }
            }
        }, ApiModelSchoolMstr.class));
    }

    //获得学校班级信息
    public static void get_User_GetClass(Handler dataCallbackHandler, String school_id, final ApiCallback<List<ApiModelSchoolClass>> apiCallback) {
        // A null school_id becomes "", so the parameter is always present in the URL. The returned
        // classes are not cached.
        Map queryString = new HashMap<>();
        queryString.put("school_id", school_id == null ? "" : school_id);
        httpGet("User/GetClass", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelSchoolClass.class));
    }

    //获得学校班级信息 遍历出有多少个幼儿
    public static void get_User_GetClassStud(Handler dataCallbackHandler, String school_id, final ApiCallback<List<ApiModelSchoolClass>> apiCallback) {
        // Takes the same parameter and returns the same type as get_User_GetClass, but calls a
        // different endpoint, User/GetClassStud. Both results are parsed into ApiModelSchoolClass
        // lists and neither is cached.
        Map queryString = new HashMap<>();
        queryString.put("school_id", school_id == null ? "" : school_id);
        httpGet("User/GetClassStud", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelSchoolClass.class));
    }

    //修改密码
    public static void post_User_ChangePswd(Handler dataCallbackHandler, final String old_pswd, final String new_pswd, final ApiCallback<Boolean> apiCallback) {
        // Arguments are put as given, without the null-to-empty replacement many GET methods use.
        // httpPost has no String.valueOf step that would turn null into "null".
        Map queryString = new HashMap<>();
        queryString.put("old_pswd", old_pswd);
        queryString.put("new_pswd", new_pswd);
        httpPost("User/ChangePassword", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //修改手机号
    public static void post_User_ChangeTel(Handler dataCallbackHandler, final String old_tel, final String old_code, final String new_tel, final String new_code, final ApiCallback<Boolean> apiCallback) {
        // Both the old and the new number come with their own verification code, and all four
        // fields are sent together in one JSON body.
        Map queryString = new HashMap<>();
        queryString.put("old_tel", old_tel);
        queryString.put("old_code", old_code);
        queryString.put("new_tel", new_tel);
        queryString.put("new_code", new_code);
        httpPost("User/ChangeTel", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //绑定手机号
    public static void post_User_BindTel(Handler dataCallbackHandler, final String tel, final String code, final ApiCallback<Boolean> apiCallback) {
        // Sends the number with its verification code. No sign is computed, unlike the
        // verification-code calls.
        Map queryString = new HashMap<>();
        queryString.put("tel", tel);
        queryString.put("code", code);
        httpPost("User/BindTel", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //绑定接送狗牌
    public static void post_User_BindCard(Handler dataCallbackHandler, final String card_no, final ApiCallback<Boolean> apiCallback) {
        // Only card_no is in the body. The request's sole account information is the uid and token
        // headers.
        Map queryString = new HashMap<>();
        queryString.put("card_no", card_no);
        httpPost("User/BindCard", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //获得验证码
    public static void get_User_GetVerfCode(Handler dataCallbackHandler, final String tel, final String verf_tag, final ApiCallback<String> apiCallback) {
        // Requests a verification code for tel under a tag, signed with a fresh timestamp. The
        // reply is parsed as a plain String.
        String time = ZFDateUtils.DspDate(new Date(), "yyyyMMddHHmmss");
        Map queryString = new HashMap<>();
        queryString.put("tel", tel);
        queryString.put("tag", verf_tag);
        // The same time value fills both the hashed part and the suffix of the sign. The formula
        // matches post_User_ChangeForgetPswd and get_User_CheckVerfCode.
        queryString.put("sign", ZFSecureUtils.Md5Encrypt(tel + "&" + verf_tag + time) + time);
        httpGet("User/GetVerfCode", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, String.class));
    }

    //验证验证码
    public static void get_User_CheckVerfCode(Handler dataCallbackHandler, String tel, String verf_tag, String verf_code, final ApiCallback<String> apiCallback) {
        // Sends the user-entered code with the same tel, tag and sign fields, but as GET query
        // parameters. post_User_ChangeForgetPswd sends those four fields in a POST body instead.
        String time = ZFDateUtils.DspDate(new Date(), "yyyyMMddHHmmss");

        Map queryString = new HashMap<>();
        queryString.put("tel", tel);
        queryString.put("tag", verf_tag);
        queryString.put("code", verf_code);
        // The sign does not cover the code itself, so the same sign formula serves both requesting
        // and checking a code.
        queryString.put("sign", ZFSecureUtils.Md5Encrypt(tel + "&" + verf_tag + time) + time);
        httpGet("User/CheckVerfCode", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, String.class));
    }

    //获得学校通讯录
    public static void get_User_GetPhonebook(Handler dataCallbackHandler, String school_id, final ApiCallback<List<ApiModelPhonebook>> apiCallback) {
        // Returns a school-scoped list that is not cached; a null school_id is sent as an empty
        // value.
        Map queryString = new HashMap<>();
        queryString.put("school_id", school_id == null ? "" : school_id);
        httpGet("User/GetPhonebook", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelPhonebook.class));
    }

    //获得时间轴列表
    public static void get_Timeline_GetTimelines(Handler dataCallbackHandler, String max_public_no, String stud_id, String school_id, int top, final ApiCallback<List<ApiModelTimelineMstr>> apiCallback) {
        // Every text filter is sent even when empty, after null is replaced with "". top is
        // converted with top + "", so 20 becomes "20".
        Map queryString = new HashMap<>();
        queryString.put("max_public_no", max_public_no == null ? "" : max_public_no);
        queryString.put("stud_id", stud_id == null ? "" : stud_id);
        queryString.put("school_id", school_id == null ? "" : school_id);
        queryString.put("top", top + "");
        // Each returned timeline is put into ApiModelTimelineMstr.Cache under its timeline_no
        // before the list reaches the caller. get_Timeline_GetTimelineComment, GetTimelinePraise
        // and GetTimelineReject later read these entries back by the same key.
        httpGet("Timeline/GetTimelines", queryString, new BaseListModelCallback<>(dataCallbackHandler, new ApiCallback<List<ApiModelTimelineMstr>>() {
            @Override
            public void compliateFinish(boolean submitSuccess, List<ApiModelTimelineMstr> apiModelList, String message) {
                if (submitSuccess) {
                    //缓存数据
                    for (ApiModelTimelineMstr apiModel : apiModelList) {
                        ApiModelTimelineMstr.Cache.put(apiModel.getTimeline_no(), apiModel);
                    }
                }
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModelList, message);
                }
            }
        }, ApiModelTimelineMstr.class));
    }

    //获得时间轴内容
    public static void get_Timeline_GetTimeline(Handler dataCallbackHandler, String timeline_no, final ApiCallback<ApiModelTimelineMstr> apiCallback) {
        // Fetches a single timeline and refreshes the same ApiModelTimelineMstr.Cache entry that
        // the list calls fill, keyed by the timeline_no found in the returned model.
        Map queryString = new HashMap<>();
        queryString.put("timeline_no", timeline_no == null ? "" : timeline_no);
        httpGet("Timeline/GetTimeline", queryString, new BaseModelCallback<>(dataCallbackHandler, new ApiCallback<ApiModelTimelineMstr>() {
            @Override
            public void compliateFinish(boolean submitSuccess, ApiModelTimelineMstr apiModel, String message) {
                if (submitSuccess) {
                    //缓存数据
                    ApiModelTimelineMstr.Cache.put(apiModel.getTimeline_no(), apiModel);
                }
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModel, message);
                }
            }
        }, ApiModelTimelineMstr.class));
    }

    //获得评论
    public static void get_Timeline_GetTimelineComment(Handler dataCallbackHandler, final String timeline_no, final ApiCallback<List<ApiModelTimelineMstr.TimelineComment>> apiCallback) {
        // timeline_no is final because the anonymous callback reads it after the response arrives,
        // to find the cached timeline.
        Map queryString = new HashMap<>();
        queryString.put("timeline_no", timeline_no == null ? "" : timeline_no);
        httpGet("Timeline/GetTimelineComment", queryString, new BaseListModelCallback<>(dataCallbackHandler, new ApiCallback<List<ApiModelTimelineMstr.TimelineComment>>() {
            @Override
            public void compliateFinish(boolean submitSuccess, List<ApiModelTimelineMstr.TimelineComment> apiModelList, String message) {
                // On success, the cached timeline with the same timeline_no as the request gets
                // comment_count set to the list size and comments replaced by the list. For
                // example, 3 returned comments make comment_count 3. This expects the timeline to
                // be in ApiModelTimelineMstr.Cache already, put there by a timeline list or detail
                // call.
                if (submitSuccess) {
                    //缓存数据
                    ApiModelTimelineMstr.Cache.get(timeline_no).setComment_count(apiModelList.size());
                    ApiModelTimelineMstr.Cache.get(timeline_no).comments = apiModelList;
                }
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModelList, message);
                }
            }
        }, ApiModelTimelineMstr.TimelineComment.class));
    }

    //获得赞列表
    public static void get_Timeline_GetTimelinePraise(Handler dataCallbackHandler, final String timeline_no, final ApiCallback<List<ApiModelTimelineMstr.TimelinePraise>> apiCallback) {
        // Mirrors the comment call for praises: on the cached timeline, praise_count becomes the
        // number of praises returned and praises holds the list itself.
        Map queryString = new HashMap<>();
        queryString.put("timeline_no", timeline_no == null ? "" : timeline_no);
        httpGet("Timeline/GetTimelinePraise", queryString, new BaseListModelCallback<>(dataCallbackHandler, new ApiCallback<List<ApiModelTimelineMstr.TimelinePraise>>() {
            @Override
            public void compliateFinish(boolean submitSuccess, List<ApiModelTimelineMstr.TimelinePraise> apiModelList, String message) {
                if (submitSuccess) {
                    //缓存数据
                    ApiModelTimelineMstr.Cache.get(timeline_no).setPraise_count(apiModelList.size());
                    ApiModelTimelineMstr.Cache.get(timeline_no).praises = apiModelList;
                }
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModelList, message);
                }
            }
        }, ApiModelTimelineMstr.TimelinePraise.class));
    }

    //获得审核情况
    public static void get_Timeline_GetTimelineReject(Handler dataCallbackHandler, final String timeline_no, final ApiCallback<List<ApiModelTimelineMstr.TimelineReject>> apiCallback) {
        Map queryString = new HashMap<>();
        queryString.put("timeline_no", timeline_no == null ? "" : timeline_no);
        httpGet("Timeline/GetTimelineReject", queryString, new BaseListModelCallback<>(dataCallbackHandler, new ApiCallback<List<ApiModelTimelineMstr.TimelineReject>>() {
            @Override
            public void compliateFinish(boolean submitSuccess, List<ApiModelTimelineMstr.TimelineReject> apiModelList, String message) {
                // Stores the reject list on the cached timeline like the comment and praise calls
                // do, but sets no count field.
                if (submitSuccess) {
                    //缓存数据
                    ApiModelTimelineMstr.Cache.get(timeline_no).rejects = apiModelList;
                }
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModelList, message);
                }
            }
        }, ApiModelTimelineMstr.TimelineReject.class));
    }

    //获得要审核的时间轴列表
    public static void get_Timeline_GetAuditTimelines(Handler dataCallbackHandler, String max_no, int top, final ApiCallback<List<ApiModelTimelineMstr>> apiCallback) {
        // Paged list driven only by max_no and top, with no school or student filter. Results are
        // cached by timeline_no like the main timeline list.
        Map queryString = new HashMap<>();
        queryString.put("max_no", max_no == null ? "" : max_no);
        queryString.put("top", top + "");
        httpGet("Timeline/GetAuditTimelines", queryString, new BaseListModelCallback<>(dataCallbackHandler, new ApiCallback<List<ApiModelTimelineMstr>>() {
            @Override
            public void compliateFinish(boolean submitSuccess, List<ApiModelTimelineMstr> apiModelList, String message) {
                if (submitSuccess) {
                    //缓存数据
                    for (ApiModelTimelineMstr apiModel : apiModelList) {
                        ApiModelTimelineMstr.Cache.put(apiModel.getTimeline_no(), apiModel);
                    }
                }
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModelList, message);
                }
            }
        }, ApiModelTimelineMstr.class));
    }

    //获得我的时间轴列表
    public static void get_Timeline_GetAuthorTimelines(Handler dataCallbackHandler, String max_no, int state, int top, final ApiCallback<List<ApiModelTimelineMstr>> apiCallback) {
        // Adds an int state filter, sent as text such as "1", to the same max_no and top paging.
        // Results go into the shared timeline cache.
        Map queryString = new HashMap<>();
        queryString.put("max_no", max_no == null ? "" : max_no);
        queryString.put("state", state + "");
        queryString.put("top", top + "");
        httpGet("Timeline/GetAuthorTimelines", queryString, new BaseListModelCallback<>(dataCallbackHandler, new ApiCallback<List<ApiModelTimelineMstr>>() {
            @Override
            public void compliateFinish(boolean submitSuccess, List<ApiModelTimelineMstr> apiModelList, String message) {
                if (submitSuccess) {
                    //缓存数据
                    for (ApiModelTimelineMstr apiModel : apiModelList) {
                        ApiModelTimelineMstr.Cache.put(apiModel.getTimeline_no(), apiModel);
                    }
                }
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModelList, message);
                }
            }
        }, ApiModelTimelineMstr.class));
    }

    //点赞操作
    public static void post_Timeline_ChangePraise(Handler dataCallbackHandler, String timeline_no, final boolean is_praise, final ApiCallback<Boolean> apiCallback) {
        // is_praise is sent as "true" or "false" text. The cached timeline's praise_count and
        // praises are not touched here; they change only when get_Timeline_GetTimelinePraise runs
        // again.
        Map queryString = new HashMap<>();
        queryString.put("timeline_no", timeline_no == null ? "" : timeline_no);
        queryString.put("is_praise", is_praise ? "true" : "false");
        httpPost("Timeline/ChangePraise", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //发布时间轴
    public static void post_Timeline_Add(Handler dataCallbackHandler, String school_id, String text, List<String> files, List<String> receives, List<String> receives_stud, long send_second, final ApiCallback<Boolean> apiCallback) {
        // school_id and text are defaulted to "". files, receives and receives_stud go into the
        // body as the caller's lists, null included. send_second is put as a boxed long rather
        // than as text.
        Map queryString = new HashMap<>();
        queryString.put("school_id", school_id == null ? "" : school_id);
        queryString.put("text", text == null ? "" : text);
        queryString.put("files", files);
        queryString.put("receives", receives);
        queryString.put("receives_stud", receives_stud);
        queryString.put("send_second", send_second);

        httpPost("Timeline/Add", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //审核接口
    public static void post_Timeline_AddAudit(Handler dataCallbackHandler, String[] timeline_nos, final boolean is_approve, String remk, final ApiCallback<Boolean> apiCallback) {
        // Several timelines are decided in one request: timeline_nos is a String array placed in
        // the body as is, together with one shared is_approve flag and one remark.
        Map queryString = new HashMap<>();
        queryString.put("timeline_nos", timeline_nos);
        queryString.put("is_approve", is_approve ? "true" : "false");
        queryString.put("remk", remk == null ? "" : remk);
        httpPost("Timeline/AddAudit", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //提交评论
    public static void post_Timeline_AddComment(Handler dataCallbackHandler, String timeline_no, String to_comment_no, String comment_text, final ApiCallback<Boolean> apiCallback) {
        // A null to_comment_no or comment_text is sent as "". The cached comment list is not
        // updated here; get_Timeline_GetTimelineComment refreshes it.
        Map queryString = new HashMap<>();
        queryString.put("timeline_no", timeline_no == null ? "" : timeline_no);
        queryString.put("to_comment_no", to_comment_no == null ? "" : to_comment_no);
        queryString.put("comment_text", comment_text == null ? "" : comment_text);
        httpPost("Timeline/AddComment", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //删除评论
    public static void post_Timeline_DeleteComment(Handler dataCallbackHandler, final String timeline_no, final String comment_no, final ApiCallback<Boolean> apiCallback) {
        // Both identifiers are sent as given, without null replacement. The cached timeline's
        // comments are not changed by this call.
        Map queryString = new HashMap<>();
        queryString.put("timeline_no", timeline_no);
        queryString.put("comment_no", comment_no);
        httpPost("Timeline/DeleteComment", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //删除时间轴
    public static void post_Timeline_DeleteTimeline(Handler dataCallbackHandler, final String timeline_no, final ApiCallback<Boolean> apiCallback) {
        // This method does not touch ApiModelTimelineMstr.Cache; the entry for this timeline_no
        // stays there after the request.
        Map queryString = new HashMap<>();
        queryString.put("timeline_no", timeline_no);
        httpPost("Timeline/DeleteTimeline", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //获得通知列表
    public static void get_Notice_GetNotices(Handler dataCallbackHandler, String max_notice_no, int top, final ApiCallback<List<ApiModelNoticeMstr>> apiCallback) {
        // Notice list paged by max_notice_no and top. Unlike timelines, notices are not cached.
        Map queryString = new HashMap<>();
        queryString.put("max_notice_no", max_notice_no == null ? "" : max_notice_no);
        queryString.put("top", top + "");
        httpGet("Notice/GetNotices", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelNoticeMstr.class));
    }

    //获得评论
    public static void get_Notice_GetNoticesComment(Handler dataCallbackHandler, long max_ticks, int top, final ApiCallback<List<ApiModelNoticeComment>> apiCallback) {
        // max_ticks is a long sent as decimal text, so 0 becomes "0". top is converted the same
        // way.
        Map queryString = new HashMap<>();
        queryString.put("max_ticks", max_ticks + "");
        queryString.put("top", top + "");
        httpGet("Notice/GetNoticesComment", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelNoticeComment.class));
    }

    //获得评论数量
    public static void get_Notice_GetNoticesComment_Num(Handler dataCallbackHandler, final ApiCallback<String> apiCallback) {
        // The count comes back as a String, not a number, so parsing it is left to the caller.
        Map queryString = new HashMap<>();
        httpGet("Notice/GetNoticesComment_Num", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, String.class));
    }

    //对方已查看评论
    public static void changeNoticesComment_Is_visit(Handler dataCallbackHandler, final ApiCallback<Boolean> apiCallback) {
        // POST with an empty parameter map; the request's only other inputs are the headers from
        // initBuilder.
        Map queryString = new HashMap<>();
        httpPost("Notice/ChangeNoticesComment_Is_visit", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //删除
    public static void post_Notice_Delete(Handler dataCallbackHandler, final String notice_no, final ApiCallback<Boolean> apiCallback) {
        // Sends only notice_no, as given; there is no notice cache in this class to update.
        Map queryString = new HashMap<>();
        queryString.put("notice_no", notice_no);
        httpPost("Notice/DeleteNotices", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //获得点赞
    public static void get_Notice_GetNoticesPraise(Handler dataCallbackHandler, long max_ticks, int top, final ApiCallback<List<ApiModelNoticePraise>> apiCallback) {
        // Uses the same max_ticks and top paging as get_Notice_GetNoticesComment, parsed into
        // ApiModelNoticePraise items.
        Map queryString = new HashMap<>();
        queryString.put("max_ticks", max_ticks + "");
        queryString.put("top", top + "");
        httpGet("Notice/GetNoticesPraise", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelNoticePraise.class));
    }

    //获得点赞数
    public static void get_Notice_GetNoticesPraise_Num(Handler dataCallbackHandler, final ApiCallback<String> apiCallback) {
        Map queryString = new HashMap<>();
        // Like the comment count, the praise count is returned as a String.
        httpGet("Notice/GetNoticesPraise_Num", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, String.class));
    }

    //对方已查看点赞
    public static void changeNoticesPraise_Is_visit(Handler dataCallbackHandler, final ApiCallback<Boolean> apiCallback) {
        Map queryString = new HashMap<>();
        // Also posts an empty map; it is the praise counterpart of changeNoticesComment_Is_visit.
        httpPost("Notice/ChangeNoticesPraise_Is_visit", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //获得新闻列表
    public static void get_News_GetNews(Handler dataCallbackHandler, String max_public_no, String stud_id, String school_id, int top, final ApiCallback<List<ApiModelNewsMstr>> apiCallback) {
        // Takes the same four filters and top as get_Timeline_GetTimelines, but the news items are
        // not cached.
        Map queryString = new HashMap<>();
        queryString.put("max_public_no", max_public_no == null ? "" : max_public_no);
        queryString.put("stud_id", stud_id == null ? "" : stud_id);
        queryString.put("school_id", school_id == null ? "" : school_id);
        queryString.put("top", top + "");
        httpGet("News/GetNews", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelNewsMstr.class));
    }

    //发布新闻
    public static void post_News_Add(Handler dataCallbackHandler, String school_id, String text, List<String> files, final ApiCallback<Boolean> apiCallback) {
        // Only school_id and text are defaulted to ""; files goes into the body as the caller's
        // list.
        Map queryString = new HashMap<>();
        queryString.put("school_id", school_id == null ? "" : school_id);
        queryString.put("text", text == null ? "" : text);
        queryString.put("files", files);

        httpPost("News/Add", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //删除新闻
    public static void post_News_DeleteNews(Handler dataCallbackHandler, final String news_no, final ApiCallback<Boolean> apiCallback) {
        // Sends news_no as given, without null replacement.
        Map queryString = new HashMap<>();
        queryString.put("news_no", news_no);
        httpPost("News/DeleteNews", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //获得食谱列表
    public static void get_Food_GetFoods(Handler dataCallbackHandler, boolean is_approved, String max_public_no, String stud_id, String school_id, int top, final ApiCallback<List<ApiModelFoodMstr>> apiCallback) {
        // The boolean parameter is_approved is sent under the key is_approve, as the text "true"
        // or "false". The remaining filters follow the timeline list pattern, and the results are
        // cached by food_no for the food comment and praise calls.
        Map queryString = new HashMap<>();
        queryString.put("is_approve", is_approved ? "true" : "false");
        queryString.put("max_public_no", max_public_no == null ? "" : max_public_no);
        queryString.put("stud_id", stud_id == null ? "" : stud_id);
        queryString.put("school_id", school_id == null ? "" : school_id);
        queryString.put("top", top + "");
        httpGet("Food/GetFoods", queryString, new BaseListModelCallback<>(dataCallbackHandler, new ApiCallback<List<ApiModelFoodMstr>>() {
            @Override
            public void compliateFinish(boolean submitSuccess, List<ApiModelFoodMstr> apiModelList, String message) {
                if (submitSuccess) {
                    //缓存数据
                    for (ApiModelFoodMstr apiModel : apiModelList) {
                        ApiModelFoodMstr.Cache.put(apiModel.getFood_no(), apiModel);
                    }
                }
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModelList, message);
                }
            }
        }, ApiModelFoodMstr.class));
    }

    //获得食谱内容
    public static void get_Food_GetFood(Handler dataCallbackHandler, String food_no, final ApiCallback<ApiModelFoodMstr> apiCallback) {
        // Fetches a single food entry and refreshes its ApiModelFoodMstr.Cache entry under the
        // food_no found in the returned model.
        Map queryString = new HashMap<>();
        queryString.put("food_no", food_no == null ? "" : food_no);
        httpGet("Food/GetFood", queryString, new BaseModelCallback<>(dataCallbackHandler, new ApiCallback<ApiModelFoodMstr>() {
            @Override
            public void compliateFinish(boolean submitSuccess, ApiModelFoodMstr apiModel, String message) {
                if (submitSuccess) {
                    //缓存数据
                    ApiModelFoodMstr.Cache.put(apiModel.getFood_no(), apiModel);
                }
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModel, message);
                }
            }
        }, ApiModelFoodMstr.class));
    }

    //获得评论列表
    public static void get_Food_GetFoodComment(Handler dataCallbackHandler, final String food_no, final ApiCallback<List<ApiModelFoodMstr.FoodComment>> apiCallback) {
        // Same pattern as the timeline comment call, on ApiModelFoodMstr.Cache: comment_count and
        // comments of the cached food entry are overwritten from the returned list. The entry must
        // already be cached by get_Food_GetFoods or get_Food_GetFood.
        Map queryString = new HashMap<>();
        queryString.put("food_no", food_no == null ? "" : food_no);
        httpGet("Food/GetFoodComment", queryString, new BaseListModelCallback<>(dataCallbackHandler, new ApiCallback<List<ApiModelFoodMstr.FoodComment>>() {
            @Override
            public void compliateFinish(boolean submitSuccess, List<ApiModelFoodMstr.FoodComment> apiModelList, String message) {
                if (submitSuccess) {
                    //缓存数据
                    ApiModelFoodMstr.Cache.get(food_no).setComment_count(apiModelList.size());
                    ApiModelFoodMstr.Cache.get(food_no).comments = apiModelList;
                }
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModelList, message);
                }
            }
        }, ApiModelFoodMstr.FoodComment.class));
    }

    //获得赞列表
    public static void get_Food_GetFoodPraise(Handler dataCallbackHandler, final String food_no, final ApiCallback<List<ApiModelFoodMstr.FoodPraise>> apiCallback) {
        // Sets praise_count to the number of praises returned and stores the list in praises on
        // the cached food entry, the same way the timeline praise call does.
        Map queryString = new HashMap<>();
        queryString.put("food_no", food_no == null ? "" : food_no);
        httpGet("Food/GetFoodPraise", queryString, new BaseListModelCallback<>(dataCallbackHandler, new ApiCallback<List<ApiModelFoodMstr.FoodPraise>>() {
            @Override
            public void compliateFinish(boolean submitSuccess, List<ApiModelFoodMstr.FoodPraise> apiModelList, String message) {
                if (submitSuccess) {
                    //缓存数据
                    ApiModelFoodMstr.Cache.get(food_no).setPraise_count(apiModelList.size());
                    ApiModelFoodMstr.Cache.get(food_no).praises = apiModelList;
                }
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModelList, message);
                }
            }
        }, ApiModelFoodMstr.FoodPraise.class));
    }

    //点赞操作
    public static void post_Food_ChangePraise(Handler dataCallbackHandler, String food_no, boolean is_praise, final ApiCallback<Boolean> apiCallback) {
        // Sends is_praise as text. The cached food entry's praise fields are left as they are
        // until get_Food_GetFoodPraise runs again.
        Map queryString = new HashMap<>();
        queryString.put("food_no", food_no == null ? "" : food_no);
        queryString.put("is_praise", is_praise ? "true" : "false");
        httpPost("Food/ChangePraise", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //发布食谱
    public static void post_Food_Add(Handler dataCallbackHandler, String food_no, String school_id, Date date, List<String> images, List<ApiModelPostFoodDish> cookbook, final ApiCallback<Boolean> apiCallback) {
        // date is formatted as "yyyy-MM-dd" with dashes, whereas the attendance calls use eight
        // digits without separators, so the server receives text, not a Date. images and cookbook
        // are put as the caller's lists, cookbook holding ApiModelPostFoodDish objects for the
        // JSON serializer to write out.
        Map queryString = new HashMap<>();
        queryString.put("food_no", food_no == null ? "" : food_no);
        queryString.put("school_id", school_id == null ? "" : school_id);
        queryString.put("date", ZFDateUtils.DspDate(date, "yyyy-MM-dd"));
        queryString.put("images", images);
        queryString.put("cookbook", cookbook);

        httpPost("Food/Add", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //提交评论
    public static void post_Food_AddComment(Handler dataCallbackHandler, String food_no, String to_comment_no, String comment_text, final ApiCallback<Boolean> apiCallback) {
        // Null food_no, to_comment_no and comment_text are each sent as "". Cached comments are
        // refreshed only by get_Food_GetFoodComment.
        Map queryString = new HashMap<>();
        queryString.put("food_no", food_no == null ? "" : food_no);
        queryString.put("to_comment_no", to_comment_no == null ? "" : to_comment_no);
        queryString.put("comment_text", comment_text == null ? "" : comment_text);
        httpPost("Food/AddComment", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //删除评论
    public static void post_Food_DeleteComment(Handler dataCallbackHandler, final String food_no, final String comment_no, final ApiCallback<Boolean> apiCallback) {
        // Both identifiers are sent as given, without null replacement.
        Map queryString = new HashMap<>();
        queryString.put("food_no", food_no);
        queryString.put("comment_no", comment_no);
        httpPost("Food/DeleteComment", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //撤回食谱
    public static void post_Food_Revoke(Handler dataCallbackHandler, final String food_no, final ApiCallback<Boolean> apiCallback) {
        // Sends only food_no, and does not remove or change the cached food entry.
        Map queryString = new HashMap<>();
        queryString.put("food_no", food_no);
        httpPost("Food/Revoke", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //幼儿接送记录
    public static void get_Guard_GetStudCheck(Handler dataCallbackHandler, String max_check_no, String stud_id, int top, final ApiCallback<List<ApiModelStudCheck>> apiCallback) {
        // Student check records paged by max_check_no and top; a null stud_id is sent as "".
        Map queryString = new HashMap<>();
        queryString.put("max_check_no", max_check_no == null ? "" : max_check_no);
        queryString.put("stud_id", stud_id == null ? "" : stud_id);
        queryString.put("top", top + "");
        httpGet("Guard/GetStudCheck", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelStudCheck.class));
    }

    //获得学校接送统计
    public static void get_Guard_GetSchoolSTS(Handler dataCallbackHandler, String school_id, String check_date, final ApiCallback<List<ApiModelSchoolCheck>> apiCallback) {
        // check_date is a string the caller has already formatted, whereas
        // post_Guard_ChangeStudAtte formats a Date itself.
        Map queryString = new HashMap<>();
        queryString.put("school_id", school_id == null ? "" : school_id);
        queryString.put("check_date", check_date == null ? "" : check_date);
        httpGet("Guard/GetSchoolSTS", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelSchoolCheck.class));
    }

    //获得班级接送统计
    public static void get_Guard_GetClassSTS(Handler dataCallbackHandler, String class_id, String check_date, final ApiCallback<List<ApiModelClassCheck>> apiCallback) {
        // Same as the school statistics call, but scoped by class_id and parsed into
        // ApiModelClassCheck items.
        Map queryString = new HashMap<>();
        queryString.put("class_id", class_id == null ? "" : class_id);
        queryString.put("check_date", check_date == null ? "" : check_date);
        httpGet("Guard/GetClassSTS", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelClassCheck.class));
    }

    //修改幼儿考勤
    public static void post_Guard_ChangeStudAtte(Handler dataCallbackHandler, final String class_id, final String stud_id, Date check_date, final String code_stud_atte, final String remk, final ApiCallback<Boolean> apiCallback) {
        // check_date is formatted as "yyyyMMdd", eight digits with no separators. The other
        // values, including code_stud_atte and remk, are sent as given, nulls included.
        Map queryString = new HashMap<>();
        queryString.put("class_id", class_id);
        queryString.put("stud_id", stud_id);
        queryString.put("check_date", ZFDateUtils.DspDate(check_date, "yyyyMMdd"));
        queryString.put("code_stud_atte", code_stud_atte);
        queryString.put("remk", remk);
        httpPost("Guard/ChangeStudAtte", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //批量修改幼儿考勤
    public static void post_Guard_ChangeStudAtteBatch(Handler dataCallbackHandler, final String class_id, Date check_date, final String code_stud_atte, final String remk, final ApiCallback<Boolean> apiCallback) {
        // Same fields as post_Guard_ChangeStudAtte minus stud_id, sent to the batch endpoint with
        // one code and one remark for the given class_id and day.
        Map queryString = new HashMap<>();
        queryString.put("class_id", class_id);
        queryString.put("check_date", ZFDateUtils.DspDate(check_date, "yyyyMMdd"));
        queryString.put("code_stud_atte", code_stud_atte);
        queryString.put("remk", remk);
        httpPost("Guard/ChangeStudAtteBatch", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //获得班级未点名次数
    public static void get_Guard_GetClassCheckCount(Handler dataCallbackHandler, String class_id, final ApiCallback<String> apiCallback) {
        // The count is returned as a String; a null class_id is sent as "".
        Map queryString = new HashMap<>();
        queryString.put("class_id", class_id == null ? "" : class_id);
        httpGet("Guard/GetClassCheckCount", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, String.class));
    }

    //获得账单列表
    public static void get_Bill_GetBills(Handler dataCallbackHandler, String max_bill_no, String stud_id, boolean is_pay, int top, final ApiCallback<List<ApiModelBillMstr>> apiCallback) {
        // is_pay is sent as "true" or "false" text, and the returned bills are cached by bill_no
        // before the caller sees them.
        Map queryString = new HashMap<>();
        queryString.put("max_bill_no", max_bill_no == null ? "" : max_bill_no);
        queryString.put("stud_id", stud_id == null ? "" : stud_id);
        queryString.put("is_pay", is_pay ? "true" : "false");
        queryString.put("top", top + "");
        httpGet("Bill/GetBills", queryString, new BaseListModelCallback<>(dataCallbackHandler, new ApiCallback<List<ApiModelBillMstr>>() {
            @Override
            public void compliateFinish(boolean submitSuccess, List<ApiModelBillMstr> apiModelList, String message) {
                if (submitSuccess) {
                    //缓存数据
                    for (ApiModelBillMstr apiModel : apiModelList) {
                        ApiModelBillMstr.Cache.put(apiModel.getBill_no(), apiModel);
                    }
                }
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModelList, message);
                }
            }
        }, ApiModelBillMstr.class));
    }

    //获得账单内容
    public static void get_Bill_GetBill(Handler dataCallbackHandler, String bill_no, final ApiCallback<ApiModelBillMstr> apiCallback) {
        // Fetches a single bill and refreshes its ApiModelBillMstr.Cache entry under the bill_no
        // of the returned model.
        Map queryString = new HashMap<>();
        queryString.put("bill_no", bill_no == null ? "" : bill_no);
        httpGet("Bill/GetBill", queryString, new BaseModelCallback<>(dataCallbackHandler, new ApiCallback<ApiModelBillMstr>() {
            @Override
            public void compliateFinish(boolean submitSuccess, ApiModelBillMstr apiModel, String message) {
                if (submitSuccess) {
                    //缓存数据
                    ApiModelBillMstr.Cache.put(apiModel.getBill_no(), apiModel);
                }
                if (apiCallback != null) {
                    apiCallback.compliateFinish(submitSuccess, apiModel, message);
                }
            }
        }, ApiModelBillMstr.class));
    }

    //获得学校账单统计
    public static void get_Bill_GetSchoolSTS(Handler dataCallbackHandler, String school_id, String bill_month, final ApiCallback<List<ApiModelSchoolBill>> apiCallback) {
        // bill_month is passed through as the caller's string; no date formatting happens here.
        Map queryString = new HashMap<>();
        queryString.put("school_id", school_id == null ? "" : school_id);
        queryString.put("bill_month", bill_month == null ? "" : bill_month);
        httpGet("Bill/GetSchoolSTS", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelSchoolBill.class));
    }

    //获得账单权限
    public static void get_User_GetBillAuth(Handler dataCallbackHandler, String school_id, final ApiCallback<String> apiCallback) {
        // The path is under User/, not Bill/, and the reply is a String.
        Map queryString = new HashMap<>();
        queryString.put("school_id", school_id == null ? "" : school_id);
        httpGet("User/GetBillAuth", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, String.class));
    }

    //获得班级账单统计
    public static void get_Bill_GetClassSTS(Handler dataCallbackHandler, String class_id, String bill_month, final ApiCallback<List<ApiModelClassBill>> apiCallback) {
        // Class-scoped counterpart of get_Bill_GetSchoolSTS, parsed into ApiModelClassBill items.
        Map queryString = new HashMap<>();
        queryString.put("class_id", class_id == null ? "" : class_id);
        queryString.put("bill_month", bill_month == null ? "" : bill_month);
        httpGet("Bill/GetClassSTS", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelClassBill.class));
    }

    //班级相册列表
    public static void get_Album_GetFolders(Handler dataCallbackHandler, String stud_id, String school_id, final ApiCallback<List<ApiModelAlbumFolder>> apiCallback) {
        // Arguments come in the order stud_id then school_id; map order does not matter, and nulls
        // become empty values.
        Map queryString = new HashMap<>();
        queryString.put("school_id", school_id == null ? "" : school_id);
        queryString.put("stud_id", stud_id == null ? "" : stud_id);
        httpGet("Album/GetFolders", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelAlbumFolder.class));
    }

    //班级相册文件列表
    public static void get_Album_GetFolderFiles(Handler dataCallbackHandler, String class_id, String stud_id, final ApiCallback<List<ApiModelAlbumFile>> apiCallback) {
        // Lists the files of one class folder, optionally narrowed by stud_id; neither filter is
        // ever null in the URL.
        Map queryString = new HashMap<>();
        queryString.put("class_id", class_id == null ? "" : class_id);
        queryString.put("stud_id", stud_id == null ? "" : stud_id);
        httpGet("Album/GetFolderFiles", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelAlbumFile.class));
    }

    //个人相册列表
    public static void get_Album_GetBindFiles(Handler dataCallbackHandler, String stud_id, final ApiCallback<List<ApiModelAlbumBind>> apiCallback) {
        // Sends only stud_id and returns the files bound to that student.
        Map queryString = new HashMap<>();
        queryString.put("stud_id", stud_id == null ? "" : stud_id);
        httpGet("Album/GetBindFiles", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelAlbumBind.class));
    }

    //绑定幼儿相册
    public static void post_Album_BindStud(Handler dataCallbackHandler, String stud_id, List<String> bind_files, List<String> unbind_files, final ApiCallback<Boolean> apiCallback) {
        // Binds and unbinds in a single request: bind_files and unbind_files are passed through as
        // the caller's lists.
        Map queryString = new HashMap<>();
        queryString.put("stud_id", stud_id == null ? "" : stud_id);
        queryString.put("bind_files", bind_files);
        queryString.put("unbind_files", unbind_files);
        httpPost("Album/BindStud", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //获得食材列表
    public static void get_System_GetCookbook(Handler dataCallbackHandler, final ApiCallback<List<ApiModelCode>> apiCallback) {
        // No parameters are sent; the reply is parsed as a list of ApiModelCode.
        Map queryString = new HashMap<>();
        httpGet("System/GetCookbook", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelCode.class));
    }

    //获得系统配置
    public static void get_System_GetAppSet(Handler dataCallbackHandler, String school_id, String set_type, final ApiCallback<String> apiCallback) {
        Map queryString = new HashMap<>();
        queryString.put("school_id", school_id == null ? "" : school_id);
        // set_type is put without a null check, so through httpGet a null would be sent as the
        // text "null".
        queryString.put("set_type", set_type);
        httpGet("System/GetAppSet", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, String.class));
    }

    //小额支付
    public static void post_Pay_CreateBill(Handler dataCallbackHandler, final ApiModelTrade trade, final ApiCallback<String> apiCallback) {
        // Copies six fields out of trade into the body. trade must not be null, because its
        // getters are called here before any request is made. The reply is parsed as a String.
        Map queryString = new HashMap<>();
        queryString.put("uid", trade.getUid());
        queryString.put("outTradeNo", trade.getOutTradeNo());
        queryString.put("subject", trade.getSubject());
        queryString.put("body", trade.getBody());
        queryString.put("amount", trade.getAmount());
        queryString.put("channelCode", trade.getChannelCode());
        httpPost("Pay/CreateBill", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, String.class));
    }

    //上传幼儿头像
    public static void post_Stud_Avatar(Handler dataCallbackHandler, String avatar_url, String stud_id, final ApiCallback<Boolean> apiCallback) {
        // Sends the URL string and stud_id as given; the upload behind avatar_url is not part of
        // this call.
        Map queryString = new HashMap<>();
        queryString.put("avatar_url", avatar_url);
        queryString.put("stud_id", stud_id);
        httpPost("Stud/PostAvatar", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, Boolean.class));
    }

    //获得启动页
    public static void get_Sys_Splash(Handler dataCallbackHandler, String type, final ApiCallback<ApiModelSplash> apiCallback) {
        Map queryString = new HashMap<>();
        // type is put without a null check, so through httpGet a null would arrive as the text
        // "null".
        queryString.put("type", type);
        httpGet("System/GetSplash", queryString, new BaseModelCallback<>(dataCallbackHandler, apiCallback, ApiModelSplash.class));
    }

    //获取监护人信息
    public static void get_Monitor_Getlist(Handler dataCallbackHandler, String stud_id, String school_id, final ApiCallback<List<ApiModelMonitorInfo>> apiCallback) {
        // Sends school_id and stud_id, each defaulted to ""; the list of ApiModelMonitorInfo is
        // not cached.
        Map queryString = new HashMap<>();
        queryString.put("school_id", school_id == null ? "" : school_id);
        queryString.put("stud_id", stud_id == null ? "" : stud_id);
        httpGet("Monitor/GetMonitors", queryString, new BaseListModelCallback<>(dataCallbackHandler, apiCallback, ApiModelMonitorInfo.class));
    }
}
