/*
 * Binds a date section header: it measures the header view to exactly the screen width and 42 dp
 * high, then writes the date that reload set into lbl_time.
 */
package com.nordemex.baby.area.Tool.ClassAlbum;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nordemex.baby.R;
import com.nordemex.core.utils.ZFScreenUtils;
import com.nordemex.ui.adapter.AdapterSectionModel;

public class ToolClassAlbumDetlSectionModel extends AdapterSectionModel {

    public String date;

    @Override
    public void layoutSubviews( Context context, View view) {
        int wRealMeasureSpec = View.MeasureSpec.makeMeasureSpec(ZFScreenUtils.getScreenWidth(context), View.MeasureSpec.EXACTLY);
        int hRealMeasureSpec = View.MeasureSpec.makeMeasureSpec(ZFScreenUtils.convertDpToPx(context,42), View.MeasureSpec.EXACTLY);
        view.measure(wRealMeasureSpec, hRealMeasureSpec);

        TextView lbl_time = view.findViewById(R.id.lbl_time);
        lbl_time.setText(date);
    }
}
