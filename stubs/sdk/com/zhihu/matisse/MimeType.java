// Stand-in for Matisse 0.4.3's MimeType (com.zhihu.matisse.MimeType), which no registry serves.
// Two kinds only, the ones the picker lists: the device's images and its videos.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    IMAGE,
    VIDEO;

    public static Set<MimeType> allOf() {
        return EnumSet.allOf(MimeType.class);
    }
}
