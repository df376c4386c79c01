/*
 * Binds one bill goods line into the cell_mybill_pay row, showing the goods name and the goods
 * amount formatted with the "¥ #,##0.00" pattern. The public goods field must be assigned before
 * the adapter lays the cell out, because layoutSubviews reads it with no null check.
 */
package com.nordemex.baby.area.Tool.MyBill;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelBillMstr;
import com.nordemex.core.utils.ZFDecimalUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

public class ToolMyBillPayCellModel extends AdapterCellModel {

    public ApiModelBillMstr.BillGoods goods;

    @Override
    public void layoutSubviews(Context context, View rootView) {
        TextView dom_name = rootView.findViewById(R.id.lbl_name);
        TextView dom_amt = rootView.findViewById(R.id.lbl_amt);

        dom_amt.setText(ZFDecimalUtils.DspMoney(goods.getGoods_amt(),"¥ #,##0.00"));
        dom_name.setText(goods.getGoods_name());
    }

    @Override
    public int getCellLayoutID() {
        return R.layout.cell_mybill_pay;
    }
}
