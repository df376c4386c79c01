/*
 * Lays out a list of timeline files as pages of image grids inside a ViewPager. setListFile stores
 * the files and derives Allfiles, their URLs in the same order, which Refresh slices into pages of
 * numColumns × numRows items. Each page cell builds a GridView of file cells. A file cell draws a
 * thumbnail, a video marker, a growth label and a "+N" overflow label, and on click it calls
 * selectImageCallback, plays a video or opens a preview of Allfiles. Allfiles must be set before
 * layoutSubviews runs, and the cells read the outer fields such as listFile, numColumns and
 * showMore each time they are bound.
 */
package com.nordemex.baby.library.core;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelStudMstr;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr.TimelineFile;
import com.nordemex.baby.library.ui.BasePlayerVideoActivity;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFScreenUtils;
import com.nordemex.core.utils.ZFViewUtils;
import com.nordemex.ui.Preview.ZFPreviewFile;
import com.nordemex.ui.ZFPreviewBuilder;
import com.nordemex.ui.adapter.AdapterCellModel;
import com.nordemex.ui.adapter.AdapterGeneric;
import com.nordemex.ui.adapter.PagerAdapterGeneric;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class PageFilesModel {
	public boolean showMore = true;
	public boolean canRemove = false;
	public int numColumns = 3;
	public int numRows = 2;
	public int HSpacing = 4;
	public int VSpacing = 4;
	public boolean isSquare = true;
	public SelectImageCallback selectImageCallback;
	ViewPager pagerFiles;

	/**
	 * Items the grid shows. From setListFile they are URL strings, and the cells also draw
	 * SelectItem and Uri entries; an item of any other type gets no image.
	 */
	public List Allfiles;

	Context mContext;
	ZFPreviewBuilder previewBuilder;
	private List<TimelineFile> listFile;

	public List<TimelineFile> getListFile() {
		return listFile;
	}

	public void setListFile(List<TimelineFile> listFile) {
		this.listFile = listFile;

		// This overwrites any numColumns set earlier: one file (or none) gives 2 columns, more
		// files give 3.
		if (listFile.size() > 1) {
			numColumns = 3;
		} else {
			numColumns = 2;
		}
		// Index i of Allfiles matches listFile.get(i), and the file cells depend on this to find
		// their TimelineFile.
		this.Allfiles = Linq4j.asEnumerable(listFile).select(new Function1<TimelineFile, Object>() {
			@Override
			public Object apply(TimelineFile timelineFile) {
				return timelineFile.getFile_url();
			}
		}).toList();
	}

	/**
	 * A grid entry that shows the add-button image; clicking it calls selectImageCallback.OnStart
	 * when a callback is set.
	 */
	public class SelectItem {
		public int Image = R.mipmap.btn_add003;
	}

	public SelectItem newSelectItem() {
		return new SelectItem();
	}

	/**
	 * With a null pager the method returns early, so previewBuilder stays unset and no pages are
	 * built.
	 */
	public void layoutSubviews(Context context, ViewPager pagerFiles) {
		this.mContext = context;
		this.pagerFiles = pagerFiles;
		if (pagerFiles == null)
			return;

		previewBuilder = new ZFPreviewBuilder(mContext);

		Refresh();
	}

	public void Refresh() {



		// Example: 7 files, 3 columns, 2 rows gives line = ceil(7/3) = 3, capped to 2, so a square
		// pager is 2/3 as high as it is wide; pages = ceil(7/6) = 2.
		double page = Allfiles.size() * 1.0;
		int line = (int) Math.ceil(page / numColumns);
		if (line > numRows) {
			line = numRows;
		}
		if (isSquare) {
			// This uses the pager's measured width, which is 0 if the pager has not been measured
			// yet.
			ZFViewUtils.setViewHeight(pagerFiles, pagerFiles.getMeasuredWidth() * line / numColumns);
		}

		// 每页显示个数
		int numPage = numColumns * numRows;

		// A new adapter on each call replaces all earlier pages, so Refresh rebuilds everything
		// after Allfiles changes.
		PagerAdapterGeneric<PageFileCellModel> adapter = new PagerAdapterGeneric<PageFileCellModel>(mContext);
		pagerFiles.setAdapter(adapter);

		// 分页数
		int pages = (int) Math.ceil(page / numPage);
		for (int i = 0; i < pages; i++) {
			PageFileCellModel pageFileCellModel = new PageFileCellModel();
			// Page i holds items i*numPage through i*numPage+numPage-1, fewer on the last page.
			pageFileCellModel.pagefiles = Linq4j.asEnumerable(Allfiles).skip(i * numPage).take(numPage).toList();
			pageFileCellModel.setCellLayoutID(R.layout.page_grid);
			adapter.getSource().add(pageFileCellModel);
			// With showMore set, only the first page is added, and the "+N" label in its last cell
			// stands for the rest.
			if (showMore) {
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	// 分页对象
	public class PageFileCellModel extends AdapterCellModel {
		public List pagefiles;
		int pageIndex;

		@Override
		public void layoutSubviews(final Context context, View convertView) {
			// The page position, which the file cells combine with their own index to find their
			// place in listFile and in the preview.
			pageIndex = getCellIndex();

			GridView mainGrid = convertView.findViewById(R.id.grid_main);
			mainGrid.setNumColumns(numColumns);
			mainGrid.setHorizontalSpacing(ZFScreenUtils.convertDpToPx(context, HSpacing));
			mainGrid.setVerticalSpacing(ZFScreenUtils.convertDpToPx(context, VSpacing));


			List<PaperFileGridCellModel> gridmodels = Linq4j.asEnumerable(pagefiles).select(new Function1<Object, PaperFileGridCellModel>() {
				@Override
				public PaperFileGridCellModel apply(Object file) {
					// 注意内部类如果不用static修饰就会默认传入外部类的对象
					PageFilesModel.PageFileCellModel.PaperFileGridCellModel paperFileGridCellModel = new PaperFileGridCellModel();
					paperFileGridCellModel.file = file;
					if (isSquare) {
						paperFileGridCellModel.setCellLayoutID(R.layout.cell_page_square_image);
					} else {
						paperFileGridCellModel.setCellLayoutID(R.layout.cell_page_default_image);
					}

					return paperFileGridCellModel;
				}
			}).toList();

			// The page is measured at the pager's size so the grid height is known. mainHeight
			// removes the gaps between rows, so each non-square row gets (grid height −
			// (numRows−1)×VSpacing dp) / numRows pixels.
			HelperUI.measureView(context, convertView, pagerFiles.getMeasuredWidth(), pagerFiles.getMeasuredHeight());
			int mainHeight = mainGrid.getMeasuredHeight() - ZFScreenUtils.convertDpToPx(context, (numRows - 1) * VSpacing);

			AdapterGeneric<PageFileCellModel.PaperFileGridCellModel> adapter = new AdapterGeneric<PageFileCellModel.PaperFileGridCellModel>(context, gridmodels);
			if (!isSquare) {
				adapter.setItemHeight(mainHeight / numRows);
			}
			mainGrid.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		//图片对象
		public class PaperFileGridCellModel extends AdapterCellModel {
			/**
			 * One Allfiles item: a URL String, a SelectItem or a Uri.
			 */
			public Object file;
			int itemIndex;

			@Override
			public void layoutSubviews(final Context context, View convertView) {
				itemIndex = getCellIndex();
				// fileModel is this cell's entry in listFile; each earlier page holds numColumns × numRows files.
				if (listFile != null && listFile.size() > 0) {
					fileModel = listFile.get(pageIndex * numColumns * numRows + itemIndex);
				}
				// A pic_lock of "1" on the cached student sets piclock, which leaves originals out
				// of the preview.
				if (MyApplication.getStudId() != null) {
					if (ApiModelStudMstr.Cache.get(MyApplication.getStudId()).getPic_lock().equals("1")) {
						piclock = true;
					}
				}

				TextView lblMore = convertView.findViewById(R.id.lbl_more);
				ImageView imgFile = convertView.findViewById(R.id.img_file);

				ImageButton btnDelete = convertView.findViewById(R.id.btn_delete);
				ImageView playerImage = convertView.findViewById(R.id.player_video_imageview);
				// Both start hidden; only the Uri branch shows the delete button and only the
				// video branch shows the play marker.
				btnDelete.setVisibility(View.GONE);
				playerImage.setVisibility(View.GONE);
				TextView bottomtip = convertView.findViewById(R.id.bottom_tip);
				// The growth label is set only in the square layout and only when a TimelineFile
				// was found for this cell.
				if (isSquare) {

					if (fileModel != null) {
						if (fileModel.getGrowth_count() > 0) {
							bottomtip.setText("已放入(" + fileModel.getGrowth_count() + ")");
						} else {
							bottomtip.setText("未放入成长册");
						}

					}
				}

				imgFile.setScaleType(ImageView.ScaleType.CENTER_CROP);// ScaleType.CENTER_CROP填满视图，有多余部分截掉
				int maxFileCount = numColumns * numRows;
				if (file instanceof String) {
					String file2 = (String) file;
					if (fileModel != null && fileModel.getFile_mime().equals("video")) {
						playerImage.setVisibility(View.VISIBLE);
						HelperUI.setThumbsImage(imgFile, file2, true);
					} else {
						HelperUI.setThumbsImage(imgFile, file2);
					}
				} else if (file instanceof SelectItem) {
					imgFile.setImageDrawable(ContextCompat.getDrawable(context, ((SelectItem) (file)).Image));
					imgFile.setScaleType(ImageView.ScaleType.FIT_XY);
				} else if (file instanceof Uri) {
					btnDelete.setVisibility(View.VISIBLE);

					Uri file2 = (Uri) file;
					Glide.with(context).load(file2).into(imgFile);
				}

				// last is true only for the cell at index maxFileCount−1 when Allfiles overflows
				// one page. For example, 9 files with 6 cells per page make the sixth cell show "+
				// 3".
				boolean last = false;
				if (showMore) {
					if (Allfiles.size() > maxFileCount) {
						if (getCellIndex() == maxFileCount - 1) {
							last = true;
						}
					}
				}

				// 在最后一格显示剩余文件数
				if (showMore) {
					if (last) {
						lblMore.setVisibility(View.VISIBLE);
					} else {
						lblMore.setVisibility(View.GONE);
					}

					lblMore.setText("+ " + (Allfiles.size() - maxFileCount));
				}

				// Checks run in this order: a SelectItem with a callback starts selection, then a
				// video plays from its web URL, and anything else opens the preview.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectImageCallback != null && file instanceof SelectItem) {
							selectImageCallback.OnStart();
						} else {
							if (fileModel != null && fileModel.getFile_mime().equals("video")) {

								String video_url = GlobalConfig.getWebUrl(fileModel.getFile_url());

								BasePlayerVideoActivity.actionStart(mContext, video_url, BasePlayerVideoActivity.class);
								return;
							} else {
								// A trailing SelectItem is dropped and the other items are passed
								// as they are. Otherwise each item's toString() is mapped to a
								// preview URL and an origin URL, and the origin is null when
								// piclock is set.
								if (Linq4j.asEnumerable(Allfiles).lastOrDefault() instanceof SelectItem) {

									previewBuilder.setSource(Linq4j.asEnumerable(Allfiles).take(Allfiles.size() - 1).toList());
								} else {
									previewBuilder.setSource(Linq4j.asEnumerable(Allfiles).select(new Function1() {
										@Override
										public Object apply(Object o) {

											String previewUrl = GlobalConfig.getPreviewImageUrl(mContext, o.toString());
											String originUrl = GlobalConfig.getOriginImageUrl(o.toString());
											if (piclock) {
												originUrl = null;
											}
											return new ZFPreviewFile(previewUrl, originUrl);
										}
									}).toList());
								}

								// The position in Allfiles, for example page 0, cell 4 gives 4. It
								// only holds while page sizes equal numColumns × numRows.
								previewBuilder.setCurrentIndex(pageIndex * maxFileCount + itemIndex);
								previewBuilder.startActivity();
							}
						}
					}
				});

				// List.remove(Object) drops the first item equal to this one, and Refresh rebuilds
				// all pages before OnDelete notifies the caller.
				btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Allfiles.remove(file);
						Refresh();
						if (selectImageCallback != null) {
							selectImageCallback.OnDelete();
						}
					}
				});
			}

			/**
			 * Per-cell state filled in by layoutSubviews and read later by the click listener.
			 */
			Boolean piclock = false;
			TimelineFile fileModel;
		}
	}

	/**
	 * The caller's hooks for the add entry (OnStart) and for a removed Uri (OnDelete).
	 */
	public interface SelectImageCallback {
		void OnStart();

		void OnDelete();
	}

}
