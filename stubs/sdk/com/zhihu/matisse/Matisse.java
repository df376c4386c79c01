// Stand-in for Matisse 0.4.3's entry point (com.zhihu.matisse.Matisse), which no registry serves.
// from(...).choose(...) starts a SelectionSpecBuilder; obtainResult reads the Uris PickerActivity returns.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Set;

public final class Matisse {
    final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionSpecBuilder choose(Set<MimeType> mimeTypes) {
        return new SelectionSpecBuilder(this, mimeTypes);
    }

    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra(PickerActivity.EXTRA_RESULT_SELECTION);
    }
}
