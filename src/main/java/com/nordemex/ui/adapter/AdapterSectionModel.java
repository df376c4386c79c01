package com.nordemex.ui.adapter;

import android.content.Context;
import android.view.View;

import com.nordemex.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Section (group) model: holds its child cells and the layout of its head. Adapters assign
 * sectionIndex when they walk the sections.
 */
public class AdapterSectionModel extends AdapterModel {
    private List<AdapterCellModel> childs = new ArrayList<>();
    private int sectionIndex;
    /**
     * DefaultSectionDecoration always inflates the head, so a section without its own head shows
     * a plain band.
     */
    private int sectionHeadLayoutID = R.layout.layout_section_head;

    @Override
    public int getId() {
        // As with cells, the id is the layout resource: for a section, its head layout.
        return getSectionHeadLayoutID();
    }

    public List<AdapterCellModel> getChilds() {
        return childs;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public int getSectionHeadLayoutID() {
        return sectionHeadLayoutID;
    }

    /**
     * Sets the section head layout, the value getSectionHeadLayoutID returns.
     */
    public void setSectionHeadLayoutID(int sectionHeadLayoutID) {
        this.sectionHeadLayoutID = sectionHeadLayoutID;
    }

    /**
     * Override to bind data into the inflated head view; the default does nothing.
     */
    public void layoutSubviews(Context context, View view) {

    }
}
