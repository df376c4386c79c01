package com.nordemex.ui.PhotoView;

import android.view.View;

/**
 * Coordinates are relative to the tapped View, unlike OnPhotoTapListener's image-relative ones.
 */
public interface OnViewTapListener {

    /**
     * A callback to receive where the user taps on a View.
     *
     * @param view - View the user tapped.
     * @param x    - where the user tapped from the left of the View.
     * @param y    - where the user tapped from the top of the View.
     */
    void onViewTap(View view, float x, float y);

}
