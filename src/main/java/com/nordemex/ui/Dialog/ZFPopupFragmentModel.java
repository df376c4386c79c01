package com.nordemex.ui.Dialog;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Content of a popup window: the layout to inflate and the binding of its views.
 */
public abstract class ZFPopupFragmentModel {

    public abstract int getLayoutID();

    public abstract void layoutSubviews(PopupWindow popup, View rootView);
}
