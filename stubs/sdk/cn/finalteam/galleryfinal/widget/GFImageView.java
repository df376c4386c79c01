// Stand-in for GalleryFinal 1.4.x's GFImageView (cn.finalteam.galleryfinal.widget.GFImageView), which no registry
// serves: the ImageView each picker thumbnail is drawn into.
package cn.finalteam.galleryfinal.widget;

import android.content.Context;
import android.widget.ImageView;

public class GFImageView extends ImageView {

    public GFImageView(Context context) {
        super(context);
    }
}
