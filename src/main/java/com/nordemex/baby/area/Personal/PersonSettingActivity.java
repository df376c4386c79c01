/*
 * Settings screen that shows account, password, phone, card number and cache size as two sections
 * built from the cached user info. Refresh rebuilds every row through getItems, which reads
 * ApiModelUserInfo.Cache for the current uid. reload asks the server for user info and, on
 * success, calls Refresh. It is started by pull-to-refresh, by a successful card-binding dialog,
 * and by an OK result from the phone-change screen. The first build in init uses the cache
 * directly without any request.
 */
package com.nordemex.baby.area.Personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelUserInfo;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFFileUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.core.utils.ZFScreenUtils;
import com.nordemex.plugin.glide.ZFGlideUtils;
import com.nordemex.ui.RecyclerView.DefaultSectionDecoration;
import com.nordemex.ui.adapter.AdapterSectionModel;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonSettingActivity extends BasePopActivity {
    public final static String TAG = "PersonSettingActivity";
    public static void startActivity(Activity mContext) {
        Intent intent = new Intent(mContext, PersonSettingActivity.class);
        mContext.startActivity(intent);
    }

    RecyclerView mListView;
    RecyclerAdapterGeneric<PersonAuditCellModel> mListViewAdapter;
    BaseSmartRefreshLayout mRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_setting);

        toolTitle.setText("设置");

        init();
    }

    public void init() {
        mListView = findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<>(this);
        // With sections on, the source holds AdapterSectionModel groups whose children are the
        // rows, not a flat list of rows.
        mListViewAdapter.setHasSection(true);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setAdapter(mListViewAdapter);
        DefaultSectionDecoration sectionItemDecoration = new DefaultSectionDecoration(this);
        // Adds a 16dp header gap above each section, converted to pixels for the current screen.
        sectionItemDecoration.setHeadHeight(ZFScreenUtils.convertDpToPx(this, 16));
        mListView.addItemDecoration(sectionItemDecoration);
        mListView.addItemDecoration(UIUtils.DefaultDividerItemDecoration(this, 0));

        mRefresh = findViewById(R.id.refresh_main);
        // Load-more is switched off with a load size of 0 because the rows form one fixed list,
        // not pages.
        mRefresh.setLoadMax(0);
        mRefresh.setEnableLoadMore(false);
        mRefresh.resetDefaultSetting();
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                reload(refreshLayout);
            }
        });
        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                reload(refreshLayout);
            }
        });

        // Calls Refresh, not reload, so the screen first shows cached data. getItems needs a
        // cached user for the current uid, or user.getUser_name() throws a NullPointerException.
        Refresh();
    }

    public void reload(final RefreshLayout refreshlayout) {
        ApiService.get_User_GetUserInfo(new Handler(), new ApiCallback<ApiModelUserInfo>() {
            @Override
            public void compliateFinish(boolean success, ApiModelUserInfo data, String errorMsg) {
                // The refresh indicator is finished before the result is checked, so it stops on
                // both success and failure. refreshlayout must not be null here. Every caller
                // passes either mRefresh or the listener's layout.
                refreshlayout.finishRefresh(500);
                if (!success) {
                    ZFDialogUtils.showToastCenter(PersonSettingActivity.this, errorMsg, Toast.LENGTH_SHORT);
                } else {
                    // The rows are rebuilt by reading the cache again. The returned data object is
                    // not used.
                    Refresh();
                }
            }
        });
    }

    public void Refresh() {
        // The list is cleared and refilled before notifying, so rows are never duplicated between
        // refreshes.
        mListViewAdapter.getSource().clear();
        mListViewAdapter.getSource().addAll(getItems());
        mListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Returns section0 holding only the account row, then section1 holding password, phone, card
     * and cache, in that order.
     */
    public List getItems() {
        ApiModelUserInfo user = ApiModelUserInfo.Cache.get(MyApplication.getUid());
        List<AdapterSectionModel> items = new ArrayList<>();
        AdapterSectionModel section0 = new AdapterSectionModel();
        PersonSettingCellModel account = new PersonSettingCellModel();
        account.setCellTitle("账号信息");
        account.setCellName("account");
        account.remk = user.getUser_name();
        // Only the account row sets hasMore to false. The other rows keep the model's default.
        account.hasMore = false;
        section0.getChilds().add(account);
        AdapterSectionModel section1 = new AdapterSectionModel();
        PersonSettingCellModel pswd = new PersonSettingCellModel();
        pswd.setCellTitle("修改密码");
        pswd.setCellName("pswd");
        // A fixed mask is shown, so no stored value is ever read for the password row.
        pswd.remk = "********";
        section1.getChilds().add(pswd);
        PersonSettingCellModel tel = new PersonSettingCellModel();
        tel.setCellTitle("更改手机号码");
        tel.setCellName("tel");
        // A null or empty phone shows "--". Otherwise the row shows the hidden form from
        // getUser_HiddenPhone, not the raw number.
        tel.remk = ZFObjectUtils.isNullOrEmpty(user.getUser_phone())?"--":user.getUser_HiddenPhone();
        section1.getChilds().add(tel);

        PersonSettingCellModel card = new PersonSettingCellModel();
        card.setCellTitle("我的卡号");
        card.setCellName("card");
        card.remk = ZFObjectUtils.isNullOrEmpty(user.getCard_no())? "--":user.getCard_no();
        // A successful bind reloads user info, so the row picks up the new card number from the
        // cache. A failed or cancelled bind leaves the list as it is.
        card.bindDialogModel.listener = new PersonBindCardDialogModel.OnDismissListener() {
            @Override
            public void OnResult(boolean isSuccess) {
                if (isSuccess) {
                    reload(mRefresh);
                }
            }
        };
        section1.getChilds().add(card);
        PersonSettingCellModel cache = new PersonSettingCellModel();
        cache.setCellTitle("清除缓存");
        cache.setCellName("cache");
        // The displayed size is the app cache folder's byte size plus Glide's cache size, added
        // together and formatted as one value.
        cache.remk = ZFFileUtils.getFormatSize(ZFFileUtils.getDirSize(new File(MyApplication.getAppCachePath()))+ZFGlideUtils.getCacheSize(this));
        section1.getChilds().add(cache);

        items.add(section0);
        items.add(section1);
        return items;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with RESULT_OK triggers a reload. Other codes and cancelled
        // results are ignored.
        switch (requestCode) {
            // The phone-change screen is matched by its own REQUEST_CODE. After it succeeds,
            // reload fetches user info again so the phone row updates.
            case PersonChangeTelActivity.REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    reload(mRefresh);
                }
                break;
            default:
                break;
        }
    }
}
