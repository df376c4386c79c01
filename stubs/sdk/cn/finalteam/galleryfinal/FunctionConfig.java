// Stand-in for GalleryFinal 1.4.x's FunctionConfig (cn.finalteam.galleryfinal.FunctionConfig), which no registry serves.
// The picker stand-in has no editor, cropper, rotation or camera, so the switches the app sets are accepted and
// have no effect.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    private FunctionConfig() {
    }

    public static class Builder {
        public Builder setEnableEdit(boolean enableEdit) {
            return this;
        }

        public Builder setEnableCrop(boolean enableCrop) {
            return this;
        }

        public Builder setEnableRotate(boolean enableRotate) {
            return this;
        }

        public Builder setEnableCamera(boolean enableCamera) {
            return this;
        }

        public Builder setCropSquare(boolean cropSquare) {
            return this;
        }

        public Builder setForceCrop(boolean forceCrop) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}
