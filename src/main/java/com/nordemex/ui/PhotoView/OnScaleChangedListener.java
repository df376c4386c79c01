package com.nordemex.ui.PhotoView;

/**
 * scaleFactor is relative to the current scale, not an absolute zoom level.
 */
public interface OnScaleChangedListener {

    /**
     * Callback for when the scale changes
     *
     * @param scaleFactor the factor by which the current scale is multiplied by
     * @param focusX focal point X position
     * @param focusY focal point Y position
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);

}
