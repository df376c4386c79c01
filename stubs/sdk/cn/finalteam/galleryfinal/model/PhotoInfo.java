// Stand-in for GalleryFinal 1.4.x's PhotoInfo (cn.finalteam.galleryfinal.model.PhotoInfo), which no registry serves:
// one picked image, by its file path.
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {
    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
