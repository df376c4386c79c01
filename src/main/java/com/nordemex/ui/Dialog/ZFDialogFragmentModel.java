package com.nordemex.ui.Dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Content of a ZFDialogFragment: the layout to inflate and the binding of its views.
 */
public abstract class ZFDialogFragmentModel {

    public abstract int getLayoutID();

    /**
     * Called once the layout is inflated, with the dialog that shows it.
     */
    public abstract void layoutSubviews(Dialog dialog, View rootView);

    /**
     * Override to open the soft keyboard when the dialog shows.
     */
    public boolean isAutoShowKeyboard() {
        return false;
    }
}
