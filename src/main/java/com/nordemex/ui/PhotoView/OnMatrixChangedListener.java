package com.nordemex.ui.PhotoView;

import android.graphics.RectF;

/**
 * Public listener; the RectF describes the Drawable's bounds, not the View's.
 */
public interface OnMatrixChangedListener {

    /**
     * Callback for when the Matrix displaying the Drawable has changed. This could be because
     * the View's bounds have changed, or the user has zoomed.
     *
     * @param rect - Rectangle displaying the Drawable's new bounds.
     */
    void onMatrixChanged(RectF rect);
}
