/*
 * Fills the inflated menu layout with rows built at runtime: a grey title if one is set, one row
 * per item, then a cancel row. Each clickable row closes the dialog and passes its index to the
 * listener. ZFDialogFragment calls getLayoutID to inflate the layout, then layoutSubviews with the
 * new dialog.
 */
package com.nordemex.ui.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.core.R;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.core.utils.ZFScreenUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Menu dialog: an optional title, one row per item and a cancel row. A tap closes the dialog and
 * reports the item index, or -1 for the cancel row.
 */
public class ZFDialogBeanMenu extends ZFDialogFragmentModel {

    public interface OnClickListener {
        /**
         * @param which item index, below 0 when cancelled
         */
        void onClick(Dialog dialog, int which);
    }

    private List<CharSequence> items;
    private OnClickListener listener;
    private String title;

    public ZFDialogBeanMenu(Collection<? extends CharSequence> items, OnClickListener listener) {
        // The items are copied, so later changes to the caller's collection do not change the
        // rows.
        this.items = new ArrayList<>(items);
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getLayoutID() {
        return R.layout.layout_dialog_menu;
    }

    @Override
    public void layoutSubviews(Dialog dialog, View rootView) {
        // The root of layout_dialog_menu must be a LinearLayout, or this cast throws.
        LinearLayout menu = (LinearLayout) rootView;
        // Whatever the layout file placed in the root is removed, so only the generated rows
        // remain.
        menu.removeAllViews();
        // isNullOrEmpty trims, so a whitespace-only title adds no row.
        if (!ZFObjectUtils.isNullOrEmpty(title)) {
            // A null dialog leaves the title row unclickable, so the 0 passed as which is never
            // reported.
            addRow(menu, title, 0xFF999999, 0, null, 0);
        }
        for (int i = 0; i < items.size(); i++) {
            addRow(menu, items.get(i), 0xFF333333, 0, dialog, i);
        }
        // The cancel row sits 8 dp below the items and reports -1.
        addRow(menu, "取消", 0xFF333333, ZFScreenUtils.convertDpToPx(menu.getContext(), 8), dialog, -1);
    }

    /**
     * A row without dialog is a plain label.
     */
    private void addRow(LinearLayout menu, CharSequence text, int color, int topMargin, final Dialog dialog, final int which) {
        Context context = menu.getContext();
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(0xFFFFFFFF);
        int padding = ZFScreenUtils.convertDpToPx(context, 14);
        row.setPadding(padding, padding, padding, padding);
        if (dialog != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener runs after
                    // the menu is already closing.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rows sit 1px apart so the grey menu background shows as a divider.
        params.topMargin = menu.getChildCount() == 0 ? 0 : Math.max(1, topMargin);
        menu.addView(row, params);
    }
}
