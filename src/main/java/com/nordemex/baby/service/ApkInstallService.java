/*
 * Downloads an APK from a given address into the app's external cache directory and opens the
 * system installer on it, showing a horizontal progress dialog counted in megabytes. downLoadApk
 * uses isUpdateing to block overlapping runs, then downloads and installs on a background thread.
 * Failures are posted to handler, which shows a toast and clears the flag. The no-argument Handler
 * binds to the constructing thread's looper, so the object must be built on a thread that has one.
 * On Android 7.0 and later the installer receives a FileProvider content Uri.
 */
package com.nordemex.baby.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFFileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkInstallService {
    private static final int DOWN_ERROR = 1;
    private static final int INSTALL_ERROR = 2;
    Context context;
    String apkurl;
    /**
     * Set when a download starts and cleared by the handler on failure or at the start of
     * installApk.
     */
    private boolean isUpdateing;
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case DOWN_ERROR:
                    ZFDialogUtils.showToastCenter(context, "下载新版本失败", Toast.LENGTH_SHORT);
                    isUpdateing = false;
                    break;
                case INSTALL_ERROR:
                    ZFDialogUtils.showToastCenter(context, "安装新版本失败", Toast.LENGTH_SHORT);
                    isUpdateing = false;
                    break;
            }
        }
    };

    public ApkInstallService(Context _context, String _apkurl) {
        context = _context;
        apkurl = _apkurl;
    }

    public void downLoadApk() {
        // Repeated calls while a download or install is pending return at once.
        if (isUpdateing) return;
        isUpdateing = true;
        final ProgressDialog pd; //进度条对话框
        pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setIndeterminate(false);
        // Both current and maximum values are shown as whole megabytes.
        pd.setProgressNumberFormat("%1d M/%2d M");
        pd.setMessage("正在下载更新");
        pd.show();
        new Thread() {
            @Override
            public void run() {
                File file = null;
                try {
                    file = getFileFromServer(apkurl, pd);
                    // A null file means external storage was not mounted.
                    if (file == null) handler.sendEmptyMessage(DOWN_ERROR);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
                pd.dismiss(); //消失对话框
                if (file == null) return; // the download failed and said so
                try {
                    // Waits two seconds after the dialog closes before starting the installer.
                    sleep(2000);
                    //安装应用
                    installApk(file);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = INSTALL_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Android 7.0 及以上通过 FileProvider 获取文件 Uri，并授予读取权限
     */
    public Uri getUriForFile(Context context, File file, Intent intent) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must equal the one declared for the app's FileProvider, or
            // getUriForFile throws IllegalArgumentException.
            fileUri = FileProvider.getUriForFile(context, "com.nordemex.babyfamily.fileprovider", file);
            if (intent != null) {
                // The read grant lets the installer open the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * 安装APK文件
     */
    private void installApk(final File file) {
        // The flag is cleared before the existence check, so a missing file still allows a new
        // download.
        isUpdateing = false;
        // A missing file returns silently, with no toast.
        if (!file.exists()) return;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriForFile(context, file, intent), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private File getFileFromServer(String serverurl, ProgressDialog pd) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL(serverurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000); //设置超时间为5秒
            // For example, 15,728,640 bytes gives a max of 15. An unknown length of -1 gives 0
            // through integer division.
            int s = conn.getContentLength();
            pd.setMax(s / 1024 / 1024);
            InputStream is = conn.getInputStream();
            File file = new File(context.getExternalCacheDir(), ZFFileUtils.getFileName(apkurl));
            // Any earlier copy with the same name is removed first.
            if (file.exists()) ZFFileUtils.deleteFile(file);
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            // Reads up to 1 MiB per call.
            byte[] buffer = new byte[1024 * 1024];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                // Progress is truncated to whole megabytes, so 3,500,000 bytes shows as 3, and the
                // bar stays at 0 until the first full megabyte.
                pd.setProgress(total / 1024 / 1024);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            return null;
        }
    }
}
