/*
 * Builds a new timeline post from text, pictures or videos, and class or student targets. Send
 * validates the input, then compresses media on a background thread. When any video is chosen,
 * pictures are ignored. Progress and completion go as messages to handler on the main thread,
 * which uploads the files through QiuniuHelper and calls Save. Save posts to the API with the
 * elapsed seconds, then sets RESULT_OK and finishes on success. select_type keeps class targeting
 * and student targeting mutually exclusive.
 */
package com.nordemex.baby.area.Timeline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.iceteck.silicompressorr.SiliCompressor;
import com.xuan.library.utils.FileUtil;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.CompressModel;
import com.nordemex.baby.library.core.ImageHelper;
import com.nordemex.baby.library.core.QiuniuHelper;
import com.nordemex.baby.library.ui.BaseSendActivity;
import com.nordemex.baby.library.ui.SelectClassActivity;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFFileUtils;
import com.nordemex.core.utils.ZFKeyboardUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.ui.hud.ZFProgressHUD;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TimelineNewActivity extends BaseSendActivity {
    /**
     * The home fragment matches this code in onActivityResult and reloads its list on RESULT_OK.
     */
    public final static int REQUEST_CODE = 0x7f3c;

    public static void startActivity(Activity context, String school_id) {
        Intent intent = new Intent(context, TimelineNewActivity.class);
        // The school id is read back into pSchool_id in onCreate and is later handed to the class
        // picker.
        intent.putExtra("school_id", school_id);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Together with timeInterval, ignores clicks that arrive within 1000 ms of the last accepted
     * one.
     */
    private long mLastClickTime;
    private long timeInterval = 1000;
    public String pSchool_id;
    private String savePath;
    /**
     * Synchronized because the background picture thread and its compression callbacks add paths,
     * and the main-thread handler later uploads them.
     */
    private final List<String> listFile = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The start time is set in Send and the end time in Save; the gap is sent in whole seconds.
     */
    private Date sendStartDate, sendEndDate;
    // 处理压缩进度与上传：1 视频压缩完成，2 图片压缩进度，3 图片压缩完成
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Uploads the compressed videos with a progress HUD. The compress folder is
                // deleted once the upload reports back, whether it succeeded or not, and Save runs
                // only on success.
                case 1:
                    final CompressModel compressModel = (CompressModel) msg.obj;
                    final ZFProgressHUD hud = ZFProgressHUD.create(TimelineNewActivity.this)
                            .setStyle(ZFProgressHUD.Style.ANNULAR_DETERMINATE)
                            .setLabel("发布中...")
                            .setMaxProgress(100)
                            .show();
                    QiuniuHelper.postStringFile(TimelineNewActivity.this, hud, compressModel.listCompressVideo, new QiuniuHelper.OnPostCallback() {
                        @Override
                        public void onResult(boolean success, List<String> listFullCloudFile) {
                            FileUtil.deleteFile(MyApplication.getAppCompressPath(),false);
                            if (!success) {
                                hud.dismiss();
                                ZFDialogUtils.showToastCenter(TimelineNewActivity.this, "视频上传失败", Toast.LENGTH_SHORT);
                                return;
                            }
                            Save(hud, listFullCloudFile);
                        }
                    });
                    break;
                case 2:
                    ZFProgressHUD hudUpdate = ((ZFProgressHUD) msg.obj);
                    // arg1 is the 1-based count and arg2 the total, so the third of five pictures
                    // shows "3/5".
                    hudUpdate.setLabel(String.format("图片压缩中...%s/%s", msg.arg1, msg.arg2));
                    break;
                case 3:
                    // Sent once, after the last picture, to upload everything gathered in
                    // listFile. The compressed-image folder is removed after the upload reports
                    // back.
                    final ZFProgressHUD hudStartUpload = ((ZFProgressHUD) msg.obj);
                    hudStartUpload.setLabel("压缩完成，开始上传图片...");
                    QiuniuHelper.postStringFile(TimelineNewActivity.this, hudStartUpload, listFile, new QiuniuHelper.OnPostCallback() {
                        @Override
                        public void onResult(boolean success, List<String> listFullCloudFile) {
                            FileUtil.deleteFile(savePath, false);
                            if (!success) {
                                hudStartUpload.dismiss();
                                ZFDialogUtils.showToastCenter(TimelineNewActivity.this, "图片上传失败", Toast.LENGTH_SHORT);
                                return;
                            }
                            Save(hudStartUpload, listFullCloudFile);
                        }
                    });
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_new);

        // Keeps the screen on so long compression and upload are not cut off by the display
        // sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.pSchool_id = this.getIntent().getStringExtra("school_id");

        // Compressed pictures are written to this folder, which is deleted after their upload.
        savePath = MyApplication.getAppCompressImagePath();

        toolTitle.setText("新动态");
        toolRight.setText("发布");

    }

    public void Send() {
        //检验数据
        String text = getSendText();
        List<Uri> pictures = getSendFiles();
        List<String> videos = getSendVideos();
        List<String> pClass = getSendToClass();
        List<String> pStud = getSendToStud();
        // Checks run in order: text, then media, then targets. The first one that fails shows its
        // toast and stops the send.
        if (ZFObjectUtils.isNullOrEmpty(text)) {
            ZFDialogUtils.showToastCenter(this, "请输入内容", Toast.LENGTH_SHORT);
            return;
        }
        if (ZFObjectUtils.isNullOrEmpty(pictures) && ZFObjectUtils.isNullOrEmpty(videos)) {
            ZFDialogUtils.showToastCenter(this, "请选择图片或视频", Toast.LENGTH_SHORT);
            return;
        }
        if (ZFObjectUtils.isNullOrEmpty(pClass) && ZFObjectUtils.isNullOrEmpty(pStud)) {
            ZFDialogUtils.showToastCenter(this, "请选择班级或学生", Toast.LENGTH_SHORT);
            return;
        }

        sendStartDate = new Date();

        // Any video sends the flow down the video branch, so pictures chosen alongside it are
        // never uploaded.
        if (!ZFObjectUtils.isNullOrEmpty(videos)) {
            final List<String> listCompressVideo = new ArrayList<>();

            final ZFProgressHUD hud = ZFProgressHUD.create(TimelineNewActivity.this)
                    .setStyle(ZFProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("压缩视频中...")
                    .show();

            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        for (String videoUrl : videos) {
                            String videoPath = "";
                            // Paths containing "DCIM" are compressed with the library's default
                            // size. For other paths, the first frame's width and height are read
                            // and passed as the output size, with 0 as the last argument.
                            if (videoUrl.indexOf("DCIM") != -1) {
                                videoPath = SiliCompressor.with(TimelineNewActivity.this).compressVideo(videoUrl, MyApplication.getAppCompressPath());
                            }else {
                                MediaMetadataRetriever media = new MediaMetadataRetriever();
                                media.setDataSource(videoUrl);
                                Bitmap thumb = media.getFrameAtTime();
                                int width = thumb.getWidth();
                                int height = thumb.getHeight();
                                media.release();
                                videoPath = SiliCompressor.with(TimelineNewActivity.this).compressVideo(videoUrl, MyApplication.getAppCompressPath(), width, height, 0);
                            }

                            listCompressVideo.add(videoPath);
                        }

                        // The indeterminate HUD closes here, and message 1 opens a determinate one
                        // for the upload.
                        hud.dismiss();
                        CompressModel model = new CompressModel();
                        model.listCompressVideo = listCompressVideo;
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = model;
                        handler.sendMessage(msg);
                    } catch (URISyntaxException | IOException e) {
                        e.printStackTrace();
                        hud.dismiss();
                    }
                }
            }.start();
        } else {
            final ZFProgressHUD hud = ZFProgressHUD.create(this)
                    .setStyle(ZFProgressHUD.Style.ANNULAR_DETERMINATE)
                    .setLabel("发布中...")
                    .setMaxProgress(100)
                    .show();

            ImageHelper.getInstance();
            ImageHelper.setSaveFolder(savePath);
            // Cleared so that paths from an earlier attempt are not uploaded again.
            listFile.clear();

            // 需要压缩图片
            new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < pictures.size(); i++) {
                        String path = ZFFileUtils.getMediaFileAbsolutePath(TimelineNewActivity.this, pictures.get(i));
                        // 获取图片真实宽度
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        int w = options.outWidth;
                        int h = options.outHeight;
                        // Only pictures wider or taller than 2048 px are compressed to fit within
                        // 2048×2048. For example, 4000×3000 is compressed and 1920×1080 is sent as
                        // is. Bounds are read without decoding pixels.
                        if (w > 2048 || h > 2048) {
                            // Copied to a final local so the compression callback can report which
                            // picture finished.
                            final int index = i;
                            ImageHelper.getInstance().zyoCompressImage(path, 2048, 2048, new ImageHelper.CompressListener() {
                                @Override
                                public void onCompressSuccessed(String images, Bitmap bitmap) {
                                    listFile.add(images);
                                    sendMessage(index, pictures.size(), hud);
                                }

                                @Override
                                public void onCompressFailed(String images, String error) {
                                    Toast.makeText(TimelineNewActivity.this, error, Toast.LENGTH_LONG).show();
                                    // On failure the original file is kept, so each picture still
                                    // adds exactly one path.
                                    listFile.add(path);
                                    sendMessage(index, pictures.size(), hud);
                                }
                            });
                        } else {
                            listFile.add(path);
                            sendMessage(i, pictures.size(), hud);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Posts a progress update with the 1-based count. When that count equals size, it also posts
     * message 3 to start the upload. With size 3, index 2 gives arg1 3, which triggers the upload.
     */
    private void sendMessage(int index, int size, ZFProgressHUD hud) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = index + 1;
        msg.arg2 = size;
        msg.obj = hud;
        handler.sendMessage(msg);
        if (msg.arg1 == size) {
            Message newMsg = new Message();
            newMsg.what = 3;
            newMsg.obj = hud;
            handler.sendMessage(newMsg);
        }
    }

    public void Save(final ZFProgressHUD hud, List<String> pictures) {
        sendEndDate = new Date();
        // Whole seconds from the start of Send; 95400 ms gives 95.
        long seconds = (sendEndDate.getTime() - sendStartDate.getTime()) / 1000;
        List<String> pClass = getSendToClass();
        List<String> pStud = getSendToStud();
        // Only the list for the current select_type is sent; the other is nulled.
        if (select_type.equals("stud")) {
            pClass = null;
        } else {
            pStud = null;
        }

        ApiService.post_Timeline_Add(new Handler(), getSendToSchool(), getSendText(), pictures, pClass, pStud, seconds, new ApiCallback<Boolean>() {
            @Override
            public void compliateFinish(boolean success, Boolean result, String errMsg) {
                // The HUD closes whatever the outcome. Success returns RESULT_OK, which makes the
                // home fragment reload.
                hud.dismiss();
                if (success) {
                    ZFDialogUtils.showToastCenter(TimelineNewActivity.this, "发布成功", Toast.LENGTH_SHORT);

                    Intent intent = new Intent();
                    TimelineNewActivity.this.setResult(Activity.RESULT_OK, intent);
                    TimelineNewActivity.this.finish();
                } else {
                    ZFDialogUtils.showToastCenter(TimelineNewActivity.this, errMsg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        final long nowTime = System.currentTimeMillis();
        // When a conflict check below returns early, mLastClickTime is left unchanged.
        if (nowTime - mLastClickTime > timeInterval) {
            switch (v.getId()) {
                case R.id.sendbar_to:
                    // Blocks the class picker when students are already chosen in student mode;
                    // otherwise switches to class mode.
                    if (mSendToStud != null && mSendToStud.size() > 0 && select_type.equals("stud")) {
                        ZFDialogUtils.showToastCenter(this, "发布方式只能选依班级和依学生其中一种", Toast.LENGTH_SHORT);
                        return;
                    }
                    select_type = "class";
                    ZFKeyboardUtils.hideSoftInput(this);
                    SelectClassActivity.startActivity(this, pSchool_id, mSendToClass, mSendToStud, select_type);
                    break;
                case R.id.sendbar_to_stud:
                    // The mirror check blocks the student picker while classes are chosen in class
                    // mode.
                    if (mSendToClass != null && mSendToClass.size() > 0 && select_type.equals("class")) {
                        ZFDialogUtils.showToastCenter(this, "发布方式只能选依班级和依学生其中一种", Toast.LENGTH_SHORT);
                        return;
                    }
                    select_type = "stud";
                    ArrayList<String> pStud = new ArrayList<>();
                    if (mSendToStud != null) {
                        for (String item : mSendToStud) {
                            // Each student entry is split on commas and only the first field is
                            // passed to the picker; an entry "a,b" gives "a".
                            String[] ss = item.split(",");
                            pStud.add(ss[0]);
                        }

                    }

                    ZFKeyboardUtils.hideSoftInput(this);
                    SelectClassActivity.startActivity(this, pSchool_id, mSendToClass, pStud, select_type);
                    break;
                case R.id.toolbar_right:
                    // The toolbar's right button, labelled "发布" in onCreate, starts the send.
                    Send();
                    break;
                default:
                    super.onClick(v);
                    break;
            }
            mLastClickTime = nowTime;
        }
    }
}
