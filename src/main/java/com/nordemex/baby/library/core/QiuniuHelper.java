/*
 * Uploads local files to Qiniu storage, each under a key made of "android-", the file's MD5 hash
 * and its extension. For each file it first requests an upload token from ApiService, then puts
 * the file with an UploadManager and moves the progress HUD forward. hasBreak, mUpload and
 * mProgress are static and shared by all callbacks; each post method resets them, so they track
 * one batch at a time. The callback gets all names once every upload succeeds. On the first
 * failure the HUD is dismissed, a toast is shown, and the callback is not called.
 */
package com.nordemex.baby.library.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFFileUtils;
import com.nordemex.ui.hud.ZFProgressHUD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class QiuniuHelper {

	public static final String TAG = "QiuniuHelper";

	// 标记是否有上传失败 以防出现回调多次的情况
	private static boolean hasBreak;
	// 已上传完成的个数
	private static int mUpload;
	// 已上传进度
	private static float mProgress;

	/**
	 * 上传回调
	 */
	public interface OnPostCallback {
		/**
		 * 回调结果及七牛上面文件地址
		 * 
		 * @param result
		 *            true 文件上传结果成功 false上传失败
		 * @param keyBack
		 *            七牛上面的文件地址
		 */
		void onResult(boolean result, List<String> keyBack);
	}

	/**
	 * Only URIs that pass isMediaPrefix are hashed and uploaded, and the other URIs add just their
	 * file name. allNames keeps input order with one name per input, while keys and filePaths stay
	 * parallel lists of the uploads only.
	 */
	public static void postFile(final Context context, final ZFProgressHUD hud, List<Uri> files, final OnPostCallback callback) {
		final List<String> allNames = new ArrayList<String>();
		final List<Uri> filePaths = new ArrayList<Uri>();
		// 定义本地缓存文件对应的生成key
		final List<String> keys = new ArrayList<String>();
		for (int i = 0; i < files.size(); i++) {
			String filePath = ZFFileUtils.getMediaFileAbsolutePath(context, files.get(i));
			if (ZFFileUtils.isMediaPrefix(files.get(i).toString())) {
				String key = "android-" + ZFFileUtils.getMD5Hash(new File(filePath)) + ZFFileUtils.getFileExtension(filePath);
				allNames.add(key);
				keys.add(key);
				filePaths.add(files.get(i));
			} else {
				allNames.add(ZFFileUtils.getFileName(files.get(i).toString()));
			}
		}

		// With nothing to upload, the callback gets success and the names at once, and the HUD is
		// not touched.
		if (filePaths.size() == 0) {
			if (callback != null) {
				callback.onResult(true, allNames);
			}
			return;
		}

		Configuration config = newConfiguration();

		// The shared state is reset before any request starts, since the token and upload
		// callbacks read and change it.
		hasBreak = false;
		mUpload = 0;
		mProgress = 0;
		final int listCount = filePaths.size();
		for (int i = 0; i < filePaths.size(); i++) {
			final String key = keys.get(i);
			final String filaPath = ZFFileUtils.getMediaFileAbsolutePath(context, filePaths.get(i));

			GetToKen(context, hud, listCount, config, key, filaPath, allNames, callback);
		}

	}

	/**
	 * Every path is hashed and uploaded, so allNames holds only keys here. A file that cannot be
	 * read fails in the hash step before any request starts.
	 */
	public static void postStringFile(final Context context, final ZFProgressHUD hud, List<String> files, final OnPostCallback callback) {
		final List<String> allNames = new ArrayList<String>();
		final List<String> filePaths = new ArrayList<String>();
		// 定义本地缓存文件对应的生成key
		final List<String> keys = new ArrayList<String>();

		for (int i = 0; i < files.size(); i++) {
			String filePath = files.get(i);
			String key = "android-" + ZFFileUtils.getMD5Hash(new File(filePath)) + ZFFileUtils.getFileExtension(filePath);
			allNames.add(key);
			keys.add(key);
			filePaths.add(files.get(i));
		}

		if (filePaths.size() == 0) {
			if (callback != null) {
				callback.onResult(true, allNames);
			}
			return;
		}

		final Configuration config = newConfiguration();

		hasBreak = false;
		mUpload = 0;
		mProgress = 0;
		final int listCount = filePaths.size();
		for (int i = 0; i < filePaths.size(); i++) {
			final String key = keys.get(i);
			final String filaPath = filePaths.get(i);

			ApiService.get_User_GetQiniuToken(new Handler(), key, new ApiCallback<List<String>>() {
				@Override
				public void compliateFinish(boolean result, List<String> backData, String errmsg) {
					// Once one step has failed, later callbacks return here, so only one toast is
					// shown and the result callback is never called.
					if (hasBreak)
						return;

					if (!result) {
						hasBreak = true;
						hud.dismiss();
						ZFDialogUtils.showToastCenter(context, errmsg, Toast.LENGTH_SHORT);
						return;
					}
					UploadManager uploadManager = new UploadManager(config);

					// The token is the first element of the API's result list.
					String token = backData.get(0);
					uploadManager.put(filaPath, key, token, new UpCompletionHandler() {
						// 上传完成的回调函数
						public void complete(String data, ResponseInfo respInfo, JSONObject response) {
							if (hasBreak)
								return;
							if (!respInfo.isOK()) {
								hasBreak = true;
								hud.dismiss();
								ZFDialogUtils.showToastCenter(context, "部分资源上传失败", Toast.LENGTH_SHORT);
								return;
							}
							// The count rises only for successful puts, so when it reaches
							// listCount every file is stored and the result passed is true.
							mUpload++;

							// 全部上传完成后回调
							if (mUpload == listCount) {
								if (callback != null) {
									callback.onResult(mUpload == listCount, allNames);
								}
							}

						}
					}, new UploadOptions(null, null, false, new UpProgressHandler() {
						public void progress(String key, double percent) {
							// The bar shows this file's percent scaled to 80. With several files
							// it follows whichever file reported last, not the batch total.
							hud.setProgress((int) (percent * 80));
						}
					}, null));
				}
			});
		}

	}

	// With baby.host set, uploads go over plain http to that host (a fixed zone); otherwise the SDK
	// finds the bucket's upload host itself.
	private static Configuration newConfiguration() {
		String host = GlobalConfig.getUploadHost();
		return host == null ? new Configuration.Builder().build()
				: new Configuration.Builder().zone(new FixedZone(new String[]{host})).useHttps(false).build();
	}

	/**
	 * The token and upload for one file. Each token adds 20/listCount to the bar and each finished
	 * put adds 80/listCount, so N successful files reach 100. For example, with 4 files each token
	 * adds 5 and each upload adds 20. Progress is added before the put's result is checked.
	 */
	private static void GetToKen(final Context context, final ZFProgressHUD hud, final int listCount, final Configuration config, final String key, final String filePath, final List<String> allNames, final OnPostCallback callback) {
		ApiService.get_User_GetQiniuToken(new Handler(), key, new ApiCallback<List<String>>() {
			@Override
			public void compliateFinish(boolean result, List<String> backData, String errmsg) {
				if (hasBreak)
					return;

				if (!result) {
					hasBreak = true;
					hud.dismiss();
					ZFDialogUtils.showToastCenter(context, errmsg, Toast.LENGTH_SHORT);
					return;
				}

				mProgress += (float) 20 / listCount;
				hud.setProgress((int) mProgress);

				UploadManager uploadManager = new UploadManager(config);

				String token = backData.get(0);
				uploadManager.put(filePath, key, token, new UpCompletionHandler() {
					// 上传完成的回调函数
					public void complete(String data, ResponseInfo respInfo, JSONObject response) {
						if (hasBreak)
							return;

						mProgress += (float) 80 / listCount;
						hud.setProgress((int) mProgress);

						if (!respInfo.isOK()) {
							hasBreak = true;
							hud.dismiss();
							ZFDialogUtils.showToastCenter(context, "部分资源上传失败", Toast.LENGTH_SHORT);
							return;
						}

						mUpload++;

						// 全部上传完成后回调
						if (mUpload == listCount) {
							if (callback != null) {
								callback.onResult(mUpload == listCount, allNames);
							}
						}

					}
				}, null);
			}
		});
	}
}
