/*
 * Supplies ViewPager pages from a list of cell models, one page per model, and uses each model's
 * title as the page title. instantiateItem inflates a page's layout, keeps the view in a
 * position-keyed SparseArray while the page is live, adds it to the container and binds it through
 * layoutSubviews. destroyItem removes the view from both the array and the container. The page
 * view itself is the key object, which is why isViewFromObject compares by identity.
 */
package com.nordemex.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

public class PagerAdapterGeneric<T extends AdapterCellModel> extends PagerAdapter {
    private Context mContext;
    private ArrayList<T> mSource;

    public Context getContext() {
        return mContext;
    }

    public ArrayList<T> getSource() {
        return mSource;
    }

    private SparseArray<View> mView = new SparseArray<>();

    public PagerAdapterGeneric(Context context) {
        mContext = context;
        mSource = new ArrayList<>();
    }

    public PagerAdapterGeneric(Context context, Collection<? extends T> collection) {
        this.mContext = context;
        this.mSource = new ArrayList<T>(collection);
    }

    @Override
    public int getCount() {
        return mSource.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mSource.get(position).getCellTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AdapterCellModel model = mSource.get(position);
        // A view stays cached only between instantiateItem and destroyItem for its position, so a
        // destroyed page is inflated anew when it returns.
        View view = mView.get(position);
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(model.getId(), container, false);
            mView.put(position, view);
        }
        container.addView(view);
        model.setCellIndex(position);
        model.setCellCount(getCount());
        model.layoutSubviews(getContext(), view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = mView.get(position);
        mView.remove(position);
        container.removeView(view);
    }
}
