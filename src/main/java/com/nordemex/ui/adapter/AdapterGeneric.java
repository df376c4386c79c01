/*
 * Backs a list view with models, either flat, where each source entry is a cell, or sectioned,
 * where each entry is an AdapterSectionModel whose child cells are laid end to end. getCount and
 * getItem walk the sections in order to turn a flat position into a section and an offset. getView
 * inflates the cell's layout and binds it through layoutSubviews.
 */
package com.nordemex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordemex.core.utils.ZFViewUtils;

import java.util.ArrayList;
import java.util.Collection;

public class AdapterGeneric<T extends AdapterModel> extends BaseAdapter {
    private Context mContext;
    private ArrayList<T> mSource;
    private int itemWidth;
    private int itemHeight;
    /**
     * When this is true every source entry is cast to AdapterSectionModel, and when it is false
     * every entry is cast to AdapterCellModel, so a mismatch throws ClassCastException.
     */
    private boolean hasSection;//是否有多个选段

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public boolean isHasSection() {
        return hasSection;
    }

    public void setHasSection(boolean hasSection) {
        this.hasSection = hasSection;
    }

    public Context getContext() {
        return mContext;
    }

    public ArrayList<T> getSource() {
        return mSource;
    }

    public AdapterGeneric(Context c) {
        this.mContext = c;
        mSource = new ArrayList<>();
    }

    public AdapterGeneric(Context c, Collection<? extends T> c1) {
        this.mContext = c;
        mSource = new ArrayList<>(c1);
    }

    @Override
    public int getCount() {
        // Sums the child counts of all sections; sections of 2, 0 and 3 cells give 5.
        if (hasSection) {
            int count = 0;
            for (T o : mSource) {
                AdapterSectionModel model = (AdapterSectionModel) o;
                int secCount = model.getChilds().size();
                count += secCount;
            }
            return count;
        } else return mSource.size();
    }

    @Override
    public AdapterCellModel getItem(int position) {
        if (hasSection) {
            int count = 0;
            for (T o : mSource) {
                AdapterSectionModel model = (AdapterSectionModel) o;
                int secCount = model.getChilds().size();
                // With sections of 2 and 3 cells, position 3 misses the first range [0,2), count
                // becomes 2, and it lands in the second section at offset 1.
                if (position >= count && position < count + secCount) {
                    AdapterCellModel cell = model.getChilds().get(position - count);
                    cell.setSection(model);
                    cell.setCellIndex(position - count);
                    cell.setCellCount(secCount);
                    return cell;
                } else count += secCount;
            }
            // A position at or past the total cell count passes every section and yields null.
            return null;
        } else {
            AdapterCellModel cell = (AdapterCellModel) mSource.get(position);
            cell.setCellIndex(position);
            cell.setCellCount(mSource.size());
            return cell;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row ID is the model's hashCode, so IDs depend on how the model class implements it.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterCellModel model = getItem(position);
        // Width and height overrides apply only when inflating; recycled views keep the size set
        // then. The tag holds the layout a view was inflated from, so a view of another layout is
        // not reused.
        if (convertView == null || !Integer.valueOf(model.getId()).equals(convertView.getTag())) {
            convertView = LayoutInflater.from(getContext()).inflate(model.getId(), parent, false);
            convertView.setTag(model.getId());
            if (itemWidth > 0) {
                ZFViewUtils.setViewWidth(convertView, itemWidth);
            }
            if (itemHeight > 0) {
                ZFViewUtils.setViewHeight(convertView, itemHeight);
            }
        }
        // Binding runs for fresh and recycled views alike, so a field that layoutSubviews leaves
        // unset keeps the previous cell's value.
        model.layoutSubviews(getContext(), convertView);
        return convertView;
    }
}
