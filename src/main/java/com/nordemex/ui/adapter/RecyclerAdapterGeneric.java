/*
 * RecyclerView counterpart of the list adapter. It maps flat positions to cells in a flat list or
 * across sections, and it uses each cell's layout ID as its view type. onCreateViewHolder inflates
 * that layout, and onBindViewHolder binds it through layoutSubviews. getItem also numbers the
 * sections it passes, and DefaultSectionDecoration relies on that number to cache headers.
 */
package com.nordemex.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

public class RecyclerAdapterGeneric<T extends AdapterModel> extends RecyclerView.Adapter {
    private Context mContext;
    private ArrayList<T> mSource;
    /**
     * This must match the source: true means every entry is cast to AdapterSectionModel, and false
     * means every entry is cast to AdapterCellModel.
     */
    private boolean hasSection;//是否有多选段

    public Context getContext() {
        return mContext;
    }

    public boolean isHasSection() {
        return hasSection;
    }

    public void setHasSection(boolean hasSection) {
        this.hasSection = hasSection;
    }

    public ArrayList<T> getSource() {
        return mSource;
    }

    public RecyclerAdapterGeneric(Context context) {
        this.mContext = context;
        this.mSource = new ArrayList<>();
    }

    public RecyclerAdapterGeneric(Context context, Collection<? extends T> collection) {
        this.mContext = context;
        this.mSource = new ArrayList<>(collection);
    }

    public class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }
    }

    public AdapterCellModel getItem(int position) {
        if (hasSection) {
            int count = 0;
            for (int sec = 0; sec < mSource.size(); sec++) {
                AdapterSectionModel model = (AdapterSectionModel) mSource.get(sec);
                // Only the sections walked up to the match get their index set here; later
                // sections keep whatever index they held before.
                model.setSectionIndex(sec);
                int secCount = model.getChilds().size();
                if (position >= count && position < count + secCount) {
                    AdapterCellModel cell = model.getChilds().get(position - count);
                    cell.setSection(model);
                    cell.setCellIndex(position - count);
                    cell.setCellCount(secCount);
                    return cell;
                } else count += secCount;
            }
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
        // IDs based on hashCode only take effect when stable IDs are enabled on the adapter.
        return getItem(position).hashCode();
    }

    /**
     * Using the layout resource as the view type lets onCreateViewHolder inflate straight from
     * viewType, and cells that share a layout share recycled holders.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(getContext()).inflate(viewType, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdapterCellModel model = getItem(position);
        // getItem runs again here and re-stamps the cell's index, count and section before
        // layoutSubviews reads them.
        model.layoutSubviews(getContext(), holder.itemView);
    }

    @Override
    public int getItemCount() {
        if (hasSection) {
            int count = 0;
            for (T o : mSource) {
                AdapterSectionModel model = (AdapterSectionModel) o;
                int secCount = model.getChilds().size();
                count += secCount;
            }
            return count;
        } else {
            return mSource.size();
        }
    }


}
