/*
 * Row cell for the student detail list. layoutSubviews shows the title, remark, optional icon and
 * arrow, and adds a click handler only for the "avatar" and "myfamily" cell names. Tapping the
 * avatar row runs picker → UploadHeadPic (upload) → Save (post to server) → icon update, and one
 * progress HUD is passed along that chain and dismissed when it ends. Tapping the family row opens
 * a mini-program settings page. scontext and ivIcon are captured during layout and used by these
 * later callbacks, so each depends on the row having been laid out.
 */
package com.nordemex.baby.area.Personal;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Tool.MySplashView;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.core.QiuniuHelper;
import com.nordemex.baby.library.core.UniJSONObject;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.ui.adapter.AdapterCellModel;
import com.nordemex.ui.hud.ZFProgressHUD;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.ArrayList;
import java.util.List;

public class PersonStudCellModel extends AdapterCellModel
{

    /**
     * Set on every layout; the upload, save and mini-program callbacks all use it.
     */
    Context scontext;
    public String remk;
    public String icon;
    /**
     * The image view from the latest layout; Save writes the new avatar into this view.
     */
    ImageView ivIcon;
    public boolean isMore;
    public String stud_id;
    /**
     * Request code given to the gallery picker; the success callback receives it but does not
     * check it.
     */
    public int PHOTO_PICKED_WITH_DATA = 2;


    @Override
    public void layoutSubviews(Context context, View parent)
    {
        scontext=context;
        TextView lblName = parent.findViewById(R.id.lbl_name);
        TextView lblRemk = parent.findViewById(R.id.lbl_remk);
        ivIcon = parent.findViewById(R.id.iv_icon);
        ImageView ivMore = parent.findViewById(R.id.iv_more);

        lblName.setText(getCellTitle());
        lblRemk.setText(remk);

        // A null or empty icon hides the image view, so rows without an icon show only text.
        if (ZFObjectUtils.isNullOrEmpty(icon)) {
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
            HelperUI.setAvatarImage(ivIcon, icon);
        }
        // isMore is never set true in PersonStudActivity, so the arrow stays hidden for all its
        // rows.
        ivMore.setVisibility(isMore ? View.VISIBLE : View.GONE);
        //选择头像上传
        if ("avatar".equals(getCellName())) {

            parent.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    GalleryFinal.openGallerySingle(PHOTO_PICKED_WITH_DATA, new GalleryFinal.OnHanlderResultCallback()
                    {
                        @Override
                        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList)
                        {
                            UploadHeadPic(resultList);
                        }
                        @Override
                        public void onHanlderFailure(int requestCode, String errorMsg){}
                    });
                }
            });

        }
        else if("myfamily".equals(getCellName()))
        {
            parent.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try {
                        UniJSONObject params = new UniJSONObject();
                        params.put("stud_id", stud_id);
                        // Opens "pages/GrowthAlbum/parent/updSetting" with this student's stud_id;
                        // an exception is only printed.
                        DCUniMPSDK.getInstance().startApp(scontext, GlobalConfig.kUniBabyAppId, MySplashView.class, "pages/GrowthAlbum/parent/updSetting", params);
                    } catch (Exception anyError) {
                        anyError.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Expects at least one picked photo and uploads only the first one's local path.
     */
    public void UploadHeadPic(List<PhotoInfo> resultList)
    {
        // Progress HUD that stays open across the upload and the save; the upload helper receives
        // it too.
        final ZFProgressHUD hud = ZFProgressHUD.create(scontext)
                .setStyle(ZFProgressHUD.Style.ANNULAR_DETERMINATE)
                .setLabel("上传中...")
                .setMaxProgress(100)
                .show();

        final List<String> source = new ArrayList<>();
        source.add(resultList.get(0).getPhotoPath());
        QiuniuHelper.postStringFile(scontext, hud, source, new QiuniuHelper.OnPostCallback()
        {
            @Override
            public void onResult(boolean success, List<String> files)
            {
                // On upload failure the HUD is closed and a toast shown; return keeps Save from
                // running.
                if (!success) {
                    hud.dismiss();
                    ZFDialogUtils.showToastCenter(scontext, "图片上传失败", Toast.LENGTH_SHORT);
                    return;
                }
                // On success the HUD is still open; Save closes it.
                Save(hud, files);
            }
        });
    }

    public void Save(final ZFProgressHUD hud, final List<String> files)
    {
        // Posts the first uploaded file entry with stud_id; the HUD is dismissed first in the
        // callback, whatever the outcome.
        ApiService.post_Stud_Avatar(new Handler(), files.get(0),stud_id, new ApiCallback<Boolean>()
        {
            @Override
            public void compliateFinish(boolean success, Boolean result, String errorMsg)
            {
                hud.dismiss();
                if (!success) {
                    ZFDialogUtils.showToastCenter(scontext, errorMsg, Toast.LENGTH_SHORT);
                } else {
                    // Only the image view is updated here; the icon field keeps its earlier value.
                    HelperUI.setAvatarImage(ivIcon, "[QiniuHost]/" + files.get(0));
                }
            }
        });
    }

    @Override
    public int getCellLayoutID()
    {
        return R.layout.cell_person_stud_home;
    }
}
