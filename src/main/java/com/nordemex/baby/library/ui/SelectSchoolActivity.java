/*
 * Shows the user's schools in a searchable list and returns the tapped school's id to the calling
 * activity. Callers start it with startActivity and read the chosen id with getResult once the
 * result arrives under REQUEST_CODE. init wires the search box, list and refresh layout, then
 * calls reload. reload fetches the schools into source. search filters source into the refresh
 * layout. Each cell's click calls CloseAndResult, which sets the result and finishes the activity.
 */
package com.nordemex.baby.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelSchoolMstr;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.AdapterCellModel;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class SelectSchoolActivity extends BasePopActivity {
    /**
     * Request code passed to startActivityForResult; callers compare it in onActivityResult before
     * calling getResult.
     */
    public static final int REQUEST_CODE = 32569;

    public static void startActivity(Activity activity, String activeSchoolId) {
        Intent it = new Intent(activity, SelectSchoolActivity.class);
        it.putExtra("school_id", activeSchoolId);
        activity.startActivityForResult(it, REQUEST_CODE);
    }

    SearchView svMain;
    RecyclerView mListView;
    RecyclerAdapterGeneric<ToolSearchCellModel> mListViewAdapter;
    BaseSmartRefreshLayout mRefresh;

    /**
     * Id of the currently chosen school from the launching intent; reload marks the matching cell,
     * and a null value marks none.
     */
    private String activeSchoolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school);
        activeSchoolId = getIntent().getStringExtra("school_id");

        toolTitle.setText("选择学校");

        init();
    }

    /**
     * Makes the search plate's background transparent through reflection. getDeclaredField looks
     * only at the runtime class itself, so a SearchView subclass throws NoSuchFieldException. That
     * exception, like any other here, is printed and ignored.
     */
    public void hidenSearchViewLine(SearchView searchView) {
        try {
            if (searchView != null) {
                Class<?> argClass = searchView.getClass();
                // mSearchPlate是要获取的属性名
                Field ownField = argClass.getDeclaredField("mSearchPlate");
                ownField.setAccessible(true);
                View mView = (View) ownField.get(searchView);
                mView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        svMain = findViewById(R.id.sv_main);
        // Keeps the query field expanded from the start instead of collapsed to an icon.
        svMain.setIconifiedByDefault(false);
        svMain.onActionViewExpanded();

        hidenSearchViewLine(svMain);

        svMain.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, so submitting needs no extra handling.
                search(newText);
                return false;
            }
        });

        mListView = findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<>(this);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.addItemDecoration(UIUtils.DefaultDividerItemDecoration(this, 15));
        mListView.setAdapter(mListViewAdapter);

        mRefresh = findViewById(R.id.refresh_main);
        // Load-more is turned off, but its listener below still reloads the whole list rather than
        // a next page.
        mRefresh.setLoadMax(0);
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
        // Runs after the adapter is bound, so the first result has a target to fill.
        reload(mRefresh);
    }

    /**
     * Unfiltered cell models from the last successful reload; null until then.
     */
    private List<ToolSearchCellModel> source;

    private void search(String filter) {
        // the school list may not have been loaded yet
        if (source == null) {
            return;
        }
        List<ToolSearchCellModel> lst = new ArrayList<>();
        for (ToolSearchCellModel item : source) {
            // Name and id are joined and matched case-sensitively as one string. For example, name
            // "Sun" with id "S01" gives "SunS01", so the filter "nS0" matches across the join. An
            // empty filter keeps every item.
            String t = item.mstr.getSchool_name() + item.mstr.getSchool_id();
            if (filter.length() == 0 || t.indexOf(filter) >= 0) {
                lst.add(item);
            }
        }
        mRefresh.notifyDataSetChanged(mRefresh, null, lst);
    }

    public void reload(final RefreshLayout refreshlayout) {
        ApiService.get_User_Schools(new Handler(), new ApiCallback<List<ApiModelSchoolMstr>>() {
            @Override
            public void compliateFinish(boolean success, List<ApiModelSchoolMstr> data, String Msg) {
                if (success) {
                    // Builds a new cell model per school, so selection flags are recomputed
                    // against activeSchoolId on each reload.
                    source = Linq4j.asEnumerable(data).select(new Function1<ApiModelSchoolMstr, ToolSearchCellModel>() {
                        @Override
                        public ToolSearchCellModel apply(ApiModelSchoolMstr p1) {
                            ToolSearchCellModel smp = new ToolSearchCellModel();
                            smp.mstr = p1;
                            smp.isSelect = p1.getSchool_id().equalsIgnoreCase(activeSchoolId);
                            return smp;
                        }
                    }).toList();
                    // Reapplies the current query so a refresh keeps the user's filter.
                    search(svMain.getQuery().toString());
                } else {
                    // The toast is shown only when a refresh layout was passed; the list is still
                    // notified with a null list either way.
                    if (refreshlayout != null) {
                        ZFDialogUtils.showToastCenter(SelectSchoolActivity.this, Msg, Toast.LENGTH_SHORT);
                    }
                    mRefresh.notifyDataSetChanged(refreshlayout, null, null);
                }
            }
        });
    }

    /**
     * Returns the school id under "select" with RESULT_OK and closes this screen.
     */
    public void CloseAndResult(String result) {
        Intent it = new Intent();
        it.putExtra("select", result);
        setResult(RESULT_OK, it);
        finish();
    }

    public static String getResult(Intent it) {
        return it.getStringExtra("select");
    }

    /**
     * Declared as an inner class so that a cell's click can call CloseAndResult on the enclosing
     * activity.
     */
    public class ToolSearchCellModel extends AdapterCellModel {
        public ApiModelSchoolMstr mstr;
        public boolean isSelect;

        @Override
        public void layoutSubviews(Context context, View rootView) {
            TextView lblName = rootView.findViewById(R.id.lbl_name);
            TextView lblSchoolId = rootView.findViewById(R.id.lbl_desc);

            lblName.setText(mstr.getSchool_name());
            lblSchoolId.setText(mstr.getSchool_id());
            // Highlights the school that was active when this screen opened.
            lblName.setTextColor(ContextCompat.getColor(context, isSelect ? R.color.app358efc : R.color.app333333));
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseAndResult(mstr.getSchool_id());
                }
            });
        }

        @Override
        public int getCellLayoutID() {
            return R.layout.cell_selectschool_item;
        }
    }
}
