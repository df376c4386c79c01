// Stand-in for Matisse 0.4.3's picker screen, which no registry serves: a small working picker built in code.
// It lists the device's images and videos from MediaStore in a grid, draws the thumbnails through the given
// ImageEngine, lets the user tap up to maxSelectable of them and returns their content Uris on "完成".
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Lists the device's images and videos, newest first, in one three-column grid, and returns the
 * tapped content Uris when the done button is pressed. Matisse's own picker also has an album
 * chooser and a preview screen, which this stub leaves out.
 */
public class PickerActivity extends Activity {
    static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    private static final int COLUMNS = 3;

    private final ArrayList<Uri> uris = new ArrayList<>();
    private final ArrayList<String> mimes = new ArrayList<>();
    private final ArrayList<Uri> selected = new ArrayList<>();
    private SelectionSpecBuilder spec;
    private TextView countText;
    private BaseAdapter adapter;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spec = SelectionSpecBuilder.current;
        setRequestedOrientation(spec.orientation);
        if (spec.mimeTypes.contains(MimeType.IMAGE)) {
            load(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        if (spec.mimeTypes.contains(MimeType.VIDEO)) {
            load(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        }
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);
        countText = new TextView(this);
        countText.setPadding(30, 0, 0, 0);
        bar.addView(countText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // This stub returns only the Uris under this key. Matisse's own picker also puts
                // the file paths in a second extra, which this stub never sets.
                data.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        bar.addView(done);

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(uris.get(position));
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();
    }

    private void load(Uri table, String defaultMime) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE};
        Cursor cursor = getContentResolver().query(table, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            int idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int mimeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            while (cursor.moveToNext()) {
                uris.add(ContentUris.withAppendedId(table, cursor.getLong(idColumn)));
                String mime = mimeColumn < 0 ? null : cursor.getString(mimeColumn);
                mimes.add(mime == null ? defaultMime : mime);
            }
        } finally {
            cursor.close();
        }
    }

    private void toggle(Uri uri) {
        if (selected.contains(uri)) {
            selected.remove(uri);
        } else if (selected.size() >= spec.maxSelectable) {
            Toast.makeText(this, "最多只能选择" + spec.maxSelectable + "个文件", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(uri);
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        countText.setText("已选 " + selected.size() + "/" + spec.maxSelectable);
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public Object getItem(int position) {
            return uris.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(PickerActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                ImageView image = new ImageView(PickerActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(cellSize - 4, cellSize - 4, Gravity.CENTER));
                TextView badge = new TextView(PickerActivity.this);
                badge.setTextColor(Color.WHITE);
                badge.setBackgroundColor(0xFF358EFC);
                badge.setGravity(Gravity.CENTER);
                cell.addView(badge, new FrameLayout.LayoutParams(60, 60, Gravity.TOP | Gravity.END));
            }
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView badge = (TextView) cell.getChildAt(1);
            Uri uri = uris.get(position);
            int resize = (int) (cellSize * spec.thumbnailScale);
            ColorDrawable placeholder = new ColorDrawable(0xFFDDDDDD);
            if ("image/gif".equals(mimes.get(position)) && spec.imageEngine.supportAnimatedGif()) {
                spec.imageEngine.loadAnimatedGifThumbnail(PickerActivity.this, resize, placeholder, image, uri);
            } else {
                spec.imageEngine.loadThumbnail(PickerActivity.this, resize, placeholder, image, uri);
            }
            int index = selected.indexOf(uri);
            badge.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
            badge.setText(spec.countable ? String.valueOf(index + 1) : "✓");
            return cell;
        }
    }
}
