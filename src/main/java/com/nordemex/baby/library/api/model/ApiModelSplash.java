/*
 * Data holder for one splash entry: its number, an image reference and a video reference.
 */
package com.nordemex.baby.library.api.model;

public class ApiModelSplash extends ApiModel
{
    private String splash_no;

    public String getSplash_no() {
        return splash_no;
    }

    public void setSplash_no(String splash_no) {
        this.splash_no = splash_no;
    }

    /**
     * Image and video are separate optional strings; nothing here picks between them or requires
     * either one.
     */
    private String splash_img;

    public String getSplash_img() {
        return splash_img;
    }

    public void setSplash_img(String splash_img) {
        this.splash_img = splash_img;
    }

    private String splash_video;

    public String getSplash_video() {
        return splash_video;
    }

    public void setSplash_video(String splash_video) {
        this.splash_video = splash_video;
    }
}
