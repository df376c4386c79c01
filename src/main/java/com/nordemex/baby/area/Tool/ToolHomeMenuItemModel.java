/*
 * Models one tile of the tool home grid and decides what a tap on it opens. Each of the three
 * constructors fixes the kind of target (a native activity, the school website, or a uni mini-app
 * page) and picks the tile's title and icon. layoutSubviews binds these to the cell views and
 * routes clicks to openMenu. openMenu reads the stud_id and school_id set on the tile beforehand,
 * plus cached student and user records, to build an intent, a URL or the mini-app's extra data.
 * layoutSubviews must run before openMenu, since it saves the context used by the error toast in
 * the native-activity branch.
 */
package com.nordemex.baby.area.Tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelMonitorInfo;
import com.nordemex.baby.library.api.model.ApiModelStudMstr;
import com.nordemex.baby.library.api.model.ApiModelUserInfo;
import com.nordemex.baby.library.core.UniJSONObject;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

import java.util.List;

public class ToolHomeMenuItemModel extends AdapterCellModel {
    private String title;
    private int image;
    private Context mContext;
    /**
     * Target activity class; set only by the Class constructor and used by openMenu when type is
     * active.
     */
    private Class activity;
    /**
     * Selects the branch openMenu takes; every constructor sets it, and the Type constructor
     * stores whatever value it is given.
     */
    private Type type;
    /**
     * Set only by the UniType constructor; null for every other tile.
     */
    private UniType unitype;
    /**
     * Sent to the target activity as the stud_id extra and used as the key into the cached student
     * records.
     */
    private String stud_id;
    /**
     * When null or empty, the website branch falls back to the cached student's last school; the
     * uni branch uses it only off the Family platform.
     */
    private String school_id;

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }


    public String getStud_id() {
        return stud_id;
    }

    public void setStud_id(String stud_id) {
        this.stud_id = stud_id;
    }

    public Class getActivity() {
        return activity;
    }

    public String getTitle() {
        return title;
    }

    public UniType getUnitype() {
        return unitype;
    }

    public int getImage() {
        return image;
    }

    /**
     * Matches the class by simple name, ignoring case, so two classes with the same simple name
     * get the same tile. The check and bill entries each cover a personal and a class variant. A
     * class that matches none of the names leaves title null and image 0.
     */
    public ToolHomeMenuItemModel(Class activity) {
        type = Type.active;
        this.activity = activity;

        if (activity.getSimpleName().equalsIgnoreCase("ToolSchoolNoticeActivity")) {
            title = "校园动态";
            image = R.mipmap.btn_notice;
        } else if (activity.getSimpleName().equalsIgnoreCase("ToolSchoolFoodActivity")) {
            title = "每日食谱";
            image = R.mipmap.btn_recipe;
        } else if (activity.getSimpleName().equalsIgnoreCase("ToolMyCheckActivity") ||
                activity.getSimpleName().equalsIgnoreCase("ToolClassCheckActivity")) {
            title = "幼儿考勤";
            image = R.mipmap.btn_check;
        } else if (activity.getSimpleName().equalsIgnoreCase("ToolMyBillActivity") ||
                activity.getSimpleName().equalsIgnoreCase("ToolClassBillActivity")) {
            title = "缴费管理";
            image = R.mipmap.btn_pay;
        } else if (activity.getSimpleName().equalsIgnoreCase("ToolClassTimelineActivity")) {
            title = "班级圈";
            image = R.mipmap.btn_class01;
        } else if (activity.getSimpleName().equalsIgnoreCase("ToolClassAlbumActivity")) {
            title = "班级相册";
            image = R.mipmap.btn_photo01;
        } else if (activity.getSimpleName().equalsIgnoreCase("ToolMyAlbumActivity")) {
            title = "幼儿相册";
            image = R.mipmap.btn_photo02;
        }else if (activity.getSimpleName().equalsIgnoreCase("ToolMonitorActivity")) {
            title = "宝贝课堂";
            image = R.mipmap.btn_photo02;
        }
    }

    /**
     * Sets the title and icon for each mini-app kind; every UniType constant has a case here,
     * while the app id and page are chosen later in openMenu.
     */
    public ToolHomeMenuItemModel(UniType unitype) {
        type = Type.uni_app;
        this.unitype = unitype;

        switch (unitype) {
            case treasure:
                title="活动资源";
                image=R.mipmap.btn_treasure;
                break;
            case growth_album://加载 uni 成长册
                title="成长册";
                image=R.mipmap.btn_growth_album;
                break;
            case theme://加载 uni 主题
                title="主题管理";
                image=R.mipmap.btn_theme;
                break;
            case evaluate://加载 uni 评估
                title="发展评估";
                image = R.mipmap.btn_dev;
                break;

            case studmanage://加载 uni 学生管理
                title="学生管理";
                image=R.mipmap.btn_stud;
                break;

            case delay://加载 uni 特色课程
                title="特色课程";
                image=R.mipmap.btn_delay;
                break;
            case school_photo:
                title="校园相册";
                image=R.mipmap.btn_school_photo;
                break;
            case photo_setting:
                title="相册设定";
                image=R.mipmap.btn_school_photo;
                break;
            case recr_stud:
                title="招生宣传";
                image=R.mipmap.btn_recrstud;
                break;
            case course_teacher:
                title="双师英语";
                image=R.mipmap.btn_course_teacher;
                break;

        }
    }

    /**
     * Only website gets a title and icon; any other Type leaves them null and 0, and for active it
     * also leaves activity null.
     */
    public ToolHomeMenuItemModel(Type type) {
        this.type = type;
        if (type == Type.website) {
            title="园所官网";
            image=R.mipmap.btn_website;
        }
    }

    /**
     * Uses the same simple-name matching as the Class constructor and returns the empty string
     * when no name matches.
     */
    public static String getName(Class c){
        if(c.getSimpleName().equalsIgnoreCase("ToolSchoolNoticeActivity")){
            return "校园公告";
        }

        if (c.getSimpleName().equalsIgnoreCase("ToolSchoolFoodActivity")) {
            return "每日食谱";
        }
        if (c.getSimpleName().equalsIgnoreCase("ToolMyCheckActivity") ||
                c.getSimpleName().equalsIgnoreCase("ToolClassCheckActivity")) {
            return "幼儿考勤";
        }
        if (c.getSimpleName().equalsIgnoreCase("ToolMyBillActivity") ||
                c.getSimpleName().equalsIgnoreCase("ToolClassBillActivity")) {
            return "缴费管理";
        }
        if (c.getSimpleName().equalsIgnoreCase("ToolClassTimelineActivity")) {
            return "班级圈";
        }
        if (c.getSimpleName().equalsIgnoreCase("ToolClassAlbumActivity")) {
            return "班级相册";
        }
        if (c.getSimpleName().equalsIgnoreCase("ToolMyAlbumActivity")) {
            return "幼儿相册";
        }
        if (c.getSimpleName().equalsIgnoreCase("ToolMonitorActivity")) {
            return "宝贝课堂";
        }

        return "";
    }

    @Override
    public void layoutSubviews(Context context, View cellView) {
        // Kept for the exception toast in openMenu's activity branch.
        mContext = context;
        // The cast requires an Activity context; openMenu needs an Activity to start screens.
        final Activity parent = (Activity) context;

        TextView tvTitle = cellView.findViewById(R.id.txt_menu);
        ImageView imgIcon = cellView.findViewById(R.id.img_menu);

        tvTitle.setText(title);
        imgIcon.setImageResource(image);

        // The listener is set again on every bind, so a recycled cell view opens this model's
        // target and not the target of a previous model.
        cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(parent);
            }
        });
    }

    public void openMenu(final Activity parent){
        Intent intent;
        switch (type){
            case active:
                try {
                    // The ids are copied into the intent when it is built, so calling setStud_id
                    // later does not change an intent that already exists.
                    intent = new Intent(parent, getActivity());
                    intent.putExtra("stud_id",getStud_id());
                    intent.putExtra("school_id",getSchool_id());

                    // The monitor screen opens only after the list request for this student and
                    // school succeeds; only the success flag is used, and the returned list is
                    // ignored.
                    if(activity.getSimpleName().equalsIgnoreCase("ToolMonitorActivity")){
                        ApiService.get_Monitor_Getlist(new Handler(), getStud_id(),getSchool_id(),
                                new ApiCallback<List<ApiModelMonitorInfo>>(){
                                    @Override
                                    public void compliateFinish(boolean isSuccess, List<ApiModelMonitorInfo> obj, String msg) {
                                        if(!isSuccess){
                                            // On failure the server message is shown centred and
                                            // the screen does not open.
                                            ZFDialogUtils.showToastCenter(parent,msg, Toast.LENGTH_SHORT);
                                            return;
                                        }

                                        parent.startActivity(intent);
                                    }
                                });
                    }else{
                        parent.startActivity(intent);
                    }
                }catch (Exception ex){
                    ZFDialogUtils.showToastCenter(mContext,ex.getMessage(),Toast.LENGTH_SHORT);
                }
                break;
            case website:
                // 打开浏览器访问!
                Uri uri = null;
                if(ZFObjectUtils.isNullOrEmpty(getSchool_id())){
                    uri = Uri.parse(GlobalConfig.getSchoolWebsite(ApiModelStudMstr.Cache.get(getStud_id()).getLast_school_id()));
                }else{
                    uri = Uri.parse(GlobalConfig.getSchoolWebsite(getSchool_id()));
                }
                // ACTION_VIEW with the site URL lets the system choose a browser to open it.
                Intent _intent = new Intent(Intent.ACTION_VIEW,uri);
                parent.startActivity(_intent);
                break;
            case uni_app:
                try {
                    UniJSONObject extraData = new UniJSONObject();
                    // On the Family platform the school is the cached student's last school id; on
                    // other platforms it is this tile's school_id.
                    if(GlobalConfig.getPlatform()== GlobalConfig.AppPlatform.Family){
                        extraData.put("school_id",ApiModelStudMstr.Cache.get(getStud_id()).getLast_school_id());
                    }else{
                        extraData.put("school_id",getSchool_id());
                    }

                    // Both values start empty. A branch that sets no page path, such as
                    // photo_setting or recr_stud off the School platform, passes an empty path to
                    // openUni.
                    String appid = "";
                    String uniPagePath = "";
                    // treasure is the only kind that uses kUniMPAppId and adds the user id; every
                    // other kind uses kUniBabyAppId.
                    if (getUnitype() == UniType.treasure) {
                        //加载 uni 活动资源
                        appid = GlobalConfig.kUniMPAppId;
                        uniPagePath = "";
                        extraData.put("user_id", MyApplication.getUid());
                    }else if(getUnitype() == UniType.growth_album){
                        //加载 uni 成长册
                        appid = GlobalConfig.kUniBabyAppId;
                        // The pattern here repeats for evaluate, delay and course_teacher: on the
                        // School platform the teacher or class page opens, and on any other
                        // platform the student id is added and the parent or student page opens.
                        if(GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.School){
                            uniPagePath = "pages/GrowthAlbum/teacher/index";
                        }else{
                            extraData.put("stud_id",MyApplication.getStudId());
                            uniPagePath = "pages/GrowthAlbum/parent/Index";
                        }
                    }else if (getUnitype() == UniType.theme){
                        //加载 uni 主题
                        appid = GlobalConfig.kUniBabyAppId;

                        ApiModelUserInfo userInfo = ApiModelUserInfo.Cache.get(MyApplication.getUid());
                        // The school-wide theme page opens when the cached user's type equals
                        // either of two strings, ignoring case. Every other user type gets the
                        // teacher page.
                        if(userInfo.getUser_type().equalsIgnoreCase("管理员") || userInfo.getUser_type().equalsIgnoreCase("园长")){
                            uniPagePath = "pages/Theme/SchoolIndex";
                        }else{
                            uniPagePath = "pages/Theme/TeacherIndex";
                        }
                    }else if (getUnitype() == UniType.evaluate){
                        appid = GlobalConfig.kUniBabyAppId;
                        if(GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.School){
                            uniPagePath = "pages/ClassDeve/Index";
                        }else{
                            extraData.put("stud_id",MyApplication.getStudId());
                            uniPagePath = "pages/StudDeve/Index";
                        }
                    }else if (getUnitype() == UniType.studmanage){
                        //加载 uni 学生管理
                        appid = GlobalConfig.kUniBabyAppId;
                        // studmanage always adds the application's current student id, whatever
                        // the platform.
                        extraData.put("stud_id",MyApplication.getStudId());
                        uniPagePath = "pages/Stud/manage";
                    }else if (getUnitype() == UniType.delay){
                        //加载 uni 特色课程
                        appid = GlobalConfig.kUniBabyAppId;
                        if(GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.School){
                            uniPagePath = "pagesDelay/class/home";
                        }else{
                            extraData.put("stud_id",MyApplication.getStudId());
                            uniPagePath = "pagesDelay/stud/home";
                        }
                    }else if (getUnitype() == UniType.school_photo){
                        //加载 uni 校园相册
                        appid = GlobalConfig.kUniBabyAppId;
                        uniPagePath = "pagesProd/index";
                        // Off the School platform the student id and class id are added. The class
                        // id comes from the record cached under this tile's stud_id, while the
                        // student id comes from MyApplication.getStudId().
                        if(GlobalConfig.getPlatform() != GlobalConfig.AppPlatform.School){
                            ApiModelStudMstr studModel = ApiModelStudMstr.Cache.get(getStud_id());
                            extraData.put("stud_id",MyApplication.getStudId());
                            extraData.put("api_class_id",studModel.getLast_class_id());
                        }
                    }else if (getUnitype() == UniType.photo_setting){
                        //加载 uni 相册设定
                        appid = GlobalConfig.kUniBabyAppId;
                        if(GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.School){
                            // The edit view reuses the school_photo page and adds an isedit=1
                            // query.
                            uniPagePath = "pagesProd/index?isedit=1";
                        }
                    }else if (getUnitype() == UniType.recr_stud){
                        //加载 uni 招生宣传
                        appid = GlobalConfig.kUniBabyAppId;
                        if(GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.School){
                            uniPagePath = "pagesRecrStud/index";
                        }
                    }else if (getUnitype() == UniType.course_teacher){
                        //加载 uni 双师英语
                        appid = GlobalConfig.kUniBabyAppId;
                        if(GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.School){
                            uniPagePath = "pagesDTCourse/Teacher/book_list";
                        }else{
                            extraData.put("stud_id",MyApplication.getStudId());
                            uniPagePath = "pagesDTCourse/Parent/book_list";
                        }
                    }
                    // Any exception raised while building the data or opening the app is only
                    // printed, and nothing is shown to the user.
                    MyApplication.openUni(appid,uniPagePath,extraData);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            break;
        }
    }

    /**
     * active opens a native activity, website opens a browser, and uni_app opens a mini-app page.
     */
    public enum Type{
        active,website,uni_app
    }

    public enum UniType{
        treasure,//活动资源
        growth_album,//成长册
        theme,//主题
        evaluate,//发展评价
        studmanage,//学生管理
        delay,//特色课程
        school_photo,//校园相册
        photo_setting,//相册设置
        recr_stud,//招生宣传
        course_teacher,//双师英语
    }

    /**
     * The layout must contain the txt_menu and img_menu views that layoutSubviews fills.
     */
    @Override
    public int getCellLayoutID() {
        return R.layout.cell_tool_home_menu;
    }
}
