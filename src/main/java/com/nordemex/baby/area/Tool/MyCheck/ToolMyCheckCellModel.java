/*
 * Binds one student check record into the cell_mycheck_home row. The hour of the check time picks
 * one of two notice texts and icons. The row then shows the formatted time, the school name and a
 * thumbnail of the check photo.
 */
package com.nordemex.baby.area.Tool.MyCheck;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelStudCheck;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

import java.util.Calendar;

public class ToolMyCheckCellModel extends AdapterCellModel {

    /**
     * The record shown by this cell. It must be set through setMstr before layout, because
     * layoutSubviews dereferences it.
     */
    private ApiModelStudCheck mstr;

    public ApiModelStudCheck getMstr() {
        return mstr;
    }

    public void setMstr(ApiModelStudCheck mstr) {
        this.mstr = mstr;
    }

    @Override
    public void layoutSubviews(Context context, View rootView) {
        final TextView dom_type = rootView.findViewById(R.id.lbl_type);
        final TextView dom_time = rootView.findViewById(R.id.lbl_time);
        final TextView dom_school = rootView.findViewById(R.id.lbl_school);
        final TextView dom_text = rootView.findViewById(R.id.lbl_text);

        final ImageView dom_type_img = rootView.findViewById(R.id.iv_type);
        final ImageView dom_check_img = rootView.findViewById(R.id.iv_check);

        //14点前通知入园，14点后通知离园
        Calendar cal = ZFDateUtils.GetCalendar(mstr.getCheck_time());
        // The cut-off uses the 24-hour HOUR_OF_DAY field. A check at 08:30 gives hour 8 and shows
        // the arrival text and icon. A check at 14:00 gives hour 14 and shows the departure ones.
        if (cal.get(Calendar.HOUR_OF_DAY) < 14) {
            dom_type.setText("学生到校通知");
            dom_type_img.setImageResource(R.mipmap.btn_check);
            dom_text.setText("小朋友已到校，请家长放心！");
        } else {
            dom_type.setText("学生离校通知");
            dom_type_img.setImageResource(R.mipmap.pic_check02);
            dom_text.setText("小朋友已离校，请家长关注下哦！");
        }

        dom_time.setText(ZFDateUtils.DspDate(mstr.getCheck_time(), "yyyy-MM-dd HH:mm"));
        dom_school.setText(mstr.getSchool_name());

        // The thumbnail always comes from the record's check image URL, whichever notice type is
        // shown.
        HelperUI.setThumbsImage(dom_check_img, mstr.getCheck_img_url());
    }

    @Override
    public int getCellLayoutID() {
        return R.layout.cell_mycheck_home;
    }
}
