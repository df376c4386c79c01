package com.nordemex.ui.PhotoView;

import android.view.MotionEvent;

/**
 * Return true only when this listener handled the fling; false reports that the event was not
 * consumed.
 */
public interface OnSingleFlingListener {

    /**
     * A callback to receive a notification when a single fling event has occurred.
     *
     * @param e1
     *            The first down motion event that started the fling.
     * @param e2
     *            The move motion event that triggered the current onFling.
     * @param velocityX
     *            The velocity of this fling measured in pixels per second
     *            along the x axis.
     * @param velocityY
     *            The velocity of this fling measured in pixels per second
     *            along the y axis.
     *            @return <code>true</code> if a fling was handled, <code>false</code> otherwise.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

}
