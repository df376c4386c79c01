/*
 * Binds one notice to a card in the list: tapping the card opens the notice's web page, and the
 * delete button asks the hosting list activity to delete the notice.
 */
package com.nordemex.baby.area.Tool.SchoolNotice;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelNewsMstr;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.baby.library.ui.WebActivity;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

public class ToolSchoolNoticeCellModel extends AdapterCellModel {

    /**
     * Kept from layoutSubviews for the click listeners, which cast it to Activity and to
     * ToolSchoolNoticeActivity, so the cell must be shown inside that activity.
     */
    Context mContext;
    private ApiModelNewsMstr mstr;
    public ApiModelNewsMstr getMstr(){
    	return mstr;
    }
    public void setMstr(ApiModelNewsMstr mst){
    	mstr = mst;
    }
    
    @Override
    public int getCellLayoutID() {
        return R.layout.cell_schoolnotice_home;
    }

    @Override
    public void layoutSubviews(Context mContext, View cell) {

        this.mContext = mContext;

        //set margin
        ViewGroup.MarginLayoutParams margin = UIUtils.getMargin(cell);
        // Only the first card gets a top margin, equal to its bottom margin, and later cards get
        // none. With a bottom margin of 8, the list starts 8 from the top and every card ends up 8
        // apart.
        UIUtils.setMargin(cell, margin.leftMargin, getCellIndex() == 0 ? margin.bottomMargin : 0, margin.rightMargin, margin.bottomMargin);
        cell.requestLayout();

        TextView lbl_title = cell.findViewById(R.id.lbl_title);
        TextView lbl_time = cell.findViewById(R.id.lbl_time);
        TextView lbl_text = cell.findViewById(R.id.lbl_text);
        TextView lbl_school = cell.findViewById(R.id.lbl_school);
        CardView card_main= cell.findViewById(R.id.card_main);
        Button btn_delete = cell.findViewById(R.id.btn_delete);

        //set text
        lbl_title.setText(mstr.getNews_title());
        lbl_text.setText(mstr.getNews_text());
        // Formats the publish time with a Chinese year-month-day pattern that has no leading zero
        // on the month.
        lbl_time.setText(ZFDateUtils.DspDate(mstr.getPublic_time(), "yyyy年M月dd日"));
        lbl_school.setText(mstr.getSchool_name());

        card_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.startActivity((Activity) mContext, "校园公告",GlobalConfig.getNewsUrl(mstr.getNews_no()));
            }
        });
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ToolSchoolNoticeActivity)mContext).DeleteItem(ToolSchoolNoticeCellModel.this);
            }
        });
    }
}
