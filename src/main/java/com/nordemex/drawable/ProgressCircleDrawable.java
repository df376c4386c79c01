package com.nordemex.drawable;

import com.nordemex.baby.library.core.TimeBarDrawable;

/**
 * Circular progress placeholder: setValue(0..100) redraws the filled sector of TimeBarDrawable.
 */
public class ProgressCircleDrawable extends TimeBarDrawable {
}
