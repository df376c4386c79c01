/*
 * Fills the header view of the timeline detail screen with one post: author, avatar, text, date,
 * an optional review-state badge, the attached files in a pager, and a count of files already
 * placed in the growth album. The owner sets the timeline number first, then calls layoutSubviews
 * with the inflated header. That call looks the post up in ApiModelTimelineMstr.Cache and then, in
 * order, stores the context, binds the text views, applies the state badge, lays out the file
 * pager and sets the growth-album tip. Tapping the tip opens a uni mini-program page for this
 * post.
 */
package com.nordemex.baby.area.Timeline;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Tool.MySplashView;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.baby.library.core.PageFilesModel;
import com.nordemex.baby.library.core.UniJSONObject;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.ui.Indicator.CirclePageIndicator;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Predicate1;

public class TimelineDetlHeadModel {

    private Context mContext;
    private ApiModelTimelineMstr mstr;
    PageFilesModel pageFilesModel;
    TextView labGrowthTip;
    TextView lblState;
    /**
     * Controls the state badge, where false hides it. It must be set before layoutSubviews,
     * because RefreshState reads it only during layout.
     */
    public boolean showState;
    
    public TimelineDetlHeadModel(){
       
        pageFilesModel = new PageFilesModel();
    }

    private String timeline_no;

    public String getTimeline_no() {
        return timeline_no;
    }

    public void setTimeline_no(String timeline_no) {
        this.timeline_no = timeline_no;
    }

    public void layoutSubviews(Context _context, View _view){
        // The post is taken from the cache by timeline number rather than passed in, so an entry
        // for timeline_no must exist when this runs.
        this.mstr = ApiModelTimelineMstr.Cache.get(this.timeline_no);
        // mContext must be set before RefreshState, which loads the badge drawables and colours
        // from it.
        this.mContext = _context;
        HelperUI.measureView(_context, _view);
        TextView lblName =  _view.findViewById(R.id.lbl_name);
        TextView lblTime =  _view.findViewById(R.id.lbl_time);
        TextView lblText =  _view.findViewById(R.id.lbl_text);
        ViewPager paperFiles =  _view.findViewById(R.id.paper_files);
        ImageView  imgAvatar =  _view.findViewById(R.id.img_avatar);
        labGrowthTip = _view.findViewById(R.id.text_growth_tip);
        CirclePageIndicator indicator = _view.findViewById(R.id.paper_indicator);
        lblState = _view.findViewById(R.id.lbl_state);

        lblName.setText(mstr.getAuthor_user_name());
        lblText.setText(mstr.getTimeline_text());
       
        // Falls back to the creation time when no publish time is set; either way only the date
        // part is shown.
        if(mstr.getPublic_time()==null){
            lblTime.setText(ZFDateUtils.DspDate(mstr.getCreate_time(), "yyyy-MM-dd"));
        }else{
            lblTime.setText(ZFDateUtils.DspDate(mstr.getPublic_time(), "yyyy-MM-dd"));
        }
        HelperUI.setAvatarImage(imgAvatar, mstr.getAuthor_user_avatar_url());
        RefreshState();

        // The header shows every file in a two-row grid with no "more" tile, unlike the home list
        // cell, which uses three rows and a "more" tile.
        pageFilesModel.setListFile(mstr.getFiles());
        pageFilesModel.showMore =false;
        pageFilesModel.numRows =2;
        pageFilesModel.layoutSubviews(_context, paperFiles);
        // Must follow the findViewById calls above, since it writes into labGrowthTip.
        setGrowthTipText();
        indicator.setViewPager(paperFiles);
        labGrowthTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    UniJSONObject param = new UniJSONObject();
                    param.put("timeline_no", timeline_no);
                    String path = "pages/Timeline/AddGrowthAlbum";
                    // School builds open the student album page with only the timeline number;
                    // other builds open the add page and also pass the current student id.
                    if (GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.School)
                        path = "pages/Timeline/StudGrowthAlbum";
                    else
                        param.put("stud_id", MyApplication.getStudId());

                    DCUniMPSDK.getInstance().startApp(
                            mContext,
                            GlobalConfig.kUniBabyAppId,
                            MySplashView.class,
                            path,
                            param);
                } catch (Exception ex) {
                    // Any failure to start the mini-program is only logged, so the tap then has no
                    // visible effect.
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置是否设入成长册显示文字
     */
    private void setGrowthTipText(){
        // Files with a growth count above zero count as placed. Example: three files, two of them
        // placed, give "2/3" followed by the label text. With no files it shows "0/0", because
        // nothing here hides the label.
        int total = mstr.getFiles().size();
        int complate = Linq4j.asEnumerable(mstr.getFiles()).where(new Predicate1<ApiModelTimelineMstr.TimelineFile>() {
            @Override
            public boolean apply(ApiModelTimelineMstr.TimelineFile file) {
                return file.getGrowth_count()>0;
            }
        }).count();
        labGrowthTip.setText( complate+ "/" + total + "已放入成长册");
    }

    //设置状态
    private void RefreshState(){
        lblState.setText(mstr.getDesc_timeline_state());
        // With showState off only the text is set and the badge is hidden. Otherwise the rejected
        // and approved states each get their own background and text colour, and every other state
        // value uses the pending style.
        if(!showState){
            lblState.setVisibility(View.GONE);
        }else{
            lblState.setVisibility(View.VISIBLE);
            if(mstr.getEnum_timeline_state()==ApiModelTimelineMstr.State.reject.getValue()){
                lblState.setBackground(ContextCompat.getDrawable(this.mContext, R.drawable.shape_state_reject));
                lblState.setTextColor(ContextCompat.getColor(this.mContext, R.color.appf36a6a));
            }
            else if(mstr.getEnum_timeline_state()==ApiModelTimelineMstr.State.approve.getValue()){
                lblState.setBackground(ContextCompat.getDrawable(this.mContext, R.drawable.shape_state_approve));
                lblState.setTextColor(ContextCompat.getColor(this.mContext, R.color.app22ac39));
            }
            else{
                lblState.setBackground(ContextCompat.getDrawable(this.mContext, R.drawable.shape_state_pend));
                lblState.setTextColor(ContextCompat.getColor(this.mContext, R.color.appf3c22b));
            }
        }
    }

}
