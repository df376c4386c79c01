/*
 * Binds one timeline post into a row of the home list and handles the row's buttons. The model
 * holds only a timeline number; getMstr reads the post from ApiModelTimelineMstr.Cache on every
 * call, so the row shows whatever the cache currently holds. layoutSubviews finds the row's views,
 * lays out the file pager, caps the text at maxLines, wires the clicks and then calls Refresh for
 * the counts. Tapping the row or the comment button opens TimelineDetlActivity. The praise button
 * changes the cached counts and notifies the server, the more button expands or collapses the
 * text, and the growth tip opens a uni mini-program page.
 */
package com.nordemex.baby.area.Timeline;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Tool.MySplashView;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.baby.library.core.PageFilesModel;
import com.nordemex.baby.library.core.UniJSONObject;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Predicate1;

public class TimelineHomeCellModel extends  AdapterCellModel implements  View.OnClickListener {
    /**
     * Number of lines shown while collapsed. The layout listener also uses it as the threshold for
     * showing the expand button.
     */
    final int maxLines =6;

    private String timeline_no;

    PageFilesModel pageFilesModel;

    private  Button btnComment;
    private Button btnPraise;
    private Button btnMore;
    private TextView lblTextGrowthTip;

    /**
     * The flag lives in the model, not the view, so a row bound again from the same model keeps
     * its expanded or collapsed state; a new model starts collapsed.
     */
    private  boolean isShowMoreText;
    private TextView lblText;

    /**
     * Kept from the last layoutSubviews for click handling. onClick casts it to Activity, so the
     * list must be bound with an Activity context.
     */
    private Context mContext;

    public TimelineHomeCellModel(){
        pageFilesModel = new PageFilesModel();
    }

    public String getTimeline_no() {
        return timeline_no;
    }

    /**
     * Looks the post up on every call instead of holding it, so changes to the cached object, such
     * as praise counts, appear on the next Refresh.
     */
    public ApiModelTimelineMstr getMstr() {
        return ApiModelTimelineMstr.Cache.get(timeline_no);
    }

    public void setTimeline_no(String timeline_no) {
        this.timeline_no = timeline_no;
    }

    @Override
    public int getCellLayoutID() {
        return R.layout.cell_timeline_home;
    }


    @Override
    public void layoutSubviews(final Context _context, View _view){
        mContext = _context;
        ApiModelTimelineMstr mstr = getMstr();
        HelperUI.measureView(_context, _view);

        TextView lblName =  _view.findViewById(R.id.lbl_name);
        TextView lblTime =  _view.findViewById(R.id.lbl_time);
        lblText =  _view.findViewById(R.id.lbl_text);
      
        ViewPager paperFiles =  _view.findViewById(R.id.paper_files);

        btnComment =  _view.findViewById(R.id.btn_comment);
        btnPraise =  _view.findViewById(R.id.btn_praise);
        btnMore =  _view.findViewById(R.id.btn_more);

        lblTextGrowthTip = _view.findViewById(R.id.text_growth_tip);

        ImageView imgAvatar =  _view.findViewById(R.id.img_avatar);


        pageFilesModel.setListFile(mstr.getFiles());

        // Home rows use three rows with a "more" tile, unlike the detail header, which uses two
        // rows and no tile.
        pageFilesModel.showMore = true;
        pageFilesModel.numRows =3;
        pageFilesModel.layoutSubviews(_context, paperFiles);

       

        lblName.setText(mstr.getAuthor_user_name());
        lblText.setText(mstr.getTimeline_text());
        // Only the publish time is used here, and it includes seconds; the detail header instead
        // falls back to the creation time and shows only the date.
        lblTime.setText(ZFDateUtils.DspDate(mstr.getPublic_time(), "yyyy-MM-dd HH:mm:ss"));
        HelperUI.setAvatarImage(imgAvatar, mstr.getAuthor_user_avatar_url());

        // Applies the current cap before the layout listener below measures the text, so its line
        // and ellipsis counts reflect that cap.
        RefreshMore();


        // After the next layout, the toggle is shown only when the text runs past maxLines or its
        // last shown line is ellipsized. Empty text always hides it. The listener then removes
        // itself, so binds do not pile listeners up.
        lblText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                lblText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                boolean showMore = false;
                if(lblText.getText().length()>0){
                    // getLayout is only available once the text has been laid out, which is why
                    // this check runs inside the global-layout callback.
                    int ellipsisCount = lblText.getLayout().getEllipsisCount(lblText.getLineCount() - 1); //最后一行被隐藏的字符数
                    showMore =  (lblText.getLineCount()>maxLines ||  ellipsisCount > 0);
                    btnMore.setVisibility(showMore?View.VISIBLE:View.GONE);
                }
                else{
                    btnMore.setVisibility(View.GONE);
                }
            }
        });

        btnPraise.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        lblTextGrowthTip.setOnClickListener(this);

        // Tapping anywhere else in the row opens the detail screen; the cast requires _context to
        // be an Activity.
        _view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TimelineDetlActivity.startActivity((Activity) _context, timeline_no);
            }
        });
        Refresh();
    }

    private void Refresh(){
        ApiModelTimelineMstr mstr = getMstr();
        // The praise button is selected when the current user's praise count is above zero; the
        // comment button is never shown selected.
        this.btnComment.setText(" " + mstr.getComment_count());
        this.btnPraise.setText(" " + mstr.getPraise_count());
        this.btnPraise.setSelected(mstr.getMypraise_count()>0);
        this.btnComment.setSelected(false);

        setGrowthTipText(mstr);
    }

    private void setGrowthTipText(ApiModelTimelineMstr mstr){
        // Example: four files with one of them having a growth count above zero give "1/4" plus
        // the label text. With no files the tip is hidden.
        if (mstr.getFiles().size() > 0){
            lblTextGrowthTip.setVisibility(View.VISIBLE);
            int total = mstr.getFiles().size();
            int complate = Linq4j.asEnumerable(mstr.getFiles()).where(new Predicate1<ApiModelTimelineMstr.TimelineFile>() {
                @Override
                public boolean apply(ApiModelTimelineMstr.TimelineFile file) {
                    return file.getGrowth_count()>0;
                }
            }).count();
            lblTextGrowthTip.setText(complate + "/" + total + "已放入成长册");
        }else{
            lblTextGrowthTip.setVisibility(View.GONE);
        }
    }

    private void RefreshMore(){
        if (isShowMoreText){
            // Expanding replaces the line cap with an unbounded pixel height, because a TextView
            // keeps only one maximum mode at a time; collapsing switches back to maxLines.
            lblText.setMaxHeight(Integer.MAX_VALUE);
            btnMore.setText("收起");
        }else {
            lblText.setMaxLines(maxLines);
            btnMore.setText("全文");
        }
    }
    @Override
    public void onClick(View v) {
        final ApiModelTimelineMstr mstr = getMstr();
        switch (v.getId()){
            case R.id.btn_praise:
                // The new praise state is the opposite of the button's selected state. Example: 5
                // praises, not yet praised, become 6 with mypraise 1; tapping again gives 5 and 0.
                // The cache is updated before the request and the callback is null, so the server
                // reply never changes what is shown.
                boolean praise = !this.btnPraise.isSelected();
                mstr.setPraise_count(mstr.getPraise_count() + (praise ?1:-1));
                mstr.setMypraise_count(praise?1:0);
                ApiService.post_Timeline_ChangePraise(
                        new Handler(),
                        timeline_no,
                        praise,
                        null
                );
                Refresh();
                break;
            case R.id.btn_comment:
                TimelineDetlActivity.startActivity((Activity) mContext, timeline_no);
                break;
            case R.id.btn_more:
                // Only flips the flag and reapplies the cap; the button's visibility stays as the
                // layout listener set it.
                isShowMoreText = !isShowMoreText;
                RefreshMore();
                break;
            case R.id.text_growth_tip:
                try {
                    UniJSONObject param = new UniJSONObject();
                    param.put("timeline_no", timeline_no);
                    String path = "pages/Timeline/AddGrowthAlbum";
                    // Same page choice as the detail header: school builds open the student album
                    // with only the timeline number, and other builds add the current student id.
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
                    ex.printStackTrace();
                }
                break;
        }
    }
}
