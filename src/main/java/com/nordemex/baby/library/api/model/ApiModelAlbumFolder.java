package com.nordemex.baby.library.api.model;

/**
 * One class album folder (Album/GetFolders); passed between screens as a Serializable extra.
 */
public class ApiModelAlbumFolder extends ApiModel {

    private String class_id;
    private String class_name;
    private int file_count;
    private String folder_cover_url;

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public int getFile_count() {
        return file_count;
    }

    public String getFolder_cover_url() {
        return folder_cover_url;
    }
}
