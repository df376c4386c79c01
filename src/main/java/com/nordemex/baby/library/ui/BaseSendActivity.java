/*
 * Builds a compose screen that gathers text, images or one video, and recipients, then hands them
 * out through getSend* getters. Subclasses call setContentView with a layout holding the expected
 * ids; that binds the views and builds the image grid. Picker and recorder results arrive in
 * onActivityResult and are stored in mSendFiles, videoBean and the mSendTo* fields. Each change
 * then redraws the grid or video preview and recounts the badges in RefreshBadge. Images and video
 * exclude each other: showAtte refuses a video while any image is picked, and a set video hides
 * the image grid.
 */
package com.nordemex.baby.library.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.xuan.library.activity.PlayerVideoActivity;
import com.xuan.library.utils.FileUtil;
import com.zhihu.matisse.Matisse;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.VideoBean;
import com.nordemex.baby.library.core.PageFilesModel;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFKeyboardUtils;
import com.nordemex.core.utils.ZFScreenUtils;
import com.nordemex.core.utils.ZFViewUtils;
import com.nordemex.ui.Dialog.ZFDialogBeanMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseSendActivity extends BasePopActivity {
    /**
     * The recorder (ShowCramerVideo) uses VIDEO_WITH_DATA and the gallery picker uses
     * CAMERA_VIDEO_WITH_DATA; onActivityResult handles both the same way.
     */
    protected static final int VIDEO_WITH_DATA =3024;
    protected static final int CAMERA_VIDEO_WITH_DATA =3025;

    /**
     * Menu labels for showAtte; their order must match its switch, where index 0 records and index
     * 1 picks from the gallery.
     */
    private String[] desc_atte = {"录制视频", "选择视频"};
    private String videoFile;
    /**
     * The single attached video, or null; set in onActivityResult and cleared by the delete
     * button.
     */
    VideoBean videoBean;
    EditText txtSend;
    ImageButton btnImage;
    ImageButton btnVideo;
    ImageButton btnTo;
    ImageButton btnToStud;
    View view_preview;
    TextView badgeImage;
    TextView badgeVideo;
    TextView badgeTo;
    TextView badgeToStud;
    ViewPager pagerImage;
    RelativeLayout pagerVideo;
    ImageView videoThumbImage;
    ImageButton btnDeleteVideo;
    /**
     * Its Allfiles list holds the picked Uris plus one trailing add-item once refreshSelectImage
     * has run, so its size is then at least one.
     */
    PageFilesModel pagerImageModel=new PageFilesModel();
    /**
     * Last picker result as returned; getSendFiles keeps only the entries still present in
     * Allfiles.
     */
    List<Uri> mSendFiles;
    protected ArrayList<String> mSendToClass;
    protected ArrayList<String> mSendToStud;
    String mSendToSchool;
    /**
     * Not assigned in this class; RefreshBadge compares it with "stud" and "class" whenever the
     * matching recipient list is non-empty.
     */
    protected String select_type;

    /**
     * Returns the picked images in picker order, keeping only Uris still in the grid model, so the
     * add-item is never included; returns an empty list rather than null.
     */
    public List<Uri> getSendFiles(){
        List<Uri> images=new ArrayList<>();
        if(mSendFiles!=null) {
            for (Uri uri : mSendFiles) {
                if (pagerImageModel.Allfiles.contains(uri)) {
                    images.add(uri);
                }
            }
        }
        return images;
    }

    /**
     * Empty when no video is attached, otherwise exactly one path.
     */
    public List<String> getSendVideos(){
        List<String> videos=new ArrayList<>();
        if(videoBean!=null){
            videos.add(videoBean.getPath());
        }
        return videos;
    }

    /**
     * These getters return the fields themselves and may return null while no SelectClassActivity
     * result has arrived.
     */
    public List<String> getSendToClass(){
        return mSendToClass;
    }

    public List<String>getSendToStud(){
        return mSendToStud;
    }
    public String getSendToSchool() {
        return mSendToSchool;
    }

    public String getSendText(){
        return txtSend.getText().toString();
    }

    /**
     * GONE lets the button leave no gap in the bar; call only after setContentView, since the
     * buttons are bound there.
     */
    public void hiddenSendTo(boolean hidden){
        btnTo.setVisibility(hidden?View.GONE:View.VISIBLE);
    }


    public void hiddenSendToStud(boolean hidden){
        btnToStud.setVisibility(hidden?View.GONE:View.VISIBLE);
    }

    public void hiddenSendVideo(boolean hidden){
        btnVideo.setVisibility(hidden?View.GONE:View.VISIBLE);
    }

    /**
     * The layout must contain every id looked up in initTool; a missing id leaves a null field and
     * setOnClickListener then throws. Views are bound before the keyboard listener is added, so
     * KeyboardShowAndHidden can use view_preview.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.toolRight.setText("发送");
        this.initTool();
        this.AddKeyboardListener();
    }

    private void initTool() {
        txtSend = findViewById(R.id.txt_content);
        view_preview = findViewById(R.id.view_preview);
        btnImage = findViewById(R.id.sendbar_image);
        btnVideo = findViewById(R.id.sendbar_video);
        btnTo = findViewById(R.id.sendbar_to);
        btnToStud = findViewById(R.id.sendbar_to_stud);
        btnDeleteVideo=findViewById(R.id.btn_delete_video);
        badgeImage = findViewById(R.id.sengbadge_image);
        badgeVideo = findViewById(R.id.sengbadge_video);
        badgeTo = findViewById(R.id.sengbadge_to);
        badgeToStud = findViewById(R.id.sengbadge_to_stud);
        pagerImage = findViewById(R.id.paper_image);
        pagerVideo=findViewById(R.id.paper_video);
        videoThumbImage=findViewById(R.id.video_thumb_image);

        btnImage.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        btnTo.setOnClickListener(this);
        btnToStud.setOnClickListener(this);
        pagerVideo.setOnClickListener(this);
        btnDeleteVideo.setOnClickListener(this);
        // Two rows by four columns gives eight cells per page with no built-in more cell; set
        // before refreshSelectImage lays the grid out.
        pagerImageModel.showMore=false;
        pagerImageModel.numRows=2;
        pagerImageModel.numColumns=4;
        pagerImageModel.isSquare=false;
        pagerImageModel.HSpacing=8;
        pagerImageModel.VSpacing=18;
        pagerImageModel.selectImageCallback=selectImageCallback;
        // Builds the initial grid holding only the add-item, so Allfiles is non-null before
        // RefreshBadge or showAtte read its size.
        refreshSelectImage();
    }

    /**
     * Needs a non-null videoBean; prefers the stored thumbnail path through Glide, otherwise shows
     * the bitmap extracted in onActivityResult.
     */
    private void refreshSelectVideo(){
        pagerImage.setVisibility(View.GONE);
        pagerVideo.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(videoBean.getThumbPath())){
            Glide.with(this)
                    .load(videoBean.getThumbPath())
                    .into(videoThumbImage);
        }else {
            videoThumbImage.setImageBitmap(videoBean.getBitmap());
        }
        RefreshBadge();
    }

    private void refreshSelectImage(){
        pagerImage.setVisibility(View.VISIBLE);
        pagerVideo.setVisibility(View.GONE);
        // Rebuilt from mSendFiles on each call with the add-item appended last; three picked Uris
        // give a list of four.
        List list=new ArrayList<>();
        if(mSendFiles!=null) {
            list.addAll(mSendFiles);
        }
        list.add(pagerImageModel.newSelectItem());
        pagerImageModel.Allfiles=list;
        pagerImageModel.layoutSubviews(BaseSendActivity.this,pagerImage);
        RefreshBadge();
    }

    private void refreshSelectTo(){
        RefreshBadge();
    }

    private void RefreshBadge() {
        // Subtracts the add-item: Allfiles of size 4 shows 3, and size 1 hides the badge.
        if(pagerImageModel.Allfiles.size()>1){
            badgeImage.setText(""+(pagerImageModel.Allfiles.size()-1));
            badgeImage.setVisibility(View.VISIBLE);
        }else{
            badgeImage.setVisibility(View.GONE);
        }
        // Only the badge matching select_type can show; two students picked while select_type is
        // "class" leave this badge hidden.
        if(mSendToStud!=null&&mSendToStud.size()>0&&select_type.equals("stud")){
            badgeToStud.setText(""+mSendToStud.size());
            badgeToStud.setVisibility(View.VISIBLE);
        }else{
            badgeToStud.setVisibility(View.GONE);
        }
        if(mSendToClass!=null&&mSendToClass.size()>0&&select_type.equals("class")){
            badgeTo.setText(""+mSendToClass.size());
            badgeTo.setVisibility(View.VISIBLE);
        }else{
            badgeTo.setVisibility(View.GONE);
        }
        // At most one video can be attached, so this badge reads 1 or is hidden.
        if(videoBean!=null){
            badgeVideo.setText(""+1);
            badgeVideo.setVisibility(View.VISIBLE);
        }else{
            badgeVideo.setVisibility(View.GONE);
        }
    }

    /**
     * OnStart opens the image picker and replaces mSendFiles with the new selection instead of
     * appending; OnDelete only recounts the badges.
     */
    PageFilesModel.SelectImageCallback selectImageCallback=new PageFilesModel.SelectImageCallback() {
        @Override
        public void OnStart() {
            PickImage(50, new OnPickImageCallback() {
                @Override
                public void onResult(List<Uri> mSelectedUris) {
                    mSendFiles=mSelectedUris;
                    refreshSelectImage();
                }
            });
        }

        @Override
        public void OnDelete() {
            RefreshBadge();
        }
    };


    /**
     * Sizes the preview area to the keyboard height while the keyboard is up and restores it to
     * 233 dp when it closes.
     */
    @Override
    public void KeyboardShowAndHidden(boolean IsShowing, int height) {
        super.KeyboardShowAndHidden(IsShowing, height);
        if (IsShowing) {
            ZFViewUtils.setViewHeight(view_preview, height);
        } else {
            ZFViewUtils.setViewHeight(view_preview, ZFScreenUtils.convertDpToPx(this,233f));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A Matisse selection, or a result read by SelectClassActivity.
            case REQUEST_CHOOSE_IMAGE:
                // Replaces the whole image selection with the Matisse result and rebuilds the
                // grid.
                if (resultCode == RESULT_OK) {
                    mSendFiles = Matisse.obtainResult(data);
                    refreshSelectImage();
                }
                break;
            case SelectClassActivity.REQUEST_CODE:
                // All three recipient values are read together, so a new selection overwrites
                // school, classes and students at once.
                if (resultCode == RESULT_OK) {
                    mSendToClass = SelectClassActivity.getResultSelectClass(data);
                    mSendToSchool = SelectClassActivity.getResultSelectSchool(data);
                    mSendToStud = SelectClassActivity.getResultSelectstud(data);
                    refreshSelectTo();
                }
                break;
            case VIDEO_WITH_DATA:
            case CAMERA_VIDEO_WITH_DATA:
                // A result without an Intent or without a Uri leaves the current video unchanged.
                if(data!=null){
                    Uri mVideoUri = data.getData();
                    if(mVideoUri==null){
                        return;
                    }
                    // Kept so a rejected or unreadable pick restores the earlier video instead of
                    // clearing it.
                    VideoBean previous=videoBean;
                    videoBean= UIUtils.getVideoList(this,mVideoUri);

                    if(videoBean!=null){
                        // Without a stored thumbnail path, a frame is extracted from the file so
                        // refreshSelectVideo has an image to show.
                        if(TextUtils.isEmpty(videoBean.getThumbPath())){
                            videoBean.setBitmap(FileUtil.getVideoThumbnail(videoBean.getPath()));
                        }
                        // 300000 is five minutes in milliseconds, matching the 300-second limit
                        // given to the recorder; a longer video is refused and the previous one
                        // restored.
                        if(videoBean.getDuration()> 300000){
                            ZFDialogUtils.showToastCenter(this,"视频不能超过5分钟",Toast.LENGTH_SHORT);
                            videoBean=previous;
                        } else {
                            refreshSelectVideo();
                        }
                    }else{
                        ZFDialogUtils.showToastCenter(this,"选择的文件无效",Toast.LENGTH_SHORT);
                        videoBean=previous;
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Removing the video switches back to the image grid, with the picked images
            // untouched.
            case R.id.btn_delete_video:
                pagerImage.setVisibility(View.VISIBLE);
                pagerVideo.setVisibility(View.GONE);
                videoBean=null;
                RefreshBadge();
                break;
            case R.id.sendbar_image:
                // This button only closes the keyboard; image picking starts through
                // selectImageCallback.OnStart instead.
                ZFKeyboardUtils.hideSoftInput(this);
                break;
            case R.id.sendbar_video:
                this.showAtte();
                break;
            case R.id.paper_video:
                // The preview is visible only after refreshSelectVideo, which runs only when
                // videoBean is set.
                PlayerVideoActivity.actionStart(this,videoBean.getPath());
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * The menu opens only when Allfiles holds just the add-item, that is, when no image is picked;
     * otherwise a toast refuses.
     */
    public void showAtte(){
        if(pagerImageModel.Allfiles.size()<=1){
            ZFDialogUtils.createDialogMenu(Arrays.asList(desc_atte), new ZFDialogBeanMenu.OnClickListener() {
                @Override
                public void onClick(Dialog dialog, int index) {
                    // A negative index does nothing; 0 and 1 follow the order of desc_atte.
                    if(index<0){

                    }else
                        switch (index){
                            case 0:
                                ShowCramerVideo();
                                break;
                            case 1:
                                showSelectVideo();
                                break;
                        }
                }
            }).show(BaseSendActivity.this,"");
        }else{
            ZFDialogUtils.showToastCenter(BaseSendActivity.this,"视频和照片只能选一种",Toast.LENGTH_SHORT);
        }
    }

    private void showSelectVideo() {
        Intent in1 = new Intent();
        in1.setType("video/*");
        in1.setAction(Intent.ACTION_PICK);
        // Picks among videos in external media storage, with the chosen Uri returned in the
        // result's data.
        in1.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(in1, CAMERA_VIDEO_WITH_DATA);
    }

    private void ShowCramerVideo() {
        //使用录制视频的方式
        Intent intent = new Intent();
        intent.setAction("android.media.action.VIDEO_CAPTURE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //添加特定参数 最长录制时长
        intent.putExtra("android.intent.extra.durationLimit",300);
        //添加特定参数 清晰度
        intent.putExtra("android.intent.extra.videoQuality",1);
        startActivityForResult(intent, VIDEO_WITH_DATA);
    }
}
