/*
 * Plain activity that only runs the default creation step, with no layout.
 */
package com.nordemex.baby.area.Tool;

import android.app.Activity;
import android.os.Bundle;

public class ToolEmptyActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
