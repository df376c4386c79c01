/*
 * Binds one student record, held in mstr, to a list cell: it fills the name, last class and avatar
 * views, then makes the whole cell open that student's page by stud_id when tapped. mstr must be
 * assigned before layoutSubviews runs, or the first getter call throws a NullPointerException.
 */
package com.nordemex.baby.area.Personal;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelStudMstr;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.ui.adapter.AdapterCellModel;

public class PersonHomeStudModel extends AdapterCellModel {
    public ApiModelStudMstr mstr;
    private Context mContext;

    @Override
    public void layoutSubviews(Context mContext, View view) {
        // Kept in a field so the click listener can reach it later. The cast to Activity in
        // onClick means this cell must be laid out with an Activity context, or the tap throws a
        // ClassCastException.
        this.mContext = mContext;
        TextView lbl_name = view.findViewById(R.id.lbl_name);
        TextView lbl_class = view.findViewById(R.id.lbl_class);
        ImageView stud_avatar = view.findViewById(R.id.stud_avatar);
        lbl_name.setText(mstr.getStud_name());
        lbl_class.setText(mstr.getLast_class_name());
        HelperUI.setAvatarImage(stud_avatar, mstr.getStud_avatar_url());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the id of the record bound at layout time, so a reused view always opens
                // the student it currently shows.
                PersonStudActivity.startActivity((Activity) PersonHomeStudModel.this.mContext, mstr.getStud_id());
            }
        });
    }

    @Override
    public int getCellLayoutID() {
        return R.layout.cell_personal_home_stud;
    }
}
