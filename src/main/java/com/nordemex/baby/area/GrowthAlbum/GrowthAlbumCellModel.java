/*
 * Holds one album entry as three independent strings behind plain getters and setters; nothing is
 * validated or defaulted, so each field stays null until its setter runs and can be changed at any
 * time afterwards.
 */
package com.nordemex.baby.area.GrowthAlbum;

/**
 * One growth-album entry: the mini-program id to open, its name and description.
 */
public class GrowthAlbumCellModel {

    private String item_id;
    private String item_name;
    private String item_desc;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_desc() {
        return item_desc;
    }

    public void setItem_desc(String item_desc) {
        this.item_desc = item_desc;
    }
}
