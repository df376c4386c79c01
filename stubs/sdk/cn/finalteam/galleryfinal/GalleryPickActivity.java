// Stand-in for GalleryFinal 1.4.x's single-photo picker screen, which no registry serves: a small working picker
// built in code. It lists the device's images from MediaStore (rows with a file path) in a grid, draws the
// thumbnails through the configured ImageLoader, and answers GalleryFinal's callback: success with the tapped
// image, or failure when the user backs out.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.widget.GFImageView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the device's MediaStore images that have a file path, newest first, in a three-column grid
 * of square cells a third of the screen wide, each drawn through the configured ImageLoader. A tap
 * reports success with that one path through the callback and request code that openGallerySingle
 * stored, then finishes. Finishing without a tap reports failure from onDestroy. The screen reads
 * GalleryFinal's static fields, so init and openGallerySingle must run first.
 */
public class GalleryPickActivity extends Activity {
    private static final int COLUMNS = 3;

    private final ArrayList<String> paths = new ArrayList<>();
    private int cellSize;
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadImages();
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 30, 0, 30);
        title.setBackgroundColor(GalleryFinal.coreConfig.themeConfig.titleBarBgColor);

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new GridAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                answered = true;
                GalleryFinal.callback.onHanlderSuccess(GalleryFinal.requestCode,
                        new ArrayList<>(Collections.singletonList(new PhotoInfo(paths.get(position)))));
                finish();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void loadImages() {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            while (dataColumn >= 0 && cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                if (path != null) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!answered && isFinishing()) {
            GalleryFinal.callback.onHanlderFailure(GalleryFinal.requestCode, "取消选择");
        }
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GFImageView image = (GFImageView) convertView;
            if (image == null) {
                image = new GFImageView(GalleryPickActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            }
            GalleryFinal.coreConfig.imageLoader.displayImage(GalleryPickActivity.this, paths.get(position), image,
                    new ColorDrawable(0xFFDDDDDD), cellSize, cellSize);
            return image;
        }
    }
}
