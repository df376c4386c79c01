// Stand-in for the uni mini-program SDK's DCUniMPSDK (io.dcloud.feature.sdk), which no registry serves.
// The mini-program host is a host program and is not rebuilt; this plain stand-in lets the app's code run:
// initialize reports success, startApp opens UniMPActivity (the app's splash view, then the appid, page path and
// arguments as text) and keeps what was opened in static fields, and releaseWgtToRunPathFromePath records the
// version found in the wgt's manifest.json ("version": {"name", "code"}) so getAppVersionInfo returns it.
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();

    /** The mini-program opened last: appid, page path and arguments. */
    public static String lastAppId;
    public static String lastPath;
    public static JSONObject lastArgs;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    private DCUniMPSDK() {
    }

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, DCSDKInitConfig config, final IDCUNIMPPreInitCallback callback) {
        this.context = context.getApplicationContext();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onInitFinished(true);
            }
        });
    }

    public void startApp(Context context, String appid, Class<? extends IDCUniMPAppSplashView> splashClass,
                         String path, JSONObject args) throws Exception {
        lastAppId = appid;
        lastPath = path;
        lastArgs = args;
        Intent intent = new Intent(context, UniMPActivity.class);
        intent.putExtra(UniMPActivity.EXTRA_APPID, appid);
        intent.putExtra(UniMPActivity.EXTRA_PATH, path);
        intent.putExtra(UniMPActivity.EXTRA_ARGS, args == null ? null : args.toString());
        intent.putExtra(UniMPActivity.EXTRA_SPLASH, splashClass == null ? null : splashClass.getName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The released version of appid as {"name","code"}, or null when none has been released. */
    public JSONObject getAppVersionInfo(String appid) {
        String saved = context == null ? null : versions().getString(appid, null);
        if (saved == null) {
            return null;
        }
        try {
            return new JSONObject(saved);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Calls back code 1 when the wgt file exists, -1 when it does not, on the main thread. */
    public void releaseWgtToRunPathFromePath(String appid, String wgtPath, final ICallBack callBack) {
        final boolean found = new File(wgtPath).isFile();
        if (found && context != null) {
            JSONObject version = readVersion(wgtPath);
            if (version != null) {
                versions().edit().putString(appid, version.toString()).apply();
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onCallBack(found ? 1 : -1, found ? null : "wgt not found");
            }
        });
    }

    private SharedPreferences versions() {
        return context.getSharedPreferences("dcuniMP_versions", Context.MODE_PRIVATE);
    }

    private static JSONObject readVersion(String wgtPath) {
        try (ZipFile zip = new ZipFile(wgtPath)) {
            ZipEntry entry = zip.getEntry("manifest.json");
            if (entry == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = zip.getInputStream(entry)) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            }
            JSONObject version = new JSONObject(bytes.toString("UTF-8")).optJSONObject("version");
            if (version == null) {
                return null;
            }
            JSONObject info = new JSONObject();
            info.put("name", version.optString("name"));
            info.put("code", version.optString("code"));
            return info;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public interface IDCUNIMPPreInitCallback {
        void onInitFinished(boolean isSuccess);
    }
}
