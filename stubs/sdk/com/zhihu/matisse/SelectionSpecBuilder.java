// Stand-in for Matisse 0.4.3's SelectionSpecBuilder (com.zhihu.matisse.SelectionSpecBuilder), which no registry serves.
// forResult keeps the chosen settings in a static field (the ImageEngine is not Parcelable) and starts PickerActivity.
package com.zhihu.matisse;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionSpecBuilder {
    /** The settings of the picker that was started last; PickerActivity reads them. */
    static SelectionSpecBuilder current;

    private final Matisse matisse;
    final Set<MimeType> mimeTypes;
    boolean countable;
    int maxSelectable = 1;
    int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    float thumbnailScale = 0.5f;
    ImageEngine imageEngine;

    SelectionSpecBuilder(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionSpecBuilder countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public SelectionSpecBuilder maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionSpecBuilder restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public SelectionSpecBuilder thumbnailScale(float scale) {
        this.thumbnailScale = scale;
        return this;
    }

    public SelectionSpecBuilder imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public void forResult(int requestCode) {
        current = this;
        matisse.activity.startActivityForResult(new Intent(matisse.activity, PickerActivity.class), requestCode);
    }
}
