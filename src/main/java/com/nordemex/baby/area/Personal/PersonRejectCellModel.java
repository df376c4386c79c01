/*
 * Renders one timeline post in the reject list: its state description as the title, its creation
 * date as a year-month-day label, and its text. The title colour depends on the state. Tapping the
 * row opens the detail screen for the post's timeline number, which is started for a result.
 */
package com.nordemex.baby.area.Personal;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

public class PersonRejectCellModel extends AdapterCellModel {
    ApiModelTimelineMstr mstr;


    @Override
    public void layoutSubviews(Context viewContext, View view) {
        // The context must be an Activity because the detail screen is started for a result. It is
        // held in a final local so the click listener can use it.
        final Activity mContext=(Activity)viewContext;

        TextView lbl_name = view.findViewById(R.id.lbl_name);
        TextView lbl_time = view.findViewById(R.id.lbl_time);
        TextView lbl_text = view.findViewById(R.id.lbl_text);

        lbl_name.setText(mstr.getDesc_timeline_state());
        lbl_time.setText(ZFDateUtils.DspDate(mstr.getCreate_time(),"yyyy年M月d日"));
        lbl_text.setText(mstr.getTimeline_text());

        // The reject, approve and other states each get their own colour. For example, a post
        // still waiting falls through to the last branch.
        if (mstr.getEnum_timeline_state() == ApiModelTimelineMstr.State.reject.getValue())
            lbl_name.setTextColor(ContextCompat.getColor(viewContext, R.color.appf36a6a));
        else if (mstr.getEnum_timeline_state() == ApiModelTimelineMstr.State.approve.getValue())
            lbl_name.setTextColor(ContextCompat.getColor(viewContext,R.color.app22ac39));
        else
            lbl_name.setTextColor(ContextCompat.getColor(viewContext, R.color.appf3c22b));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonRejectDetlActivity.startActivity(mContext,mstr.getTimeline_no());
            }
        });
    }

    @Override
    public int getCellLayoutID() {
        return R.layout.cell_personal_reject_home;
    }
}
