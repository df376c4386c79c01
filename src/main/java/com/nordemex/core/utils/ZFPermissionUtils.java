/*
 * Sorts requested runtime permissions into granted, denied and forever-denied, then calls back. It
 * asks the system for the denied ones when the context is an Activity. A static set of permissions
 * already requested in this process lets later calls detect permanent refusal. The callback must
 * be set with callback() before request() runs.
 */
package com.nordemex.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 运行时权限申请：全部已授权时回调 onGranted；否则向系统申请未授权的权限并回调 onDenied，
 * 用户在系统对话框中授权后再次调用 request() 即走 onGranted。
 */
public final class ZFPermissionUtils {

    public interface PermissionCallback {
        void onGranted(List<String> granted);

        void onDenied(List<String> deniedForever, List<String> denied);
    }

    /**
     * Tags the system request, and the activity's onRequestPermissionsResult receives it back.
     */
    private static final int REQUEST_CODE = 0x5A;
    // 本进程内已经向系统申请过的权限；再次被拒且系统不再给出说明的，视为永久拒绝
    private static final Set<String> sRequested = new HashSet<>();

    private final Context mContext;
    private final List<String> mPermissions;
    private PermissionCallback mCallback;

    public ZFPermissionUtils(Context context, String... permissions) {
        mContext = context;
        mPermissions = Arrays.asList(permissions);
    }

    public ZFPermissionUtils callback(PermissionCallback callback) {
        mCallback = callback;
        return this;
    }

    public void request() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        // A non-Activity context cannot request permissions or check rationale, so every ungranted
        // permission lands in denied.
        Activity activity = mContext instanceof Activity ? (Activity) mContext : null;
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else if (activity != null && sRequested.contains(permission)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // A permission never requested before also has no rationale, so sRequested keeps a
                // first-time permission out of this list.
                deniedForever.add(permission);
            } else {
                denied.add(permission);
            }
        }
        // An empty permission list reaches onGranted with an empty list.
        if (denied.isEmpty() && deniedForever.isEmpty()) {
            mCallback.onGranted(granted);
            return;
        }
        if (activity != null && !denied.isEmpty()) {
            // The permissions are recorded before asking, so a later call can tell a permanent
            // refusal apart.
            sRequested.addAll(denied);
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
        }
        // requestPermissions does not wait for the user, so onDenied fires at once while the
        // system dialog is still open.
        mCallback.onDenied(deniedForever, denied);
    }
}
