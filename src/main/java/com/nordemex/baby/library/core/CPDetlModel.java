/*
 * Shows the comment and praise lists for one timeline post or food item, chosen by `type` and
 * keyed by `no`, both of which must be set before layoutSubviews. layoutSubviews binds the views,
 * routes every click to onClick and selects tab 0, which makes the first fetch. Each tab switch
 * restyles the headers and calls Refresh, which fetches that tab's list and refills the shared
 * adapter with CommentModel or PraiseModel cells. RefreshTool then redraws the tab counts and the
 * praise button from the cached model for `no`. Adding or deleting a comment and toggling praise
 * each go through ApiService and then fetch the visible list again.
 */
package com.nordemex.baby.library.core;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelFoodMstr;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.baby.library.ui.AddCommentDialog;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.baby.library.weixin.WxApiManage;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.ui.Dialog.ZFPopupFragmentModel;
import com.nordemex.ui.adapter.AdapterCellModel;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

/**
 * One listener serves all five buttons; onClick tells them apart by view id.
 */
public class CPDetlModel implements View.OnClickListener {
    /**
     * Selects which API calls, cache and cell fields every method uses; each method tests only for
     * Timeline, so any other value takes the Food path.
     */
    public static enum Type {
        Timeline,
        Food,
    }

    //region Properties
    public Type type;
    /**
     * Key of the item, passed to every API call and used for every cache lookup.
     */
    public String no;

    /**
     * Both tabs share this adapter's source list; each accepted response clears it and fills it
     * with the other cell type.
     */
    RecyclerAdapterGeneric<AdapterCellModel> mListViewAdapter;

    /**
     * Tab headers; RefreshTool writes the counts into their text.
     */
    private Button toolComment;
    private Button toolPraise;

    private Button btnComment;
    private ImageButton btnPraise;
    private ImageButton btnShare;

    private RecyclerView mListView;

    private Context mContext;

    /**
     * 0 means the comments tab and any other value means the praise tab. It starts at -1 so that
     * the first setCurrentIndex(0) from layoutSubviews gets past the equality check and makes the
     * first fetch.
     */
    private int currentIndex = -1;
    //endregion

    //region Getters & Setters
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        // Tapping the tab that is already shown changes nothing and fetches nothing.
        if (currentIndex == this.currentIndex) {
            return;
        }

        this.currentIndex = currentIndex;

        // The active tab gets the dark text colour and the btn_cut drawable below it; the other
        // tab gets the light colour and no drawable.
        if (currentIndex == 0) {
            toolComment.setTextColor(ContextCompat.getColor(mContext, R.color.app333333));
            toolPraise.setTextColor(ContextCompat.getColor(mContext, R.color.app999999));

            toolComment.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.btn_cut);
            toolPraise.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            toolComment.setTextColor(ContextCompat.getColor(mContext, R.color.app999999));
            toolPraise.setTextColor(ContextCompat.getColor(mContext, R.color.app333333));

            toolComment.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolPraise.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.btn_cut);
        }

        // Refresh runs after the restyle and reads the field just set, so the callbacks of older
        // requests see a different index and drop their results.
        Refresh(currentIndex);
    }
    //endregion

    //region Init & Refresh & SubViews
    public void layoutSubviews(Context context, View view) {
        // Must run before any other method here, because they all use the context, buttons and
        // adapter assigned below.
        mContext = context;

        toolComment = view.findViewById(R.id.tabitem_comment);
        toolPraise = view.findViewById(R.id.tabitem_praise);

        btnComment = view.findViewById(R.id.btn_comment);
        btnPraise = view.findViewById(R.id.btn_praise);
        btnShare = view.findViewById(R.id.btn_share);

        mListView = view.findViewById(R.id.list_main);
        // A new empty adapter replaces any earlier one; rows appear only after Refresh gets a
        // successful response.
        mListViewAdapter = new RecyclerAdapterGeneric<>(context);

        mListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mListViewAdapter);

        toolComment.setOnClickListener(this);
        toolPraise.setOnClickListener(this);

        btnComment.setOnClickListener(this);
        btnPraise.setOnClickListener(this);
        btnShare.setOnClickListener(this);

        // Restyles the tabs and starts the comment fetch.
        setCurrentIndex(0);

        // Shows the cached counts at once, before any response arrives.
        RefreshTool();
    }

    /**
     * Picks one of four requests from type and index. Each callback keeps the index it was started
     * with and is ignored unless that index is still current.
     */
    public void Refresh(int index) {
        if (type == Type.Timeline) {
            if (index == 0) {
                ApiService.get_Timeline_GetTimelineComment(new Handler(), no, new ApiCallback<List<ApiModelTimelineMstr.TimelineComment>>() {
                    @Override
                    public void compliateFinish(boolean success, List<ApiModelTimelineMstr.TimelineComment> commentList, String message) {
                        // Example: the user opens the praise tab (currentIndex 1) while the
                        // comment request for index 0 is still pending; when it returns, 0 != 1,
                        // so the praise rows are not overwritten with comments.
                        if (success && index == currentIndex) {
                            // Each API comment is wrapped in a CommentModel with only
                            // timelineComment set; foodComment stays null, and the cell's click
                            // handlers use that to pick a branch.
                            List<CommentModel> list = Linq4j.asEnumerable(commentList).select(new Function1<ApiModelTimelineMstr.TimelineComment, CommentModel>() {
                                @Override
                                public CommentModel apply(ApiModelTimelineMstr.TimelineComment comment) {
                                    CommentModel model = new CommentModel();
                                    model.timelineComment = comment;
                                    return model;
                                }
                            }).toList();

                            // A successful response replaces the whole list, unless another tab is
                            // shown by now. On failure the rows already shown stay as they are.
                            mListViewAdapter.getSource().clear();
                            mListViewAdapter.getSource().addAll(list);
                            mListViewAdapter.notifyDataSetChanged();

                            // Redraws the tab labels and praise button from the cache after the
                            // list changes.
                            RefreshTool();
                        }
                    }
                });
            } else {
                ApiService.get_Timeline_GetTimelinePraise(new Handler(), no, new ApiCallback<List<ApiModelTimelineMstr.TimelinePraise>>() {
                    @Override
                    public void compliateFinish(boolean success, List<ApiModelTimelineMstr.TimelinePraise> praiseList, String message) {
                        if (success && index == currentIndex) {
                            // Only timelinePraise is set on each cell; foodPraise stays null.
                            List<PraiseModel> list = Linq4j.asEnumerable(praiseList).select(new Function1<ApiModelTimelineMstr.TimelinePraise, PraiseModel>() {
                                @Override
                                public PraiseModel apply(ApiModelTimelineMstr.TimelinePraise praise) {
                                    PraiseModel model = new PraiseModel();
                                    model.timelinePraise = praise;
                                    return model;
                                }
                            }).toList();


                            mListViewAdapter.getSource().clear();
                            mListViewAdapter.getSource().addAll(list);
                            mListViewAdapter.notifyDataSetChanged();

                            RefreshTool();
                        }
                    }
                });
            }
        } else {
            // The Food branch mirrors the Timeline one, using the food endpoints and the food
            // fields of the cell models.
            if (index == 0) {
                ApiService.get_Food_GetFoodComment(new Handler(), no, new ApiCallback<List<ApiModelFoodMstr.FoodComment>>() {
                    @Override
                    public void compliateFinish(boolean success, List<ApiModelFoodMstr.FoodComment> commentList, String message) {
                        if (success && index == currentIndex) {
                            List<CommentModel> list = Linq4j.asEnumerable(commentList).select(new Function1<ApiModelFoodMstr.FoodComment, CommentModel>() {
                                @Override
                                public CommentModel apply(ApiModelFoodMstr.FoodComment comment) {
                                    CommentModel model = new CommentModel();
                                    // Only foodComment is set, so the cell's click handlers take
                                    // the food branch.
                                    model.foodComment=comment;
                                    return model;
                                }
                            }).toList();

                            mListViewAdapter.getSource().clear();
                            mListViewAdapter.getSource().addAll(list);
                            mListViewAdapter.notifyDataSetChanged();

                            RefreshTool();
                        }
                    }
                });
            } else {
                ApiService.get_Food_GetFoodPraise(new Handler(), no, new ApiCallback<List<ApiModelFoodMstr.FoodPraise>>() {
                    @Override
                    public void compliateFinish(boolean success, List<ApiModelFoodMstr.FoodPraise> praiseList, String message) {
                        if (success && index == currentIndex) {
                            List<PraiseModel> list = Linq4j.asEnumerable(praiseList).select(new Function1<ApiModelFoodMstr.FoodPraise, PraiseModel>() {
                                @Override
                                public PraiseModel apply(ApiModelFoodMstr.FoodPraise praise) {
                                    PraiseModel model = new PraiseModel();
                                    model.foodPraise=praise;
                                    return model;
                                }
                            }).toList();


                            mListViewAdapter.getSource().clear();
                            mListViewAdapter.getSource().addAll(list);
                            mListViewAdapter.notifyDataSetChanged();

                            RefreshTool();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the cached model for `no` and dereferences it without a check, so an entry must be
     * cached before this runs. Example: comment_count 3 and praise_count 5 give the labels "评论 3"
     * and "赞 5".
     */
    public void RefreshTool() {
        ApiModelTimelineMstr timelineModel;
        ApiModelFoodMstr foodModel;
        if (type == Type.Timeline) {
            timelineModel = ApiModelTimelineMstr.Cache.get(no);
            toolComment.setText("评论 " + timelineModel.getComment_count());
            toolPraise.setText("赞 " + timelineModel.getPraise_count());

            // The comment button is always shown unselected. The praise button is selected when
            // the current user's praise count is above zero, and PostPraise reads that state to
            // choose the next toggle.
            btnComment.setSelected(false);
            btnPraise.setSelected(timelineModel.getMypraise_count() > 0);
        } else {
            foodModel = ApiModelFoodMstr.Cache.get(no);
            toolComment.setText("评论 " + foodModel.getComment_count());
            toolPraise.setText("赞 " + foodModel.getPraise_count());

            btnComment.setSelected(false);
            btnPraise.setSelected(foodModel.getMypraise_count() > 0);
        }
    }
    //endregion

    //region Comment
    public void AddComment(Object comment) {
        // A null comment starts a new top-level comment (the toolbar button). A comment object
        // means a reply to that comment (a tap on a row).
        AddCommentDialog dlg;
        if (type == Type.Timeline) {
            dlg = new AddCommentDialog(mContext, AddCommentDialog.Type.FromTimeline, no, comment);
        } else {
            dlg = new AddCommentDialog(mContext, AddCommentDialog.Type.FromFood, no, comment);
        }

        dlg.dismisCallback = new AddCommentDialog.OnDismisCallback() {
            @Override
            public void onDismis() {
                // A new comment appears only in the comments tab, so nothing is fetched while the
                // praise tab is shown.
                if (currentIndex == 0) {
                    Refresh(currentIndex);
                }
            }
        };

        dlg.show();
    }

    /**
     * Casts the object by `type`, so the caller must pass the comment class that matches it or a
     * ClassCastException is thrown. CommentModel passes the field it was filled with.
     */
    public void deleteComment(Object comment) {
        if (type == Type.Timeline) {
            ApiModelTimelineMstr.TimelineComment timelineComment = (ApiModelTimelineMstr.TimelineComment) comment;

            ApiService.post_Timeline_DeleteComment(new Handler(), no, timelineComment.getComment_no(), new ApiCallback<Boolean>() {
                @Override
                public void compliateFinish(boolean success, Boolean result, String message) {
                    // The callback ignores success and fetches the current tab again in any case.
                    Refresh(currentIndex);
                }
            });
        } else {
            ApiModelFoodMstr.FoodComment foodComment = (ApiModelFoodMstr.FoodComment) comment;

            ApiService.post_Food_DeleteComment(new Handler(), no, foodComment.getComment_no(), new ApiCallback<Boolean>() {
                @Override
                public void compliateFinish(boolean success, Boolean result, String message) {
                    Refresh(currentIndex);
                }
            });
        }
    }
    //endregion

    //region Praise
    public void PostPraise() {
        // Toggles praise optimistically: the new state is the opposite of the button's selected
        // state, and the cached counts change before the request is sent. Example: praise_count 5
        // with the button unselected becomes praise true, praise_count 6 and mypraise_count 1.
        // onClick calls RefreshTool right after this, so the new count shows at once.
        if (type == Type.Timeline) {
            // Only the Timeline branch disables the button; its callback enables it again after
            // the reply.
            btnPraise.setEnabled(false);
            boolean praise = !btnPraise.isSelected();
            ApiModelTimelineMstr model = ApiModelTimelineMstr.Cache.get(no);

            model.setPraise_count(model.getPraise_count() + (praise ? 1 : -1));
            model.setMypraise_count(praise ? 1 : 0);

            // The callback does not read success or result; it only refetches.
            ApiService.post_Timeline_ChangePraise(new Handler(), no, praise, new ApiCallback<Boolean>() {
                @Override
                public void compliateFinish(boolean success, Boolean result, String message) {
                    btnPraise.setEnabled(true);

                    // The praise list changes only on the praise tab, so the comments tab is not
                    // fetched again.
                    if (currentIndex == 1) {
                        Refresh(currentIndex);
                    }
                }
            });
        } else {
            boolean praise = !btnPraise.isSelected();
            ApiModelFoodMstr model = ApiModelFoodMstr.Cache.get(no);

            model.setPraise_count(model.getPraise_count() + (praise ? 1 : -1));
            model.setMypraise_count(praise ? 1 : 0);

            ApiService.post_Food_ChangePraise(new Handler(), no, praise, new ApiCallback<Boolean>() {
                @Override
                public void compliateFinish(boolean success, Boolean result, String message) {
                    if (currentIndex == 1) {
                        Refresh(currentIndex);
                    }
                }
            });
        }
    }
    //endregion

    //region WxShare
    public void WxShare() {
        // Shares a link through WxApiManage. The title is the item's date in "yyyy-M-d" format
        // (publish time for Timeline, food date for Food), the description is a fixed label for
        // the type, and the URL comes from GlobalConfig for `no`.
        if (type == Type.Timeline) {
            ApiModelTimelineMstr model = ApiModelTimelineMstr.Cache.get(no);
            String title = ZFDateUtils.DspDate(model.getPublic_time(), "yyyy-M-d");
            String desc = "班级圈";

            WxApiManage.SendMessage(mContext, desc, title, GlobalConfig.getTimelineUrl(no));
        } else {
            ApiModelFoodMstr model = ApiModelFoodMstr.Cache.get(no);
            String title = ZFDateUtils.DspDate(model.getFood_date(), "yyyy-M-d");
            String desc = "每日食谱";

            WxApiManage.SendMessage(mContext, desc, title, GlobalConfig.getFoodUrl(no));
        }
    }
    //endregion

    //region OnClick
    @Override
    public void onClick(View view) {
        // Tab headers switch to index 0 or 1; the bottom buttons add a comment, toggle praise or
        // share.
        switch (view.getId()) {
            case R.id.tabitem_comment:
                setCurrentIndex(0);
                break;
            case R.id.tabitem_praise:
                setCurrentIndex(1);
                break;
            case R.id.btn_comment:
                AddComment(null);
                break;
            case R.id.btn_praise:
                PostPraise();
                // Must follow PostPraise, which has already updated the cache this reads, so the
                // button state and count change immediately.
                RefreshTool();
                break;
            case R.id.btn_share:
                WxShare();
                break;
            default:
                break;
        }
    }
    //endregion

    //region Cell Models

    public class PraiseModel extends AdapterCellModel {
        /**
         * Inner cell class that reads the outer `type` to choose which of these two fields to
         * show; Refresh sets only the one that matches.
         */
        public ApiModelFoodMstr.FoodPraise foodPraise;
        public ApiModelTimelineMstr.TimelinePraise timelinePraise;

        @Override
        public int getCellLayoutID() {
            // Both cell classes return their own layout, so comment and praise rows inflate
            // different views from the same adapter.
            return R.layout.cell_praise;
        }

        @Override
        public void layoutSubviews(Context context, View view) {
            TextView lblName = view.findViewById(R.id.lbl_name);
            ImageView ivAvatar = view.findViewById(R.id.iv_avatar);

            if (type == Type.Timeline) {
                lblName.setText(timelinePraise.getPraise_user_name());
                HelperUI.setThumbsImage(ivAvatar, timelinePraise.getPraise_user_avatar_url());
            } else {
                lblName.setText(foodPraise.getPraise_user_name());
                HelperUI.setThumbsImage(ivAvatar, foodPraise.getPraise_user_avatar_url());
            }
        }
    }

    /**
     * Inner comment cell; Refresh sets only the field that matches the outer `type`.
     */
    public class CommentModel extends AdapterCellModel {
        public ApiModelFoodMstr.FoodComment foodComment;
        public ApiModelTimelineMstr.TimelineComment timelineComment;

        /**
         * True when the current user wrote this comment. It is set on each bind and read later by
         * the two click listeners below.
         */
        boolean isMy;

        @Override
        public int getCellLayoutID() {
            return R.layout.cell_comment;
        }

        @Override
        public void layoutSubviews(Context context, View view) {
            TextView lblUserName = view.findViewById(R.id.lbl_name);
            TextView lblTime = view.findViewById(R.id.lbl_time);
            TextView lblText = view.findViewById(R.id.lbl_text);
            ImageView ivAvatar = view.findViewById(R.id.iv_avatar);

            ImageButton btnTool = view.findViewById(R.id.btn_tool);

            String replyUserName;
            String toUserName;

            if (type == Type.Timeline) {
                // Compares the user id from MyApplication.getUid() with the comment author's id,
                // ignoring case; getUid() must not return null here. The delete button is shown
                // only on the user's own comments.
                isMy = MyApplication.getUid().equalsIgnoreCase(timelineComment.getReply_user_id());
                btnTool.setVisibility(isMy ? View.VISIBLE : View.GONE);

                lblTime.setText(ZFDateUtils.DspDate(timelineComment.getComment_time(), "yyyy-MM-dd HH:mm"));
                // Either name is replaced by "我" when it is the current user's id, and that label
                // is then passed to getCommentText.
                replyUserName = MyApplication.getUid().equalsIgnoreCase(timelineComment.getReply_user_id()) ? "我" : timelineComment.getReply_user_name();
                toUserName = MyApplication.getUid().equalsIgnoreCase(timelineComment.getTo_user_id()) ? "我" : timelineComment.getTo_user_name();

                lblUserName.setText(replyUserName);
                lblText.setText(getCommentText(replyUserName, toUserName, timelineComment.getComment_text()));
                HelperUI.setThumbsImage(ivAvatar, timelineComment.getReply_user_avatar_url());
            } else {
                isMy = MyApplication.getUid().equalsIgnoreCase(foodComment.getReply_user_id());
                btnTool.setVisibility(isMy ? View.VISIBLE : View.GONE);

                lblTime.setText(ZFDateUtils.DspDate(foodComment.getComment_time(), "yyyy-MM-dd HH:mm"));
                replyUserName = MyApplication.getUid().equalsIgnoreCase(foodComment.getReply_user_id()) ? "我" : foodComment.getReply_user_name();
                toUserName = MyApplication.getUid().equalsIgnoreCase(foodComment.getTo_user_id()) ? "我" : foodComment.getTo_user_name();

                lblUserName.setText(replyUserName);
                lblText.setText(getCommentText(replyUserName, toUserName, foodComment.getComment_text()));
                HelperUI.setThumbsImage(ivAvatar, foodComment.getReply_user_avatar_url());
            }

            // Tapping a row opens a reply to that comment, but only when it is someone else's;
            // tapping one's own comment does nothing. The non-null field picks the branch.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (timelineComment != null) {
                        if (!isMy) {
                            AddComment(timelineComment);
                        }
                    } else if (foodComment != null) {
                        if (!isMy) {
                            AddComment(foodComment);
                        }
                    }
                }
            });

            // This button is visible only when isMy is true, and the check is repeated before
            // deleting.
            btnTool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (timelineComment != null) {
                        if (isMy) {
                            deleteComment(timelineComment);
                        }
                    } else if (foodComment != null) {
                        if (isMy) {
                            deleteComment(foodComment);
                        }
                    }
                }
            });
        }

        /**
         * Every value is HTML-encoded before it goes into the markup, so characters such as < or &
         * in user text show as written. With an empty `to` only the text is shown, in dark grey.
         * Otherwise it reads "A 回复 B:text", with both names in blue and the connector and colon in
         * light grey.
         */
        public Spanned getCommentText(String from, String to, String text) {
            if (ZFObjectUtils.isNullOrEmpty(to)) {
                return Html.fromHtml(String.format("<font color='#333333'>%s</font>", TextUtils.htmlEncode(text)));
            } else {
                return Html.fromHtml(String.format("<font color='#0c89cf'>%s</font> <font color='#999999'>回复</font> <font color='#0c89cf'>%s</font><font color='#999999'>:</font><font color='#333333'>%s</font>", TextUtils.htmlEncode(from), TextUtils.htmlEncode(to), TextUtils.htmlEncode(text)));
            }
        }

    }
    //endregion

    //region Popup Windows

    public class EditModel extends ZFPopupFragmentModel {

        @Override
        public int getLayoutID() {
            // The popup inflates this layout; layoutSubviews below leaves it unchanged.
            return R.layout.layout_editcomment;
        }

        @Override
        public void layoutSubviews(PopupWindow popup, View view) {

        }
    }
    //endregion
}
