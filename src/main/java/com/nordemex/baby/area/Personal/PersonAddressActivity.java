/*
 * Lists the user's phonebook as one page of contact cells. reload first fetches the phonebook,
 * then fetches an app setting for the school of the first entry. Only after both succeed does it
 * map each entry to a PersonAddressCellModel that carries one shared phone-hide flag.
 * Pull-to-refresh and load-more both call reload, and every path ends with notifyDataSetChanged on
 * mRefresh so the refresh indicator stops.
 */
package com.nordemex.baby.area.Personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelPhonebook;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class PersonAddressActivity extends BasePopActivity {
    public static final String TAG = "PersonAddressActivity";

    public static void startActivity(Activity context) {
        context.startActivity(new Intent(context, PersonAddressActivity.class));
    }

    /**
     * 列表
     */
    RecyclerView mListView;
    /**
     * 适配器
     */
    RecyclerAdapterGeneric<PersonAddressCellModel> mListViewAdapter;
    /**
     * 刷新加载视图
     */
    BaseSmartRefreshLayout mRefresh;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_person_address);
        toolTitle.setText("通讯录");

        init();
    }

    /**
     * Wires the list, adapter and refresh layout, then triggers the first load; the adapter is
     * bound to mRefresh before reload so the refresh layout can push results into it.
     */
    public void init() {
        mListView = findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<>(this);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mListViewAdapter);
        mListView.addItemDecoration(UIUtils.DefaultDividerItemDecoration(this, 0));
        mListView.setBackgroundColor(Color.WHITE);

        mRefresh = findViewById(R.id.refresh_main);

        // 单页
        mRefresh.setLoadMax(0);
        // A load max of zero plus disabled load-more keeps the list to a single page; the
        // load-more listener below would only reload the same data.
        mRefresh.setEnableLoadMore(false);

        mRefresh.bindAdapter(mListViewAdapter);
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

        reload(mRefresh);
    }

    /**
     * Two chained requests: the setting call starts only inside the phonebook callback, because it
     * needs the school id of the first phonebook entry.
     */
    public void reload(final RefreshLayout refreshlayout) {
        ApiService.get_User_GetPhonebook(new Handler(), null,
                new ApiCallback<List<ApiModelPhonebook>>() {
                    @Override
                    public void compliateFinish(boolean success, final List<ApiModelPhonebook> model, String result) {
                        if (success == false) {
                            // The toast is shown only when a refresh layout was passed; the notify
                            // call below runs either way, so a failed load still ends the refresh.
                            if (refreshlayout != null) {
                                ZFDialogUtils.showToastCenter(PersonAddressActivity.this, result, Toast.LENGTH_SHORT);
                            }
                            mRefresh.notifyDataSetChanged(refreshlayout, null, null);
                            return;
                        }


                        // With an empty or null phonebook there is no school id to read, so a
                        // fixed fallback id is sent instead.
                        ApiService.get_System_GetAppSet(new Handler(),
                                model != null && model.size() > 0 ? model.get(0).getSchool_id() : "333",
                                "2",
                                new ApiCallback<String>() {
                                    @Override
                                    public void compliateFinish(boolean success, String appSet, String result) {
                                        // If the setting request fails, the list is left
                                        // unchanged and the refresh is ended.
                                        if (!success) {
                                            if (refreshlayout != null) {
                                                ZFDialogUtils.showToastCenter(PersonAddressActivity.this, result, Toast.LENGTH_SHORT);
                                            }
                                            mRefresh.notifyDataSetChanged(refreshlayout, null, null);
                                            return;
                                        }
                                        // A setting value of exactly "1" hides the phone actions
                                        // and any other value shows them; the one flag is copied
                                        // into every cell.
                                        final Boolean isPhoneHide = appSet.equals("1");

                                        // A null phonebook is mapped as an empty list, so a
                                        // successful call with no data yields zero cells instead
                                        // of a null-pointer failure.
                                        List<PersonAddressCellModel> cells = Linq4j
                                                .asEnumerable(model != null ? model : new ArrayList<ApiModelPhonebook>())
                                                .select(new Function1<ApiModelPhonebook, PersonAddressCellModel>() {
                                                    @Override
                                                    public PersonAddressCellModel apply(ApiModelPhonebook address) {
                                                        PersonAddressCellModel cell = new PersonAddressCellModel();
                                                        cell.address = address;
                                                        cell.isPhoneHide = isPhoneHide;
                                                        return cell;
                                                    }
                                                }).toList();

                                        // Passes the freshly built cells with no last item, the
                                        // same null second argument the failure paths use.
                                        mRefresh.notifyDataSetChanged(refreshlayout, null, cells);
                                    }
                                });
                    }
                });
    }

}
