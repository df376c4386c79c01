/*
 * Screen for creating or editing one school menu record. A record holds a date, dish lines for
 * each cookbook category, and either up to nine photos or one video. Loading fetches the
 * categories and, when food_no is set, the stored record. From these it builds one editable cell
 * per category, and each cell is cached by its code so that reloads keep typed text. Chosen files
 * live in mSendFiles and are mirrored in a horizontal strip that ends with an add cell. Publishing
 * uploads photos directly, or compresses a newly picked video on a worker thread and uploads it
 * through handler; postFood then sends the record and the screen closes with food_no as its
 * result.
 */
package com.nordemex.baby.area.Tool.SchoolFood;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.iceteck.silicompressorr.SiliCompressor;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuan.library.activity.PlayerVideoActivity;
import com.xuan.library.utils.FileUtil;
import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelCode;
import com.nordemex.baby.library.api.model.ApiModelFoodMstr;
import com.nordemex.baby.library.api.model.ApiModelPostFoodDish;
import com.nordemex.baby.library.api.model.CompressModel;
import com.nordemex.baby.library.api.model.VideoBean;
import com.nordemex.baby.library.core.QiuniuHelper;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.baby.library.ui.BasePlayerVideoActivity;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFFileUtils;
import com.nordemex.core.utils.ZFKeyboardUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.core.utils.ZFScreenUtils;
import com.nordemex.core.utils.ZFViewUtils;
import com.nordemex.ui.Dialog.ZFDialogBeanMenu;
import com.nordemex.ui.ZFPreviewBuilder;
import com.nordemex.ui.adapter.AdapterCellModel;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;
import com.nordemex.ui.hud.ZFProgressHUD;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;
import org.apache.calcite.linq4j.function.Predicate1;

public class ToolSchoolFoodNewActivity extends BasePopActivity {

    /**
     * Request code for the system video picker; onActivityResult acts only on results that carry
     * this code.
     */
    protected static final int CAMERA_VIDEO_WITH_DATA = 3025;
    Button btnDate;
    RecyclerView mListFile;
    RecyclerAdapterGeneric<FoodImageCellModel> mListFileAdapter;
    BaseSmartRefreshLayout mRefresh;
    public String school_id;
    public String food_no;
    private Date mSendDate;
    /**
     * Files in display order, mixing local content URIs picked here with remote strings parsed
     * from a stored record; the adapter shows them in the same order, followed by one extra add
     * cell.
     */
    private List<Uri> mSendFiles;
    /**
     * Dish cells in the server's current category order, rebuilt by every refresh; postFood reads
     * the typed text from these.
     */
    private List<FoodDishCellModel> mSendDish = new ArrayList<>();
    /**
     * Dish cells keyed by category code, kept across reloads so text typed into a cell is not
     * lost; refresh also treats an empty map as the sign of a first load.
     */
    private Map<String, FoodDishCellModel> mCacheDish = new HashMap<>();
    /**
     * Labels of the attachment menu; showAtte maps index 0 to showSelectImage and index 1 to
     * showSelectVideo.
     */
    private String[] desc_atte = new String[]{"选择照片", "选择视频"};
    public static final int REQUEST_CODE = 0x7f48;
    /**
     * True while mSendFiles holds a video. It decides which picker is allowed, whether cells show
     * the play icon and open a player, and which upload path Save takes.
     */
    public Boolean isVideo = false;
    /**
     * Metadata of the video picked during this session; getSendVideos takes its path for
     * compression, and it stays null for a video that came from a stored record.
     */
    VideoBean videoBean;

    /**
     * Opens this screen for a result under REQUEST_CODE; a null or empty food_no creates a new
     * record, otherwise reload fetches that record for editing.
     */
    public static void startActivity(Activity activity, String school_id, String food_no) {
        Intent intent = new Intent(activity, ToolSchoolFoodNewActivity.class);
        intent.putExtra("school_id", school_id);
        intent.putExtra("food_no", food_no);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_schoolfood_new);

        this.school_id = this.getIntent().getStringExtra("school_id");
        this.food_no = this.getIntent().getStringExtra("food_no");

        this.toolTitle.setText("新食谱");
        this.toolRight.setText("发布");

        // Defaults to today and an empty file list before init, because init renders both straight
        // away.
        this.mSendDate = new Date();
        this.mSendFiles = new ArrayList<>();
        init();
    }

    public void init() {
        this.btnDate = this.findViewById(R.id.btn_date);
        this.btnDate.setOnClickListener(this);
        // The same pattern, with its two trailing spaces, is used again in refresh and onDateSet,
        // so the button text stays uniform.
        this.btnDate.setText(ZFDateUtils.DspDate(this.mSendDate, "yyyy-MM-dd  "));

        this.mListFile = this.findViewById(R.id.list_file);
        this.mListFileAdapter = new RecyclerAdapterGeneric<>(this);
        // A one-span grid set to horizontal gives a single scrolling row of thumbnails.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        mListFile.setLayoutManager(layoutManager);
        this.mListFile.setAdapter(mListFileAdapter);

        this.mRefresh = this.findViewById(R.id.refresh_main);
        // Load-more is switched off, and both listeners call reload, which fetches everything
        // again.
        mRefresh.setEnableLoadMore(false);
        mRefresh.setLoadMax(0);
        mRefresh.resetDefaultSetting();
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reload(refreshlayout);
            }
        });
        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                reload(refreshlayout);
            }
        });
        //更新文件显示
        refreshSelectImage();
        reload(mRefresh);
    }

    /**
     * Calls run one after another because refresh needs both the category list and, for an
     * existing record, the record itself; either failure shows the server message and stops the
     * spinner without touching the screen.
     */
    public void reload(RefreshLayout refreshlayout) {
        ApiService.get_System_GetCookbook(new Handler(), new ApiCallback<List<ApiModelCode>>() {
            @Override
            public void compliateFinish(boolean success, List<ApiModelCode> dishes, String msg) {
                if (!success) {
                    if (refreshlayout != null) {
                        ZFDialogUtils.showToastCenter(ToolSchoolFoodNewActivity.this, msg, Toast.LENGTH_SHORT);
                    }
                    refreshlayout.finishRefresh(500);
                    return;
                }
                // Only an existing record is fetched; a new one goes straight to refresh with a
                // null record.
                if (!ZFObjectUtils.isNullOrEmpty(food_no)) {
                    ApiService.get_Food_GetFood(new Handler(), food_no, new ApiCallback<ApiModelFoodMstr>() {
                        @Override
                        public void compliateFinish(boolean success, ApiModelFoodMstr mstr, String msg) {
                            if (!success) {
                                if (refreshlayout != null) {
                                    ZFDialogUtils.showToastCenter(ToolSchoolFoodNewActivity.this, msg, Toast.LENGTH_SHORT);
                                }
                                refreshlayout.finishRefresh(500);
                                return;
                            }
                            refresh(dishes, mstr);
                        }
                    });
                } else {
                    refresh(dishes, null);
                }
            }
        });
    }

    private void refresh(final List<ApiModelCode> dishes, ApiModelFoodMstr mstr) {
        if (mstr != null) {
            // The stored date replaces mSendDate on every reload with a record, including
            // pull-to-refresh.
            mSendDate = mstr.getFood_date();
            btnDate.setText(ZFDateUtils.DspDate(mSendDate, "yyyy-MM-dd  "));

            // Like the dish cells below, files are taken from the record only on the first load, so
            // a pull-to-refresh keeps the files picked or removed on this screen.
            if (mstr.getFiles() != null && mCacheDish.isEmpty()) {
                mSendFiles.clear();
                for (ApiModelFoodMstr.FoodFile file : mstr.getFiles()) {
                    Uri uri = Uri.parse(file.getFile_url());
                    mSendFiles.add(uri);
                }
                // The mode follows the first stored file's mime. For example, files [video] give
                // true, while an empty list gives false without reading an index.
                isVideo = !mstr.getFiles().isEmpty() && mstr.getFiles().get(0).getFile_mime().equals("video");
                refreshSelectImage();
            }
        }

        // All dish views are detached and added again in the order the server returns, while
        // cached cells are reused, so their EditText contents survive the rebuild.
        LinearLayout layout = this.findViewById(R.id.layout_dish);
        layout.removeAllViews();
        mSendDish.clear();
        for (final ApiModelCode dish : dishes) {
            // A code seen before reuses its cell, and the prefill below is skipped, so text edited
            // on this screen is not overwritten by the stored record.
            FoodDishCellModel view_dish = mCacheDish.get(dish.getCode());
            if (view_dish == null) {
                view_dish = new FoodDishCellModel();
                View view = View.inflate(this, R.layout.cell_tool_schoolfood_dish, null);

                view_dish.code = dish;
                view_dish.layoutSubviews(this, view);
                if (mstr != null && mstr.getCookbook() != null) {
                    // Prefill gathers the stored dish names whose category code matches, ignoring
                    // case. For example, two entries named A and B give the text "A\nB", which
                    // postFood later splits back on newlines.
                    List<String> temp = Linq4j.asEnumerable(mstr.getCookbook()).where(new Predicate1<ApiModelFoodMstr.FoodCookbook>() {
                        @Override
                        public boolean apply(ApiModelFoodMstr.FoodCookbook v1) {
                            return v1.getCode_cookbook().equalsIgnoreCase(dish.getCode());
                        }
                    }).select(new Function1<ApiModelFoodMstr.FoodCookbook, String>() {
                        @Override
                        public String apply(ApiModelFoodMstr.FoodCookbook v1) {
                            return v1.getDish_name();
                        }
                    }).toList();

                    view_dish.txtContent.setText(TextUtils.join("\n", temp));
                }
                // Cached only after prefill, so the first load fixes each cell's initial text.
                mCacheDish.put(dish.getCode(), view_dish);
            }
            mSendDish.add(view_dish);

            layout.addView(view_dish.view);
        }
        mRefresh.finishRefresh(500);
    }

    /**
     * Rebuilds the whole adapter source from mSendFiles and appends a cell with a null uri, which
     * FoodImageCellModel draws as the add button. For example, 2 files give 3 cells.
     */
    private void refreshSelectImage() {
        //合并已上传的和当前选择的
        List<FoodImageCellModel> listfile = new ArrayList<>();
        if (this.mSendFiles != null) {
            for (Uri file : this.mSendFiles) {
                FoodImageCellModel cell = new FoodImageCellModel();
                cell.uri = file;
                listfile.add(cell);
            }
        }
        listfile.add(new FoodImageCellModel());//最后保留一个+号
        this.mListFileAdapter.getSource().clear();
        this.mListFileAdapter.getSource().addAll(listfile);
        this.mListFileAdapter.notifyDataSetChanged();
    }

    /**
     * 上传食品
     */
    public void Save() {
        // Publishing path: the keyboard is hidden first so the progress overlay is not covered.
        ZFKeyboardUtils.hideSoftInput(this);

        final ZFProgressHUD hud = ZFProgressHUD.create(this)
                .setStyle(ZFProgressHUD.Style.ANNULAR_DETERMINATE)
                .setLabel("发布中...")
                .setMaxProgress(100).show();
        // With no files the record is posted with a null file list.
        if (ZFObjectUtils.isNullOrEmpty(mSendFiles)) {//文件不存在
            postFood(hud, null);
        } else {
            // The compression branch runs only for a video picked in this session. A stored video
            // leaves videoBean null, so it falls to postFile along with the other URIs.
            List<String> listVideo = getSendVideos();
            if (!ZFObjectUtils.isNullOrEmpty(listVideo) && isVideo) {
                // The compression spinner and then the handler's own overlay take over from hud.
                hud.dismiss();
                final List<String> listCompressVideo = new ArrayList<>();
                final ZFProgressHUD huds = ZFProgressHUD.create(ToolSchoolFoodNewActivity.this)
                        .setStyle(ZFProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("压缩视频中...")
                        .show();
                // Compression runs off the main thread; its paths are sent to handler as message
                // 1, and handler carries on with the upload.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            String filePath;
                            for (String videoUrl : listVideo) {
                                // Paths containing "DCIM" use the default compression settings.
                                // Others first read a frame to get the width and height, then pass
                                // these with 0 to compressVideo.
                                if (videoUrl.indexOf("DCIM") != -1) {
                                    filePath = SiliCompressor.with(ToolSchoolFoodNewActivity.this).compressVideo(videoUrl, MyApplication.getAppCompressPath());
                                } else {
                                    MediaMetadataRetriever rt = new MediaMetadataRetriever();
                                    rt.setDataSource(videoUrl);
                                    Bitmap bitmap = rt.getFrameAtTime();
                                    int videoWidth = bitmap.getWidth();
                                    int videoHeight = bitmap.getHeight();
                                    rt.release();
                                    filePath = SiliCompressor.with(ToolSchoolFoodNewActivity.this).compressVideo(videoUrl, MyApplication.getAppCompressPath(), videoWidth, videoHeight, 0);
                                }
                                listCompressVideo.add(filePath);
                            }

                            huds.dismiss();
                            CompressModel compressModel = new CompressModel();
                            compressModel.listCompressVideo = listCompressVideo;
                            Message message = new Message();
                            message.what = 1;
                            message.obj = compressModel;
                            handler.sendMessage(message);
                        } catch (URISyntaxException | IOException e) {
                            e.printStackTrace();
                            huds.dismiss();
                        }
                    }
                }.start();
            } else {
                // postFile uploads every entry of mSendFiles while hud shows progress; the
                // returned ids become the record's file list.
                QiuniuHelper.postFile(this, hud, this.mSendFiles, new QiuniuHelper.OnPostCallback() {
                    @Override
                    public void onResult(boolean success, List<String> card_fids) {
                        if (!success) {
                            hud.dismiss();
                            ZFDialogUtils.showToastCenter(ToolSchoolFoodNewActivity.this, "图片上传失败", Toast.LENGTH_SHORT);
                            return;
                        }
                        postFood(hud, card_fids);
                    }
                });
            }
        }
    }

    /**
     * Receives the compressed paths from the worker thread, uploads them, then hands the ids to
     * postFood; other message codes only reach the superclass.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                CompressModel compressModel = (CompressModel) msg.obj;
                final ZFProgressHUD hud = ZFProgressHUD.create(ToolSchoolFoodNewActivity.this)
                        .setStyle(ZFProgressHUD.Style.ANNULAR_DETERMINATE)
                        .setLabel("发布中...")
                        .setMaxProgress(100).show();
                QiuniuHelper.postStringFile(ToolSchoolFoodNewActivity.this, hud, compressModel.listCompressVideo, new QiuniuHelper.OnPostCallback() {
                    @Override
                    public void onResult(boolean success, List<String> card_fids) {
                        // The compression directory is cleared before the result is checked, so
                        // files are removed whether the upload succeeded or not.
                        FileUtil.deleteFile(MyApplication.getAppCompressPath(), false);
                        if (!success) {
                            hud.dismiss();
                            ZFDialogUtils.showToastCenter(ToolSchoolFoodNewActivity.this, "视频上传失败", Toast.LENGTH_SHORT);
                            return;
                        }
                        postFood(hud, card_fids);
                    }
                });
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the cookbook payload from mSendDish. Each cell's text is split on newlines, blank
     * lines are dropped, and a category with no lines left is omitted. For example, "Rice\n\nSoup"
     * gives ["Rice","Soup"], while an empty cell gives nothing. The request then sends food_no,
     * school_id, the date and the file ids.
     */
    private void postFood(final ZFProgressHUD hud, List<String> card_fids) {
        List<ApiModelPostFoodDish> listcookbook = new ArrayList<>();
        for (final FoodDishCellModel dish : this.mSendDish) {
            List<String> lines = Linq4j.asEnumerable(dish.getText().split("\n")).where(new Predicate1<String>() {
                @Override
                public boolean apply(String v1) {
                    return !ZFObjectUtils.isNullOrEmpty(v1);
                }
            }).toList();
            if (lines.size() > 0) {
                ApiModelPostFoodDish cookbook = new ApiModelPostFoodDish();
                cookbook.code_cookbook = dish.code.getCode();
                cookbook.dish_name = lines;
                listcookbook.add(cookbook);
            }
        }
        ApiService.post_Food_Add(new Handler(), this.food_no, this.school_id,
                this.mSendDate, card_fids, listcookbook, new ApiCallback<Boolean>() {
                    @Override
                    public void compliateFinish(boolean success, Boolean value, String msg) {
                        // The overlay closes on both outcomes; only success closes the screen.
                        hud.dismiss();
                        if (success) {
                            CloseOk();
                        } else {
                            ZFDialogUtils.showToastCenter(ToolSchoolFoodNewActivity.this, msg, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * 保存成功并关闭
     */
    public void CloseOk() {
        // Returns the food_no this screen was started with; the Boolean from post_Food_Add is not
        // read, so a new record still returns that same null or empty value.
        Intent resultData = new Intent();
        resultData.putExtra("food_no", this.food_no);
        setResult(RESULT_OK, resultData);
        finish();
    }

    /**
     * Reads the extra set by CloseOk from the result Intent of REQUEST_CODE.
     */
    public static String getResultFoodNo(Intent intent) {
        return intent.getStringExtra("food_no");
    }


    @Override
    public void onClick(View view) {
        // The picker opens on the current mSendDate; its zero-based month is the same convention
        // onDateSet receives back.
        Calendar c = ZFDateUtils.GetCalendar(this.mSendDate);
        switch (view.getId()) {
            case R.id.btn_date:
                new DatePickerDialog(this,
                        myDateSetListener,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH)
                ).show();
                break;
            // The toolbar's right-hand button triggers publishing.
            case R.id.toolbar_right:
                Save();
                break;
            default:
                // Unhandled ids go to BasePopActivity, which registered this activity as a click
                // listener.
                super.onClick(view);
                break;
        }
    }

    /**
     * Calendar.getInstance keeps the present time of day, and only the year, month and day are
     * replaced with the picked values.
     */
    private android.app.DatePickerDialog.OnDateSetListener myDateSetListener = new android.app.DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);
            mSendDate = c.getTime();

            btnDate.setText(ZFDateUtils.DspDate(mSendDate, "yyyy-MM-dd  "));
        }
    };


    /**
     * One cookbook category. layoutSubviews must run before getText, because txtContent is set
     * only there.
     */
    public class FoodDishCellModel {
        ApiModelCode code;
        View view;
        private EditText txtContent;

        public String getText() {
            return this.txtContent.getText().toString();
        }

        /**
         * Keeps the inflated view so refresh can add it to the dish layout again, and labels it
         * with the category description.
         */
        public void layoutSubviews(Context context, View view) {
            this.view = view;

            TextView lblName = view.findViewById(R.id.lbl_name);
            this.txtContent = view.findViewById(R.id.txt_content);
            lblName.setText(this.code.getDesc());
        }
    }

    /**
     * One thumbnail in the file strip, or the add button when uri is null.
     */
    public class FoodImageCellModel extends AdapterCellModel {
        public Uri uri;
        private ZFPreviewBuilder previewBuilder;
        private Context mContext;

        @Override
        public int getCellLayoutID() {
            return R.layout.cell_food_image;
        }

        @Override
        public void layoutSubviews(final Context context, View view) {
            //外观
            mContext = context;
            // Fixed width of 134dp per cell, whatever the screen size.
            ZFViewUtils.setViewWidth(view, ZFScreenUtils.convertDpToPx(context, 134.0F));

            previewBuilder = new ZFPreviewBuilder(context);
            ImageView playerVideoImage = view.findViewById(R.id.player_video_imageview);
            ImageView iv_image = view.findViewById(R.id.iv_image);
            iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageButton btnDelete = view.findViewById(R.id.btn_delete);

            if (this.uri != null) {
                btnDelete.setVisibility(View.VISIBLE);
                if (isVideo) {
                    playerVideoImage.setVisibility(View.VISIBLE);
                } else {
                    playerVideoImage.setVisibility(View.GONE);
                }
                // Local media URIs load directly. Anything else is treated as a stored file and
                // turned into a square thumbnail URL one third of the screen wide, with the extra
                // true argument used for ".mp4" names.
                if (ZFFileUtils.isMediaPrefix(uri.toString())) {
                    Glide.with(context).load(uri).into(iv_image);
                } else {
                    int thumbSize = (int) (ZFScreenUtils.getScreenWidth(mContext) / 3.0);
                    String thumbUrl;
                    if (this.uri.toString().endsWith(".mp4")) {
                        thumbUrl = GlobalConfig.getThumbsImageUrl(this.uri.toString(), thumbSize, thumbSize, true);
                    } else {
                        thumbUrl = GlobalConfig.getThumbsImageUrl(this.uri.toString(), thumbSize, thumbSize);
                    }
                    Glide.with(context).load(thumbUrl).into(iv_image);
                }

            } else {
                btnDelete.setVisibility(View.GONE);
                playerVideoImage.setVisibility(View.GONE);
                // The add cell shows the plus image stretched with FIT_XY, replacing the
                // CENTER_CROP set above.
                iv_image.setImageDrawable(ContextCompat.getDrawable(ToolSchoolFoodNewActivity.this, R.mipmap.btn_add002));
                iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the add cell opens the attachment menu. In photo mode a tap previews
                    // every file, starting at this cell; in video mode a local file plays from
                    // videoBean's path and a remote one plays from its web URL.
                    if (uri == null) {//+新建
                        showAtte();
                    } else if (!ToolSchoolFoodNewActivity.this.isVideo) {//查看
                        List<Uri> list = Linq4j.asEnumerable(mSendFiles).select(new Function1<Uri, Uri>() {
                            @Override
                            public Uri apply(Uri v) {
                                if (ZFFileUtils.isMediaPrefix(v.toString())) {
                                    return v;
                                } else {
                                    // Remote photos are previewed at full screen width instead of
                                    // the third used for the strip.
                                    int thumbSize = ZFScreenUtils.getScreenWidth(mContext);
                                    return Uri.parse(GlobalConfig.getThumbsImageUrl(v.toString(), thumbSize, thumbSize));
                                }
                            }
                        }).toList();
                        previewBuilder.setSource(list);
                        // The cell index matches the position in mSendFiles because the add cell
                        // is always last.
                        previewBuilder.setCurrentIndex(getCellIndex());
                        previewBuilder.startActivity();
                    } else {
                        if (ZFFileUtils.isMediaPrefix(uri.toString())) {
                            String path = videoBean.getPath();
                            PlayerVideoActivity.actionStart(mContext, path);
                        } else {
                            String url = GlobalConfig.getWebUrl(uri.toString());
                            BasePlayerVideoActivity.actionStart(mContext, url, BasePlayerVideoActivity.class);
                        }
                    }
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the file from both the list and the adapter; isVideo keeps its
                    // value.
                    mSendFiles.remove(uri);
                    mListFileAdapter.getSource().remove(FoodImageCellModel.this);
                    mListFileAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void showAtte() {
        ZFDialogUtils.createDialogMenu(Arrays.asList(desc_atte), new ZFDialogBeanMenu.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, int dialogIndex) {
                // A negative index means the menu was dismissed without a choice.
                if (dialogIndex < 0) {
                    return;
                }
                switch (dialogIndex) {
                    case 0:
                        showSelectImage();
                        break;
                    case 1:
                        showSelectVideo();
                        break;
                    default:
                        break;
                }
            }
        }).show(this, "");
    }

    private void showSelectVideo() {
        // Two checks let the picker open only when no file is chosen yet: first with photos
        // present, then with any file at all, since only one video is allowed.
        if (mSendFiles.size() > 0 && !isVideo) {
            ZFDialogUtils.showToastCenter(this, "视频和照片只能选一种", Toast.LENGTH_SHORT);
            return;
        }
        if (mSendFiles.size() > 0) {
            ZFDialogUtils.showToastCenter(this, "只能发一个视频", Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_PICK);
        // Picks from the internal video store through ACTION_PICK; the result comes back under
        // CAMERA_VIDEO_WITH_DATA.
        intent.setData(MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        this.startActivityForResult(intent, CAMERA_VIDEO_WITH_DATA);
    }

    /**
     * Returns at most one path: the picked video, or an empty list when none was picked in this
     * session.
     */
    public List<String> getSendVideos() {
        List<String> compressFiles = new ArrayList<>();
        if (videoBean != null) {
            compressFiles.add(videoBean.getPath());
        }
        return compressFiles;
    }

    private void showSelectImage() {
        if (mSendFiles.size() > 0 && isVideo) {
            ZFDialogUtils.showToastCenter(this, "视频和照片只能选一种", Toast.LENGTH_SHORT);
            return;
        }
        // Room left under nine photos. For example, 3 chosen give a picker limit of 6, and 9
        // chosen stop with a toast.
        final int max_count = 9 - mSendFiles.size();
        if (max_count <= 0) {
            ZFDialogUtils.showToastCenter(this, "最多可以选择9张照片", Toast.LENGTH_SHORT);
            return;
        }

        this.PickImage(max_count, new BasePopActivity.OnPickImageCallback() {
            @Override
            public void onResult(List<Uri> filePaths) {
                mSendFiles.addAll(filePaths);
                // Picking photos always puts the screen in photo mode.
                isVideo = false;
                refreshSelectImage();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the video picker's result is handled here, and only when it carries data.
        if ((requestCode == CAMERA_VIDEO_WITH_DATA) && (data != null)) {

            Uri uri = data.getData();
            if (uri == null) {
                return;
            }

            // Metadata is read from the returned URI; a null result is reported as an invalid
            // file.
            videoBean = UIUtils.getVideoList(ToolSchoolFoodNewActivity.this, uri);
            if (videoBean != null) {
                // A video with no stored thumbnail path gets a bitmap decoded from the file.
                if (TextUtils.isEmpty(videoBean.getThumbPath())) {
                    videoBean.setBitmap(FileUtil.getVideoThumbnail(videoBean.getPath()));
                }
                // 最长5分钟
                if (videoBean.getDuration() > 300000) {
                    ZFDialogUtils.showToastCenter(this, "视频不能超过5分钟", Toast.LENGTH_SHORT);
                    return;
                }
                // The picked URI, not the file path, goes into mSendFiles, so the cell loads it as
                // local media.
                List<Uri> listVideoPath = new ArrayList<>();
                if (videoBean != null) {
                    listVideoPath.add(uri);
                }
                mSendFiles.addAll(listVideoPath);
                refreshSelectImage();
                isVideo = true;
            } else {
                ZFDialogUtils.showToastCenter(this, "选择的文件无效", Toast.LENGTH_SHORT);
            }
        }
    }
}
