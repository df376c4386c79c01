/*
 * Binds one timeline awaiting audit to a row that shows author, date and text, and routes row taps
 * to selection toggling in edit mode or to the detail screen otherwise.
 */
package com.nordemex.baby.area.Personal;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

public class PersonAuditCellModel extends AdapterCellModel {

    ApiModelTimelineMstr mstr;

    /**
     * 编辑
     */
    public boolean isEdit;
    /**
     * 选择
     */
    public boolean isSelect;


    /**
     * Kept as a field so the row's click listener can update the check button; it is reassigned on
     * every bind.
     */
    private ImageButton btnCheck;

    @Override
    public void layoutSubviews(Context context, View view) {
        // The context must be an Activity, because the detail screen is launched from it.
        final Activity parent = (Activity) context;
        TextView lbl_name = view.findViewById(R.id.lbl_name);
        TextView lbl_time = view.findViewById(R.id.lbl_time);
        TextView lbl_text = view.findViewById(R.id.lbl_text);

        btnCheck = view.findViewById(R.id.btn_check);
        btnCheck.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        btnCheck.setSelected(isSelect);

        lbl_name.setText(mstr.getAuthor_user_name());
        lbl_time.setText(ZFDateUtils.DspDate(mstr.getCreate_time(), "yyyy年M月d日"));
        lbl_text.setText(mstr.getTimeline_text());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEdit and isSelect live on the model rather than the view, so the selection
                // survives rebinding and is what PersonAuditActivity.Save reads.
                if (isEdit) {
                    isSelect = !isSelect;
                    btnCheck.setSelected(isSelect);
                } else {
                    PersonAuditDetlActivity.startActivity(parent, mstr.getTimeline_no());
                }
            }
        });
    }

    @Override
    public int getCellLayoutID() {
        return R.layout.cell_personal_audit_home;
    }

}
