/*
 * Cell model for one bill row: it picks the row layout, fills the creation date and month from the
 * wrapped bill, and opens the payment screen for that bill when its card is tapped.
 */
package com.nordemex.baby.area.Tool.MyBill;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelBillMstr;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

public class ToolMyBillCellModel extends AdapterCellModel {

    /**
     * Must be set before the row is laid out; both list screens assign it right after
     * construction.
     */
    public ApiModelBillMstr mstr = null;

    @Override
    public int getCellLayoutID() {
        return R.layout.cell_mybill_home;
    }

    @Override
    public void layoutSubviews(Context context, View view) {
        // The cast needs the adapter to be built with an Activity; both list screens pass
        // themselves.
        final Activity parent = (Activity) context;

        ViewGroup.MarginLayoutParams margin = UIUtils.getMargin(view);
        // Only the first row gets a top margin, equal to its bottom margin; with a bottom margin
        // of 10 the first card sits 10 below the top and each gap between cards is 10, not 20.
        // requestLayout then applies the new margins.
        UIUtils.setMargin(view, margin.leftMargin, getCellIndex() == 0 ? margin.bottomMargin : 0, margin.rightMargin, margin.bottomMargin);
        view.requestLayout();

        TextView lblName = view.findViewById(R.id.lbl_name);
        TextView lblTime = view.findViewById(R.id.lbl_time);
        CardView cardMain = view.findViewById(R.id.card_main);

        lblTime.setText(ZFDateUtils.DspDate(mstr.getBill_create_date(),"yyyy年M月d"));
        lblName.setText(mstr.getBill_month());
        cardMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bill number is what the payment screen uses to fetch and look up this bill.
                ToolMyBillPayActivity.startActivity(parent,mstr.getBill_no());
            }
        });

    }
}
