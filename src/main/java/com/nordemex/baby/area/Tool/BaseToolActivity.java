/*
 * Pop-style activity base that reads a student id and a school id from the launching intent and
 * titles its screen from them. setContentView reads the stored student id, so it gives a
 * student-prefixed title only after onCreate has stored the extras.
 */
package com.nordemex.baby.area.Tool;

import android.os.Bundle;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.library.api.model.ApiModelStudMstr;
import com.nordemex.baby.library.ui.BasePopActivity;

public class BaseToolActivity extends BasePopActivity {


	public static final String IntentKey = "MENU";


	public String getStud_id() {
		return stud_id;
	}

	private String stud_id;

	public String getSchool_id() {
		return school_id;
	}

	private String school_id;


	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.stud_id = getIntent().getStringExtra("stud_id");
		this.school_id = getIntent().getStringExtra("school_id");
	}

	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// Only the Family platform prefixes the title with a student name; a cached student named
		// N on a tool named T gives "N T".
		if (GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.Family) {

			ApiModelStudMstr stud = ApiModelStudMstr.Cache.get(this.getStud_id());
			if (stud != null) {
				this.toolTitle.setText(stud.getStud_name() + " " + ToolHomeMenuItemModel.getName(this.getClass()));
			} else {
				this.toolTitle.setText(ToolHomeMenuItemModel.getName(this.getClass()));
			}
		} else {
			this.toolTitle.setText(ToolHomeMenuItemModel.getName(this.getClass()));
		}
	}
}
