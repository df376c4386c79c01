/*
 * Paints section headers over a RecyclerView whose adapter is a RecyclerAdapterGeneric with
 * sections. getItemOffsets leaves room above each section's first cell. onDrawOver walks the
 * visible children and draws one header per section, either as a bitmap of the header layout or as
 * a plain rectangle when the section has no header layout. Both methods read cells through the
 * adapter's getItem and fetch header views through getHead. A positive fixed height overrides the
 * header's measured height. With pinning on, the topmost header stays at the top edge until the
 * last cell of its section pushes it up.
 */
package com.nordemex.ui.RecyclerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.nordemex.core.cache.ZFMemoryCache;
import com.nordemex.ui.adapter.AdapterCellModel;
import com.nordemex.ui.adapter.AdapterSectionModel;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

public class DefaultSectionDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "DefaultSectionDecoration";
    private Context mContext;
    private int headHeight;
    private boolean sectionHeadPinToVisible;
    private ZFMemoryCache<String, View> viewCache = new ZFMemoryCache<>();

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        RecyclerAdapterGeneric adapter = (RecyclerAdapterGeneric) parent.getAdapter();
        AdapterCellModel model = adapter.getItem(position);
        // getItem has just stamped cellIndex on the cell, so 0 marks the first cell of its
        // section, and only that cell gets top space for the header.
        if (model.getCellIndex() == 0) {
            View head = getHead(model.getSection());
            outRect.top = getHeadHeight() > 0 ? getHeadHeight() : head.getMeasuredHeight();
        } else {
            outRect.top = 0;
        }
    }

    /**
     * This is a default Paint, so sections without a header layout are filled with its default
     * opaque black.
     */
    private Paint paint;

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int count = state.getItemCount();
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        AdapterSectionModel headModel = null;
        RecyclerAdapterGeneric adapter = (RecyclerAdapterGeneric) parent.getAdapter();
        for (int layoutPos = 0; layoutPos < childCount; layoutPos++) {
            View child = parent.getChildAt(layoutPos);
            int adapterPos = parent.getChildAdapterPosition(child);
            AdapterCellModel cellModel = adapter.getItem(adapterPos);
            AdapterSectionModel sectionModel = cellModel.getSection();
            // Children arrive in layout order and share one section object within a section, so
            // only the first visible child of each section draws a header.
            if (headModel == sectionModel)
                continue;
            headModel = sectionModel;
            View head = getHead(headModel);
            int headHight = getHeadHeight() > 0 ? getHeadHeight() : head.getMeasuredHeight();
            // When there is no fixed height and the header measures 0, nothing is drawn for that
            // section.
            if (headHight <= 0)
                continue;

            int bottom;
            if (sectionHeadPinToVisible) {
                bottom = child.getBottom();
                // This keeps the header's bottom at least headHight below the top, so a section
                // whose first visible cell has partly scrolled off still shows its full header.
                int topMax = Math.max(headHight, child.getTop());
                // the last cell of a section pushes its pinned head up as it scrolls away
                if (adapterPos + 1 < count) {
                    AdapterCellModel nextCellModel = adapter.getItem(adapterPos + 1);
                    AdapterSectionModel nextHeadModel = nextCellModel.getSection();
                    // For example, with headHight 100, a child spanning -40 to 60 and a next item
                    // in another section, topMax starts at 100, drops to 60, and the header spans
                    // -40 to 60.
                    if (nextHeadModel != headModel && bottom < topMax) {
                        topMax = bottom;
                    }
                }
                bottom = topMax;
            } else {
                bottom = child.getTop();
            }
            Rect rect = new Rect(left, bottom - headHight, right, bottom);

            head.setTop(rect.top);
            if (headModel.getSectionHeadLayoutID() > 0) {
                // A fresh bitmap is built every frame at the rect's size; at 1080 x 100 px that is
                // 432,000 bytes, at 4 bytes per pixel.
                Bitmap bitmap = loadBitmapFromView(head, headHight, rect.width());
                if (bitmap != null) {
                    c.drawBitmap(bitmap, null, rect, paint);
                }
            } else {
                c.drawRect(rect, paint);
            }

        }
    }

    public int getHeadHeight() {
        return headHeight;
    }

    public void setHeadHeight(int headHeight) {
        this.headHeight = headHeight;
    }

    public boolean isSectionHeadPinToVisible() {
        return sectionHeadPinToVisible;
    }

    public void setSectionHeadPinToVisible(boolean sectionHeadPinToVisible) {
        this.sectionHeadPinToVisible = sectionHeadPinToVisible;
    }

    public DefaultSectionDecoration(Context context) {
        super();
        mContext = context;
        paint = new Paint();
    }

    private View getHead(AdapterSectionModel headModel) {
        // The key is the section index that RecyclerAdapterGeneric.getItem assigns, so a section's
        // header is looked up only after getItem has reached it, and sections with the same index
        // share one view.
        View head = viewCache.get(headModel.getSectionIndex() + "");
        if (head == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            head = headModel.getSectionHeadLayoutID() > 0 ? inflater.inflate(headModel.getSectionHeadLayoutID(), null) : new View(mContext);
            viewCache.put(headModel.getSectionIndex() + "", head);
        }
        // Binding runs on every lookup, cached or not, so the header shows the section's current
        // data.
        headModel.layoutSubviews(mContext,head);
        return head;
    }

    private Bitmap loadBitmapFromView(View v, int height, int width) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, width, height);
        v.draw(c);
        return b;
    }

    public class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }
    }


}
