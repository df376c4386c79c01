/*
 * Describes one cell: the layout it inflates, a name and a title, and the section it belongs to.
 * Adapters overwrite section, cellIndex and cellCount each time they look the cell up, so these
 * fields reflect the latest lookup. Subclasses override layoutSubviews to bind data into the
 * inflated view.
 */
package com.nordemex.ui.adapter;

import android.content.Context;
import android.view.View;

public class AdapterCellModel extends AdapterModel {
    private int cellLayoutID;
    private String cellName;
    private int cellIndex;
    private int cellCount;
    private AdapterSectionModel section;
    private String cellTitle;

    /**
     * The layout resource ID doubles as the model ID, which the adapters inflate from and use as
     * the view type.
     */
    @Override
    public int getId() {
        return getCellLayoutID();
    }

    public AdapterSectionModel getSection() {
        return section;
    }

    public void setSection(AdapterSectionModel section) {
        this.section = section;
    }

    public int getCellLayoutID() {
        return cellLayoutID;
    }

    public void setCellLayoutID(int cellLayoutID) {
        this.cellLayoutID = cellLayoutID;
    }

    public String getCellName() {
        return cellName;
    }

    public void setCellName(String cellName) {
        this.cellName = cellName;
    }

    public int getCellIndex() {
        return cellIndex;
    }

    public void setCellIndex(int cellIndex) {
        this.cellIndex = cellIndex;
    }

    public int getCellCount() {
        return cellCount;
    }

    public void setCellCount(int cellCount) {
        this.cellCount = cellCount;
    }

    public String getCellTitle() {
        return cellTitle;
    }

    public void setCellTitle(String cellTitle) {
        this.cellTitle = cellTitle;
    }

    public void layoutSubviews(Context context, View view) {

    }

}
