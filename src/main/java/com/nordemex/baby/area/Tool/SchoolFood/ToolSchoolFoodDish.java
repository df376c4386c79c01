/*
 * Inflates one dish row with an optional group caption; an empty group hides the caption with
 * INVISIBLE rather than GONE, so the caption still takes its space and the dish names stay
 * aligned.
 */
package com.nordemex.baby.area.Tool.SchoolFood;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nordemex.baby.R;
import com.nordemex.core.utils.ZFObjectUtils;

public class ToolSchoolFoodDish {
    public String group;
    public String dish;

    public View createView(Context context){
        View view = View.inflate(context, R.layout.layout_food_dish, null);
        TextView lbl_group = view.findViewById(R.id.lbl_group);
        TextView lbl_dish = view.findViewById(R.id.lbl_dish);

        lbl_group.setVisibility(ZFObjectUtils.isNullOrEmpty(group) ? View.INVISIBLE : View.VISIBLE);
        lbl_group.setText(group);
        lbl_dish.setText(dish);

        return view;
    }
}
