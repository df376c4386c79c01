/*
 * Base activity that, once a layout is set, finds an included navigation bar with left, title and
 * right buttons and sends all three clicks to onClick. By default, only the left button acts, and
 * it finishes the activity.
 */
package com.nordemex.ui.Base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.nordemex.core.R;

// 应用基类activity
public class ZFBaseActivity extends AppCompatActivity implements View.OnClickListener {
    public Toolbar navbar;
    public Button navItemLeft;
    public Button navItemTitle;
    public Button navItemRight;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        View headerView = findViewById(R.id.include_navbar);
        // Layouts without the included navbar leave all four fields null, so subclasses must
        // null-check them before use.
        if (headerView != null) {
            navbar = headerView.findViewById(R.id.navbar);
            navItemLeft = headerView.findViewById(R.id.navitem_left);
            navItemTitle = headerView.findViewById(R.id.navitem_title);
            navItemRight = headerView.findViewById(R.id.navitem_right);
            navItemRight.setOnClickListener(this);
            navItemTitle.setOnClickListener(this);
            navItemLeft.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Title and right clicks also arrive here and do nothing unless a subclass overrides
        // onClick.
        if (view.getId() == R.id.navitem_left) {
            //默认设置返回事件
            finish();
        }
    }
}
