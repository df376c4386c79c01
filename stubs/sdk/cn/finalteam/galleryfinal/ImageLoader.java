// Stand-in for GalleryFinal 1.4.x's ImageLoader interface (cn.finalteam.galleryfinal.ImageLoader), which no
// registry serves. The picker draws each thumbnail through it, passing the image's file path.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}
