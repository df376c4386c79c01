/*
 * Base application that keeps itself in the static mContent and, on creation, fills static device
 * and app info, starts the sync service and sets up the uni mini-program SDK, crash reporting, the
 * image loader and the GalleryFinal picker. When the SDK's init callback fires, it asks the API
 * for the current versions of two mini-programs. For each one whose installed version name
 * differs, it downloads the .wgt package on a worker thread and releases it into the SDK run path.
 * The static uid, token and student id helpers and the folder getters read mContent and AppName,
 * so they work fully only after onCreate has run. It also supplies the video proxy cache and
 * installs multidex by reflection before onCreate.
 */
package com.nordemex.baby.library.ui;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.danikula.videocache.HttpProxyCacheServer;
import com.tencent.bugly.crashreport.CrashReport;
import com.xuan.library.category.MyApplication;
import com.xuan.library.utils.FileUtil;
import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Tool.MySplashView;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelAppVersion;
import com.nordemex.baby.library.core.UniJSONObject;
import com.nordemex.baby.service.SyncService;
import com.nordemex.core.utils.ZFAppUtils;
import com.nordemex.core.utils.ZFFileUtils;
import com.nordemex.core.utils.ZFPhoneUtils;
import com.nordemex.core.utils.ZFPreferencesUtils;

import io.dcloud.a_2;
import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.util.RuningAcitvityUtil;
import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApplication extends MyApplication {

    private static final int REQUEST_CODE = 0;

    static final String[] PERMISSION = new String[]{ //要申请的权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Holds the application itself once onCreate runs. Until then it is null, and the preference
     * helpers below skip storage.
     */
    public static Context mContent;
    private static String _uid;
    private static String _token;

    //用户平台上传信息
    public static String getUid(){
        // Preferences are read only while the cached value is null. If nothing is stored, the
        // cache stays null and every call reads preferences again.
        if(mContent!=null && _uid==null){
            _uid=ZFPreferencesUtils.getString(mContent,"uid",null);
        }
        return _uid;
    }
    public static void setUid(String uid){
        // The in-memory value is always updated, but it is only persisted once mContent is set.
        _uid=uid;
        if(mContent!=null){
            ZFPreferencesUtils.putString(mContent,"uid",uid);
        }
    }
    //用户token，只有在学生登录情况下保存
    public static String getToken(){
        if(mContent!=null && _token==null){
            _token=ZFPreferencesUtils.getString(mContent,"token",null);
        }
        return _token;
    }
    /**
     * The token is always kept in memory, but only a student token is written to preferences. Any
     * other login stores an empty string, so after a restart getToken returns that instead of the
     * old token.
     */
    public void setToken(String token,boolean isStud){
        _token=token;
        if(mContent!=null) {
            if(isStud)
                ZFPreferencesUtils.putString(mContent, "token", token);
            else
                ZFPreferencesUtils.putString(mContent, "token", "");
        }
    }
    //学生登陆ID
    public static String getStudId(){
        // Not cached: each call reads preferences. It gives an empty string before onCreate, and
        // otherwise the stored id or null if none was saved.
        return mContent==null?"":ZFPreferencesUtils.getString(mContent,"stud_id",null);
    }
    public static void setStudId(String student_id){
        if(mContent!=null){
            ZFPreferencesUtils.putString(mContent,"stud_id",student_id);
        }
    }

    //获取系统信息
    private static String OsName;
    private static String OsVersion;
    /**
     * Both values are null until onCreate formats them from the device brand, OS release and SDK
     * level.
     */
    public static String getOsName() {
        return OsName;
    }
    public static String getOsVersion() {
        return OsVersion;
    }

    //获取App信息
    private static String AppVersion;
    private static String AppName;
    public static String getAppName() {
        return AppName;
    }
    public static String getAppVersion(){return AppVersion;}
    //获取视频缓存地址
    public static String getAppCachePath() {
        // Recomputed and the folder created on every call. The folder sits under AppName, which is
        // only set in onCreate.
        appCachePath= FileUtil.getLocalPath("/" + AppName + "/video_cache/");
        FileUtil.CreateLocalFolder(appCachePath);
        return appCachePath;
    }
    private static String appCachePath;

    public static String getAppCompressPath() {
        AppCompressPath= FileUtil.getLocalPath("/" + AppName + "/compress/");
        FileUtil.CreateLocalFolder(AppCompressPath);
        return AppCompressPath;
    }
    private static String AppCompressPath;

    //获取合并图片文件夹
    public static String getAppCompressImagePath(){
        // A subfolder of the compress folder, also created on every call.
        String path=FileUtil.getLocalPath("/" + AppName + "/compress/image_compress/");
        FileUtil.CreateLocalFolder(path);
        return path;
    }

    public static void openUni(String appid, String action){
        // Starts the mini-program with an empty data object.
        openUni(appid,action,new UniJSONObject());
    }
    public static void openUni(String appid, String action, UniJSONObject data) {
        // Any exception from startApp is printed and swallowed, so the caller gets no sign that
        // the launch failed.
        try {
            DCUniMPSDK.getInstance().startApp(mContent, appid, MySplashView.class, action, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // Assigned first so the static helpers used by the steps below already have a context.
        mContent=this;

        GlobalConfig.init(this);

        OsName = String.format("%s %s", ZFPhoneUtils.getDeviceBrand(this), ZFPhoneUtils.getDeviceVersion());
        // For example, release 9 with API level 28 gives "Android 9 SDK28".
        OsVersion = String.format("Android %s SDK%d", ZFPhoneUtils.getOSVersion(), ZFPhoneUtils.getSDKVersion());
        // AppName picks the root folder for every storage path. The Family platform maps to
        // BabyFamily and every other platform to BabySchool.
        if (GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.Family)
            AppName = "BabyFamily";
        else
            AppName = "BabySchool";
        AppVersion = ZFAppUtils.getAppVersionName(mContent);

        SyncService.StartService(mContent);

        // 关闭VmPolicy检测
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        //创建uni初始化配置
        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                .setCapsule(true)
                .setMenuDefFontSize("16px")
                .setMenuDefFontColor("#000000")
                .setMenuDefFontWeight("normal")
                .build();
        //初始化成功之后才可调用DCUniMPSDK其他接口
        DCUniMPSDK.getInstance().initialize(this, config, new DCUniMPSDK.IDCUNIMPPreInitCallback() {
            @Override
            public void onInitFinished(boolean state) {
                //此方法可以根据当前现有资源版本来决定是否升级资源
                ApiService.get_User_GetAppVersion(new Handler(), "AppMedia", new ApiCallback<ApiModelAppVersion>() {
                    @Override
                    public void compliateFinish(boolean result, ApiModelAppVersion data, String resultMessage) {
                        if(!result) return;
                        DownLoadFile(GlobalConfig.kUniMPAppId, data);
                    }
                });
                ApiService.get_User_GetAppVersion(new Handler(), "UniBaby", new ApiCallback<ApiModelAppVersion>() {
                    @Override
                    public void compliateFinish(boolean result, ApiModelAppVersion data, String resultMessage) {
                        if(!result) return;
                        DownLoadFile(GlobalConfig.kUniBabyAppId, data);
                    }
                });
            }
        });

        RuningAcitvityUtil.getAppName(getBaseContext()).contains("io.dcloud.unimp");

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // The image loader is configured before GalleryFinal, which uses HelperUI.UILImageLoader
        // further down.
        HelperUI.initConfigImageLoader(this);

        ThemeConfig theme = new ThemeConfig.Builder().
                setTitleBarBgColor(getResources().getColor(R.color.app358efc)).
                build();

        // The picker allows editing, rotation and the camera, and forces a square crop on every
        // picked image.
        FunctionConfig config2 = new FunctionConfig.Builder().
                setEnableEdit(true).setEnableCrop(true).setEnableRotate(true).
                setEnableCamera(true).setCropSquare(true).setForceCrop(true).build();

        CoreConfig coreConfig = new CoreConfig.Builder(this, new HelperUI.UILImageLoader(), theme).
                setFunctionConfig(config2).
                build();
        // Must come after theme, function and core configs are built; later GalleryFinal calls use
        // this configuration.
        GalleryFinal.init(coreConfig);
    }

    /**
     * Returns the installed version name, or an empty string when the mini-program is not
     * downloaded or its info has no "name".
     */
    private String GetUniVersion(String appid) {
        //getAppVersionInfo返回null表示对应appid的小程序未下载，反之返回已下载的版本信息
        JSONObject appVersionInfo = DCUniMPSDK.getInstance().getAppVersionInfo(appid);
        String version = "";
        if (null != appVersionInfo) {
            try {
                version = appVersionInfo.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    private void DownLoadFile(String uniAppid, ApiModelAppVersion data){
        String uniVersion = GetUniVersion(uniAppid);
        // compareTo is used only as an inequality test. Installed "1.0.2" against server "1.0.3"
        // downloads, and so does server "1.0.1", so any difference replaces the package.
        if (uniVersion.compareTo(data.getApp_version()) != 0)//此处需要判断是否要下载
        {
            // The package goes to the external cache dir as appid.wgt, so each mini-program has
            // one fixed file that every download overwrites.
            String wgtPath = mContent.getExternalCacheDir().getPath() + "/" + uniAppid + ".wgt";
            // Network I/O runs on its own thread because Android rejects network calls on the main
            // thread.
            new Thread(){
                public void run(){
                    try {
                        String appURL = data.getApp_url();
                        URL myURL = new URL(appURL);
                        URLConnection conn = myURL.openConnection();
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        File file = new File(wgtPath);
                        // Any earlier package is deleted before the new stream is saved over it.
                        ZFFileUtils.deleteFile(file);
                        ZFFileUtils.saveFile(wgtPath, is);
                        // The SDK release step runs only if a file was actually written.
                        if(file.exists()){
                            DCUniMPSDK.getInstance().releaseWgtToRunPathFromePath(uniAppid,wgtPath,new ICallBack(){
                              @Override
                              public Object onCallBack(int pCode, Object pArgs) {
                                // 释放结果回调，资源释放完成之后，可以直接调用openApp启动小程序
                                  if (pCode == 1) {
                                      Log.v("xuan","释放wgt完成");
                                  } else {
                                      Toast.makeText(mContent, "资源释放失败", Toast.LENGTH_SHORT).show();
                                  }
                                  return null;
                                }
                            });
                        }
                    }catch(Exception ex){
                        // Network or file errors are only printed. There is no retry, so the next
                        // check comes with the next onCreate.
                        ex.printStackTrace();
                    }
                }
            }.start();
        }
    }


    @Override
    public HttpProxyCacheServer newProxy() {
        File file = new File(getAppCachePath());
         // The cache is capped at 1024*1024*1024 = 1,073,741,824 bytes, which still fits in an
         // int. It is stored in the video_cache folder under AppName.
         return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                .cacheDirectory(file)
                .build();
    }

    //////////////////////以下是分包支持代码//////////////////////////////////////////////////
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context attaches and before onCreate, so classes in secondary
        // dex files can load during startup.
        installMultiDex();
        a_2.a(base);
    }

    protected void installMultiDex() {
        try {
            // The class is looked up by name. If it is absent or install fails, the exception is
            // printed and startup continues.
            Class<?> multiDex = Class.forName("android.support.multidex.MultiDex");
            Method install = multiDex.getMethod("install", Context.class);
            install.invoke(null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMainProcess(){
        // True only when the running process name equals the package name, that is in the main
        // process, not in the app's other processes.
        return getApplicationContext().getPackageName().equals(RuningAcitvityUtil.getAppName(getApplicationContext()));
    }
}
