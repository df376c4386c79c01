/*
 * Shows a list of images in a full-screen pager with a page counter, progress display for web
 * images and a long-press save to the gallery. The builder collects the source list and start
 * index. startActivity() then stores the builder in a static field, which SimpleActivity reads in
 * onCreate, so configuration must finish before that call. Each entry becomes a PageCellModel
 * around a ZFPreviewFile. Web URLs load through Glide with a progress placeholder fed by
 * ZFGlideInterceptor, and saving registers a listener keyed by the original file.
 */
package com.nordemex.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.nordemex.core.R;
import com.nordemex.core.utils.ZFAppUtils;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFFileUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.core.utils.ZFPermissionUtils;
import com.nordemex.drawable.ProgressCircleDrawable;
import com.nordemex.plugin.glide.ZFGlideInterceptor;
import com.nordemex.plugin.glide.ZFGlideListener;
import com.nordemex.plugin.glide.ZFGlideUtils;
import com.nordemex.ui.Base.ZFBaseActivity;
import com.nordemex.ui.Dialog.ZFDialogBeanMenu;
import com.nordemex.ui.Preview.ZFPreviewFile;
import com.nordemex.ui.adapter.AdapterCellModel;
import com.nordemex.ui.adapter.PagerAdapterGeneric;
import com.nordemex.ui.hud.ZFProgressHUD;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments：ZFPreviewBuilder - 图片预览
 */

public class ZFPreviewBuilder {

    private Context mContext;
    /**
     * 数据源[String || Uri || Drawable || ZFPreviewFile]
     */
    private List source;
    /**
     * Zero-based page shown first. startActivity() resets it to 0 only when it is at or past the
     * list size.
     */
    private int currentIndex;

    public ZFPreviewBuilder(Context context) {
        this.mContext = context;
    }

    /**
     * 获取当前资源位置
     *
     * @return 当前位置
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 预览默认选中图片
     *
     * @param index 选中位置
     * @return this
     */
    public ZFPreviewBuilder setCurrentIndex(int index) {
        this.currentIndex = index;
        return this;
    }

    /**
     * 数据源
     *
     * @return List
     */
    public List getSource() {
        return source;
    }

    /**
     * 设置数据源
     *
     * @param source List
     * @return this
     */
    public ZFPreviewBuilder setSource(List source) {
        this.source = source;
        return this;
    }

    public void startActivity() {
        // A null or empty list returns without storing the builder or opening anything.
        if (source == null || source.size() == 0) {
            return;
        }

        // With 3 items, an index of 5 becomes 0, while an index of 2 is kept.
        if (currentIndex >= source.size()) {
            currentIndex = 0;
        }
        // No extras go into the Intent; the activity reaches the data only through this static
        // field, and a later startActivity() from any builder replaces it.
        shareInstance = this;
        Intent intent = new Intent(mContext, SimpleActivity.class);
        mContext.startActivity(intent);
    }


    /**
     * Holds the builder launched last; SimpleActivity and its page models read source and
     * currentIndex from here.
     */
    private static ZFPreviewBuilder shareInstance;

    public static class SimpleActivity extends ZFBaseActivity {

        ViewPager pagerMain;
        PagerAdapterGeneric<PageCellModel> pagerMainAdapter;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated in a new process the static source is gone, so there is nothing to show.
            if (shareInstance == null) {
                finish();
                return;
            }
            setContentView(R.layout.activity_photoview_simple);
            // The counter is one-based: index 0 of 4 items shows 1/4.
            this.navItemLeft.setText(String.format("%d/%d", shareInstance.currentIndex + 1, shareInstance.source.size()));
            this.init();
        }

        private void init() {
            this.pagerMain = this.findViewById(R.id.pager_main);

            // Only page selection is handled, to keep the counter in step with the visible page.
            this.pagerMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    SimpleActivity.this.navItemLeft.setText(String.format("%d/%d", position + 1, shareInstance.source.size()));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            List<PageCellModel> listCellModel = new ArrayList<>();

            // Entries that are already ZFPreviewFile are used as they are; any other object is
            // wrapped, so the list may mix types.
            for (int i = 0; i < shareInstance.source.size(); i++) {
                Object objImage = shareInstance.source.get(i);
                PageCellModel image = new PageCellModel();
                if (objImage instanceof ZFPreviewFile) {
                    image.file = (ZFPreviewFile) shareInstance.source.get(i);
                } else {
                    image.file = new ZFPreviewFile(objImage);
                }
                listCellModel.add(image);
            }
            this.pagerMainAdapter = new PagerAdapterGeneric<>(this, listCellModel);
            this.pagerMain.setAdapter(this.pagerMainAdapter);
            this.pagerMainAdapter.notifyDataSetChanged();
            // Called after the adapter is set, so the pager already has pages to select from.
            this.pagerMain.setCurrentItem(shareInstance.currentIndex);
        }

        /**
         * One pager page: it holds the file it shows, the photo view found in its layout, and a
         * progress drawable used as a placeholder while a web image loads.
         */
        public class PageCellModel extends AdapterCellModel {

            private ZFPhotoView photoView;

            /**
             * Each page gets its own drawable, so loads on different pages update separate
             * placeholders.
             */
            private ProgressCircleDrawable pcd = new ProgressCircleDrawable();

            private ZFPreviewFile file;

            @Override
            public int getCellLayoutID() {
                return R.layout.item_photoview_image;
            }

            @Override
            public void layoutSubviews(Context context, View view) {
                this.photoView = view.findViewById(R.id.pv_image);

                // Drawables are shown directly, and String or Uri values go through Glide, taking
                // the progress path when ZFFileUtils.isHttpPrefix accepts them. A value of any
                // other type leaves the view without an image.
                if (this.file.getPreviewFile() instanceof Drawable) {
                    this.photoView.setImageDrawable((Drawable) this.file.getPreviewFile());
                } else if (this.file.getPreviewFile() instanceof String || this.file.getPreviewFile() instanceof Uri) {
                    String url = this.file.getPreviewFile().toString();
                    if (ZFFileUtils.isHttpPrefix(url)) {
                        AddProgress(context, url);
                    } else {
                        Glide.with(context).load(url).into(photoView);
                    }
                }
                this.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The long press is consumed only when there is an original file to save;
                        // returning false lets other handling proceed.
                        if (ZFObjectUtils.isNullOrEmpty(file.getOriginalFile())) {
                            return false;
                        }
                        SaveFile();
                        return true;
                    }
                });
            }

            public void SaveFile() {
                List<String> listMenu = new ArrayList<>();
                // The menu has a single entry, so onClick acts only on index 0.
                listMenu.add("保存图片");
                ZFDialogUtils.createDialogMenu(listMenu, new ZFDialogBeanMenu.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        switch (which) {
                            case 0:
                                //申请权限
                                new ZFPermissionUtils(SimpleActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .callback(new ZFPermissionUtils.PermissionCallback() {
                                            @Override
                                            public void onGranted(List<String> granted) {
                                                final ZFProgressHUD hud = ZFProgressHUD.create(SimpleActivity.this).setStyle(ZFProgressHUD.Style.ANNULAR_DETERMINATE)
                                                        .setLabel("保存中...").setMaxProgress(100).show();
                                                // Registered before saveToGallery starts, keyed by
                                                // the original file string, which ZFGlideInterceptor
                                                // compares with the request URL. The new Handler
                                                // posts progress to this callback's thread.
                                                ZFGlideInterceptor.addListener(new Handler(), file.getOriginalFile(), new ZFGlideListener() {
                                                    @Override
                                                    public void onProgress(long totalBytesRead, long fullLength) {
                                                        // Adding 1 to the length avoids dividing by zero.
                                                        // For 500 of 500 bytes, 50000/501 is about 99.8,
                                                        // which the cast turns into 99.
                                                        float percent = (float) totalBytesRead * 100 / (fullLength + 1);
                                                        hud.setProgress((int) percent);
                                                        // The response body sets the total to the full
                                                        // length at end of stream, so the listener removes
                                                        // itself once reading finishes.
                                                        if (totalBytesRead == fullLength) {
                                                            ZFGlideInterceptor.removeListener(file.getOriginalFile());
                                                        }
                                                    }
                                                });
                                                ZFGlideUtils.saveToGallery(SimpleActivity.this, file.getOriginalFile(), new ZFGlideUtils.OnSaveListener() {
                                                    @Override
                                                    public void Saved(boolean success) {
                                                        // The HUD is dismissed on either outcome, and a
                                                        // centered toast then reports the result.
                                                        hud.dismiss();
                                                        if (success) {
                                                            ZFDialogUtils.showToastCenter(SimpleActivity.this, "保存成功", Toast.LENGTH_SHORT);
                                                        } else {
                                                            ZFDialogUtils.showToastCenter(SimpleActivity.this, "保存失败", Toast.LENGTH_SHORT);
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onDenied(List<String> deniedForever, List<String> denied) {
                                                // startSettings is called only when a permission is
                                                // denied for good.
                                                if (deniedForever.size() > 0) {
                                                    ZFAppUtils.startSettings(SimpleActivity.this);
                                                }
                                            }
                                        }).request();
                                break;
                        }
                    }
                }).show(SimpleActivity.this, "");
            }

            /**
             * The listener is registered before Glide starts the load, so the interceptor finds
             * the URL key when the response returns. Progress is posted to the thread that made
             * the Handler.
             */
            public void AddProgress(Context context, final String url) {
                ZFGlideInterceptor.addListener(new Handler(), url, new ZFGlideListener() {
                    @Override
                    public void onProgress(long totalBytesRead, long fullLength) {
                        // Same +1 guard as the save path: 250 of 1000 bytes gives 25000/1001,
                        // which truncates to 24.
                        float percent = (float) totalBytesRead * 100 / (fullLength + 1);
                        pcd.setValue((int) percent);
                        if (totalBytesRead == fullLength) {
                            ZFGlideInterceptor.removeListener(url);
                        }
                    }
                });
                // IMMEDIATE priority moves this load ahead of other queued Glide requests, and pcd
                // stays visible until the image is ready.
                RequestOptions requestOptions = new RequestOptions().placeholder(pcd).priority(Priority.IMMEDIATE);
                Glide.with(context).load(url).apply(requestOptions).into(photoView);
            }
        }

    }


}
