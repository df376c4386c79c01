/*
 * Binds one food post into the cell_schoolfood_home card, reading the post from
 * ApiModelFoodMstr.Cache by food_no each time the card is laid out. It sets the margins, title,
 * date and praise count, shows a thumbnail of the first attached file with a video marker, and
 * shows revoke or edit according to tabIndex. Its click handlers open the detail or edit screen,
 * or call ToolSchoolFoodActivity.Revoke, using the context saved during layout.
 */
package com.nordemex.baby.area.Tool.SchoolFood;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelFoodMstr;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

import org.apache.calcite.linq4j.Linq4j;

public class ToolSchoolFoodCellModel extends AdapterCellModel {

    /**
     * Saved on every layout for the click handlers, which cast it to Activity and to
     * ToolSchoolFoodActivity. The cell therefore has to be laid out with that activity as the
     * context.
     */
    Context mContext;
    public String food_no,school_id;
    public int tabIndex;

    /**
     * Looked up on every call instead of being held, so a later layout pass picks up any change
     * made to the cache.
     */
    public ApiModelFoodMstr getMstr() {
        return ApiModelFoodMstr.Cache.get(food_no);
    }

    @Override
    public void layoutSubviews(Context context, View rootView) {
        mContext = context;

        final ApiModelFoodMstr mstr = getMstr();

        ViewGroup.MarginLayoutParams layoutParams = UIUtils.getMargin(rootView);
        // Only the first card gets a top margin, equal to its bottom margin. For example, with a
        // bottom margin of 12 the first card has 12 above it and every later card has 0, so each
        // gap between cards is one bottom margin.
        UIUtils.setMargin(rootView, layoutParams.leftMargin, getCellIndex() == 0 ? layoutParams.bottomMargin : 0, layoutParams.rightMargin, layoutParams.bottomMargin);
        rootView.requestLayout();

        final TextView dom_title = rootView.findViewById(R.id.lbl_title);
        final TextView dom_time = rootView.findViewById(R.id.lbl_time);

        final Button dom_love = rootView.findViewById(R.id.btn_love);

        final ImageView dom_type = rootView.findViewById(R.id.iv_type);

        final ImageView dom_video = rootView.findViewById(R.id.player_video);

        final CardView dom_card = rootView.findViewById(R.id.card_main);
        final Button btn_edit = rootView.findViewById(R.id.btn_edit);
        final Button btn_revoke = rootView.findViewById(R.id.btn_revoke);

        // Tab 0 shows only revoke and tab 1 shows only edit; any other index hides both buttons.
        btn_revoke.setVisibility(tabIndex == 0 ? View.VISIBLE : View.GONE);
        btn_edit.setVisibility(tabIndex == 1 ? View.VISIBLE : View.GONE);

        dom_title.setText(mstr.getFood_text());
        dom_time.setText(ZFDateUtils.DspDate(mstr.getFood_date(), "yyyy年M月dd日 EEEE"));

        final ApiModelFoodMstr.FoodFile firstFile = Linq4j.asEnumerable(mstr.getFiles()).firstOrDefault();

        dom_love.setText(" " + mstr.getPraise_count());
        // The praise button is selected when the current user's own praise count is above zero.
        dom_love.setSelected(mstr.getMypraise_count() > 0);
        // The video marker is hidden first because a recycled view may still carry it from a
        // previous video post. It is shown again only when the first file is a video.
        dom_video.setVisibility(View.GONE);

        if (firstFile != null) {
            if (firstFile.getFile_mime().equals("video")) {
                dom_video.setVisibility(View.VISIBLE);
            }

            // Passes only the first file's URL and its video flag to the thumbnail helper. A post
            // with no files gets an empty thumbnail instead.
            HelperUI.setThumbsImage(dom_type, firstFile != null ? firstFile.getFile_url() : null, firstFile.getFile_mime().equals("video"));
        } else {
            HelperUI.setThumbsImage(dom_type, null);
        }


        // Tapping the card opens the detail screen for result, so the list rebinds when that
        // screen returns.
        dom_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolSchoolFoodDetlActivity.startActivity((Activity) mContext,food_no);
            }
        });

        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //编辑
                ToolSchoolFoodNewActivity.startActivity((Activity) mContext, school_id,food_no);
            }
        });

        btn_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ToolSchoolFoodActivity)mContext).Revoke(ToolSchoolFoodCellModel.this);
            }
        });
    }



    @Override
    public int getCellLayoutID() {
        return R.layout.cell_schoolfood_home;
    }
}
