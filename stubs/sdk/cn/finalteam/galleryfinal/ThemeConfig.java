// Stand-in for GalleryFinal 1.4.x's ThemeConfig (cn.finalteam.galleryfinal.ThemeConfig), which no registry serves:
// the title bar colour of the picker.
package cn.finalteam.galleryfinal;

import android.graphics.Color;

public class ThemeConfig {
    final int titleBarBgColor;

    private ThemeConfig(Builder builder) {
        titleBarBgColor = builder.titleBarBgColor;
    }

    public static class Builder {
        private int titleBarBgColor = Color.DKGRAY;

        public Builder setTitleBarBgColor(int color) {
            this.titleBarBgColor = color;
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
