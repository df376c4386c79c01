/*
 * Holds a preview object of any type together with an optional original-file string, which the
 * one-argument constructor leaves null.
 */
package com.nordemex.ui.Preview;

public class ZFPreviewFile {
    /**
     * This is typed as Object, so callers must cast it back to whatever type they stored.
     */
    private Object previewFile;
    private String originalFile;

    public Object getPreviewFile() {
        return previewFile;
    }

    public void setPreviewFile(Object previewFile) {
        this.previewFile = previewFile;
    }

    public String getOriginalFile() {
        return originalFile;
    }

    public void setOriginalFile(String originalFile) {
        this.originalFile = originalFile;
    }

    public ZFPreviewFile(Object previewFile) {
        this.previewFile = previewFile;
    }

    public ZFPreviewFile(Object previewFile, String originalFile) {
        this.previewFile = previewFile;
        this.originalFile = originalFile;
    }
}
