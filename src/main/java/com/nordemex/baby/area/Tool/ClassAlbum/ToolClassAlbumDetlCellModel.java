/*
 * Lays out one date's photos as a fixed-height grid inside a list row and tracks which photos are
 * selected. setFiles wraps each file in a GridCellModel held in source. layoutSubviews sizes the
 * grid from the file count, binds source to an adapter and builds a preview list. GridCellModel is
 * an inner class that reads the outer isEdit and previewBuilder, so a tap either toggles its
 * selection or opens the preview, and getSelectFiles reads the selections back.
 */
package com.nordemex.baby.area.Tool.ClassAlbum;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelAlbumFile;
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

public class ToolClassAlbumDetlCellModel extends AdapterCellModel {

    List<ApiModelAlbumFile> files;

    private List<GridCellModel> source;

    public List<ApiModelAlbumFile> getFiles() {
        return files;
    }

    public void setFiles(List<ApiModelAlbumFile> files) {
        this.files = files;
        // New wrappers are created on every call, so calling setFiles again drops any selections.
        source = Linq4j.asEnumerable(files).select(new Function1<ApiModelAlbumFile, GridCellModel>() {
            public GridCellModel apply(ApiModelAlbumFile file) {
                GridCellModel cell = new GridCellModel();
                cell.file = file;
                return cell;
            }
        }).toList();
    }

    public int numColumns = 4;
    private GridView gridView;
    private AdapterGeneric gridViewAdapter;

    private Context mContext;


    public  boolean isEdit;

    public class GridCellModel extends AdapterCellModel {
        ApiModelAlbumFile file;
        public boolean isSelect;

        @Override
        public void layoutSubviews(Context context, View view) {
            ImageView iv_image = view.findViewById(R.id.iv_image );
            ImageView btn_love = view.findViewById(R.id.btn_love );
            ImageView btn_select = view.findViewById(R.id.btn_select );

            HelperUI.setThumbsImage( iv_image, file.getFile_url());
            // The love icon shows only when getMybind_count is above zero.
            btn_love.setVisibility( file.getMybind_count() > 0 ? View.VISIBLE : View.INVISIBLE);
            // Outside edit mode the check icon is hidden even on selected cells, but isSelect
            // itself is kept.
            if( isEdit ) {
                btn_select.setVisibility(this.isSelect ? View.VISIBLE : View.INVISIBLE);
            } else {
                btn_select.setVisibility(View.INVISIBLE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView btn_select = v.findViewById(R.id.btn_select);
                    if( isEdit ) {
                        // The flag and the icon are updated directly, without notifying the
                        // adapter.
                        GridCellModel.this.isSelect = !GridCellModel.this.isSelect;
                        btn_select.setVisibility(GridCellModel.this.isSelect ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        // The preview list is built in the same order as source, so the cell's
                        // index points to the same photo.
                        previewBuilder.setCurrentIndex( getCellIndex() );
                        previewBuilder.startActivity();
                    }
                }
            });
        }

        @Override
        public int getCellLayoutID() {
            return R.layout.cell_album_image;
        }
    }

    public  ZFPreviewBuilder previewBuilder;

    @Override
    public void layoutSubviews( Context context, View view) {
        mContext = context;
        gridView = view.findViewById(R.id.grid_main);

        //先算出 View 高度,  图片宽

        HelperUI.measureView(mContext, view);
        gridView.setNumColumns(numColumns);
        // Rows round up. For example, 10 files in 4 columns give 3 rows, and a measured width of
        // 1080 px gives a grid height of 1080 * 3 / 4 = 810 px, which is three square rows of 270
        // px.
        int rows = (int) Math.ceil(files.size() * 1.0 / numColumns);

        ZFViewUtils.setViewHeight(gridView, gridView.getMeasuredWidth() * rows / numColumns );

        // A new adapter is created on every bind, but it wraps the same source list, so selections
        // survive rebinding.
        gridViewAdapter = new AdapterGeneric(context, this.source);
        gridView.setAdapter(gridViewAdapter);
        gridViewAdapter.notifyDataSetChanged();

        previewBuilder = new ZFPreviewBuilder(context);
        // Each preview entry pairs a preview URL with a full web URL for one file, and the entries
        // are rebuilt on every bind.
        previewBuilder.setSource(  Linq4j.asEnumerable(files).select(new Function1<ApiModelAlbumFile, ZFPreviewFile>() {
            public ZFPreviewFile apply( ApiModelAlbumFile file ) {
                String preview_url = GlobalConfig.getPreviewImageUrl(mContext, file.getFile_url());
                String load_url = GlobalConfig.getWebUrl(file.getFile_url());
                return new ZFPreviewFile(preview_url, load_url);
            }
        }).toList() );
    }


    /**
     * Returns the file numbers of the selected cells in grid order, or an empty list when nothing
     * is selected.
     */
    public List<String> getSelectFiles() {
        List<String> select = new ArrayList<>();
        for( GridCellModel cell: this.source ) {
            if( cell.isSelect ) {
                select.add(cell.file.getFile_no());
            }
        }
        return  select;
    }

    @Override
    public int getCellLayoutID() {
        return R.layout.cell_classalbum_detl;
    }
}
