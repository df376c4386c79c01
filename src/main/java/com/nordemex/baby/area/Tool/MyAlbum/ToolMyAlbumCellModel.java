/*
 * Draws one day's photos as a fixed-height grid inside a sectioned list row, and tracks which
 * photos are selected. setFiles wraps each file in an inner GridCellModel, which holds the
 * selection flag. The inner cells read the outer isEdit and previewBuilder, so the selection mark,
 * a tap toggling selection, and a tap opening the preview all depend on the outer model's state.
 * getSelectFiles reads the flags back as file numbers.
 */
package com.nordemex.baby.area.Tool.MyAlbum;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelAlbumBind;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFViewUtils;
import com.nordemex.ui.Preview.ZFPreviewFile;
import com.nordemex.ui.ZFPreviewBuilder;
import com.nordemex.ui.adapter.AdapterCellModel;
import com.nordemex.ui.adapter.AdapterGeneric;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class ToolMyAlbumCellModel extends AdapterCellModel {

    @Override
    public int getCellLayoutID() {
        return R.layout.cell_myalbum_home;
    }

    List<ApiModelAlbumBind> files;

    public List<ApiModelAlbumBind> getFiles() {
        return files;
    }

    public void setFiles(List<ApiModelAlbumBind> files) {
        this.files = files;
        // Calling setFiles again replaces every wrapper, so all selections for this cell are lost.
        source = Linq4j.asEnumerable(files).select(new Function1<ApiModelAlbumBind, GridCellModel>() {
            @Override
            public GridCellModel apply(ApiModelAlbumBind apiModelAlbumBind) {
                ToolMyAlbumCellModel.GridCellModel model = new ToolMyAlbumCellModel.GridCellModel();
                model.file = apiModelAlbumBind;
                return model;
            }
        }).toList();
    }

    private List<GridCellModel> source;
    private Context mContext;
    public int numColumns = 4;
    public ZFPreviewBuilder previewBuilder;

    @Override
    public void layoutSubviews(Context context, View cellView) {
        mContext = context;
        GridView gridView = cellView.findViewById(R.id.grid_main);

        // The cell is measured here so that the grid's measured width used below is known before
        // the height is set.
        HelperUI.measureView(context, cellView);

        gridView.setNumColumns(numColumns);
        // Row count is the file count divided by the column count, rounded up, and each row is as
        // tall as one column is wide, so the thumbnails come out square. For example, 6 files at 4
        // columns give 2 rows, and a 400 px width gives 400 × 2 / 4 = 200 px. An empty list gives
        // a height of 0.
        int line = (int) Math.ceil(files.size() * 1.0 / numColumns);
        int gridHeight = gridView.getMeasuredWidth() * line / numColumns;
        ZFViewUtils.setViewHeight(gridView, gridHeight);

        // The grid adapter shares the same GridCellModel instances, so selection flags set by taps
        // are the ones getSelectFiles reads.
        AdapterGeneric adapter = new AdapterGeneric(context, source);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        // The preview list is built from files in the same order as source, so a grid cell's index
        // matches its preview index.
        previewBuilder = new ZFPreviewBuilder(context);
        previewBuilder.setSource(Linq4j.asEnumerable(files).select(new Function1<ApiModelAlbumBind, ZFPreviewFile>() {
            @Override
            public ZFPreviewFile apply(ApiModelAlbumBind f0) {
                String previewUrl = GlobalConfig.getPreviewImageUrl(mContext, f0.getFile_url());
                String sourceUrl = GlobalConfig.getWebUrl(f0.getFile_url());
                return new ZFPreviewFile(previewUrl, sourceUrl);
            }
        }).toList());
    }


    /**
     * Returns file numbers, not URLs, for the wrappers whose isSelect is set, in grid order. The
     * result is empty when nothing is selected.
     */
    public List<String> getSelectFiles() {
        List<String> fs = new ArrayList<String>();
        for (GridCellModel m : source) {
            if (m.isSelect) {
                fs.add(m.file.getFile_no());
            }
        }
        return fs;
    }

    public boolean isEdit;

    /**
     * This is an inner class rather than a nested one because it reads the enclosing cell's isEdit
     * and previewBuilder.
     */
    public class GridCellModel extends AdapterCellModel {
        public boolean isSelect;
        ApiModelAlbumBind file;

        @Override
        public int getCellLayoutID() {
            return R.layout.cell_album_image;
        }

        @Override
        public void layoutSubviews(Context context, View cellView) {
            ImageView imageView = cellView.findViewById(R.id.iv_image);
            ImageView loveView = cellView.findViewById(R.id.btn_love);
            ImageView selectView = cellView.findViewById(R.id.btn_select);
            HelperUI.setThumbsImage(imageView, file.getFile_url());

            loveView.setVisibility(View.INVISIBLE);
            // Outside edit mode the mark stays hidden even when isSelect is still true from an
            // earlier edit session.
            if (isEdit) {
                selectView.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
            } else {
                selectView.setVisibility(View.INVISIBLE);
            }

            cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap flips the flag and updates the mark on this view directly, without
                    // asking the adapter to redraw.
                    ImageView selectView = view.findViewById(R.id.btn_select);
                    if (isEdit) {
                        isSelect = !isSelect;
                        selectView.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        // Outside edit mode a tap opens the preview at this cell's position. This
                        // uses the previewBuilder made by the most recent layoutSubviews of the
                        // enclosing cell.
                        previewBuilder.setCurrentIndex(getCellIndex());
                        previewBuilder.startActivity();
                    }
                }
            });
        }
    }
}
