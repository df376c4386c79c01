/*
 * Cell model for one student head. layoutSubviews sizes the cell to a share of the list width,
 * fills name and avatar from the cached student, and shows the check mark only while isSelect is
 * set. Taps are forwarded to clickListener as the cell's index.
 */
package com.nordemex.baby.area.Tool;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelStudMstr;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFViewUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

/**
 * One student head. It reads its name and avatar from the student cache by stud_id.
 */
public class ToolHomeHeadCellModel extends AdapterCellModel {

	public String stud_id;
	public boolean isSelect;

	@Override
	public void layoutSubviews(Context context, View rootView) {

		ApiModelStudMstr stud = ApiModelStudMstr.Cache.get(this.stud_id);

		// Fit at most three heads across the list width
		Activity activity = (Activity)context;
		// The context must be an Activity whose layout holds the head list, because that list's
		// width sets the cell width.
		View parent = activity.findViewById(R.id.list_stud_head);
		// On a 900 px list, 2 cells get 450 px each. With 5 cells the divisor stays 3, so each
		// cell is 300 px and the list scrolls.
		ZFViewUtils.setViewWidth(rootView, parent.getWidth()/Math.min(3,this.getCellCount()));

		TextView mName = rootView.findViewById(R.id.txt_name);
		ImageView mAvatar = rootView.findViewById(R.id.img_avatar);
		ImageButton mCheck = rootView.findViewById(R.id.btn_check);

		mName.setText(stud.getStud_name());
		HelperUI.setAvatarImage(mAvatar,stud.getStud_avatar_url());
		// INVISIBLE rather than GONE keeps the check's space, so cells do not shift when the
		// selection moves.
		mCheck.setVisibility(this.isSelect? View.VISIBLE:View.INVISIBLE);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// A cell without a listener ignores taps.
				if(clickListener!=null){
					clickListener.OnClick(getCellIndex());
				}
			}
		});
	}

	public interface OnItemClickListener {
		public void OnClick(int index);
	}
    public OnItemClickListener clickListener;


	@Override
	public int getCellLayoutID() {
		return R.layout.cell_tool_home_head;
	}
}
