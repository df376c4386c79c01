package com.nordemex.ui.PhotoView;

import android.widget.ImageView;

/**
 * Coordinates are relative to the image, not the view; OnViewTapListener reports view-relative
 * taps instead.
 */
public interface OnPhotoTapListener {

    /**
     * A callback to receive where the user taps on a photo. You will only receive a callback if
     * the user taps on the actual photo, tapping on 'whitespace' will be ignored.
     * @param view - ImageView the user tapped.
     * @param x - where the user tapped from the left of the Image.
     * @param y - where the user tapped from the top of the Image.
     */
    void onPhotoTap(ImageView view, float x, float y);

}
