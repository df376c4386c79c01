package com.nordemex.ui.PhotoView;

import android.widget.ImageView;

/**
 * Counterpart to OnPhotoTapListener, which ignores taps on the whitespace around the photo.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive a notification when the user taps outside the displayed photo.
     * @param imageView - ImageView the user has tapped.
     */
    void onOutsidePhotoTap(ImageView imageView);

}
