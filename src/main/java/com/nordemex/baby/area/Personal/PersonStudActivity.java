/*
 * Screen for one student's details, opened with a stud_id extra. init builds a sectioned
 * pull-to-refresh list and a button that opens the student document page in a uni mini-program.
 * The rows come from getItems, which reads the cached ApiModelStudMstr for stud_id, so that cache
 * entry needs to be present when the screen opens. A pull-to-refresh fetches the user's student
 * list and, on success, rebuilds the rows from the cache again.
 */
package com.nordemex.baby.area.Personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Tool.MySplashView;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelStudMstr;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.baby.library.core.UniJSONObject;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFScreenUtils;
import com.nordemex.ui.RecyclerView.DefaultSectionDecoration;
import com.nordemex.ui.adapter.AdapterSectionModel;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.ArrayList;
import java.util.List;

public class PersonStudActivity extends BasePopActivity
{

    public static final String TAG = "PersonAddressActivity";

    /**
     * Puts stud_id under the "stud_id" key; onCreate reads it back under the same key.
     */
    public static void startActivity(Activity activity, String stud_id)
    {

        Intent intent = new Intent(activity, PersonStudActivity.class);
        intent.putExtra("stud_id", stud_id);
        activity.startActivity(intent);
    }

    public String stud_id;

    BaseSmartRefreshLayout mRefresh;
    RecyclerView mListView;
    Button btnDocm;
    RecyclerAdapterGeneric<PersonStudCellModel> mListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_stud);

        toolTitle.setText("宝贝信息");
        // Read before init, because init calls Refresh and getItems needs stud_id to look up the
        // cached student.
        stud_id = getIntent().getStringExtra("stud_id");
        init();
    }

    public void init()
    {

        mListView = findViewById(R.id.list_main);
        // Section mode makes the adapter take the AdapterSectionModel groups that getItems
        // returns, not plain cells.
        mListViewAdapter = new RecyclerAdapterGeneric(this);
        mListViewAdapter.setHasSection(true);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setAdapter(mListViewAdapter);
        DefaultSectionDecoration sectionDecoration = new DefaultSectionDecoration(this);
        // Adds an 8 dp header gap above each of the two sections.
        sectionDecoration.setHeadHeight(ZFScreenUtils.convertDpToPx(this, 8));
        mListView.addItemDecoration(sectionDecoration);
        mListView.addItemDecoration(UIUtils.DefaultDividerItemDecoration(this, 0));

        mRefresh = findViewById(R.id.refresh_main);

        // Load-more is turned off, so in practice only pull-to-refresh reaches reload; the
        // load-more listener below points to the same method.
        mRefresh.setLoadMax(0);
        mRefresh.setEnableLoadMore(false);
        //init setting of SmartRefreshLayout
        mRefresh.resetDefaultSetting();
        mRefresh.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshlayout)
            {
                reload(refreshlayout);
            }
        });
        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener()
        {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout)
            {

                reload(refreshlayout);
            }
        });

        btnDocm = findViewById(R.id.btnDocument);
        btnDocm.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Any exception from building the params or starting the mini-program is only
                // printed, so a failed tap leaves the screen unchanged.
                try {
                    UniJSONObject params = new UniJSONObject();
                    params.put("stud_id", stud_id);
                    // Opens the page "pages/Stud/document" in the app set by
                    // GlobalConfig.kUniBabyAppId, with MySplashView as the splash and stud_id as
                    // the only parameter.
                    DCUniMPSDK.getInstance().startApp(PersonStudActivity.this, GlobalConfig.kUniBabyAppId, MySplashView.class, "pages/Stud/document", params);
                } catch (Exception anyError) {
                    anyError.printStackTrace();
                }
            }
        });

        Refresh();
    }

    public void reload(final RefreshLayout refreshlayout)
    {
        // The returned student list is not read here; on success Refresh rebuilds the rows from
        // ApiModelStudMstr.Cache.
        ApiService.get_User_Studs(new Handler(), new ApiCallback<List<ApiModelStudMstr>>()
        {

            @Override
            public void compliateFinish(boolean success, List<ApiModelStudMstr> result, String errorMsg)
            {
                // Called on both success and failure, so the refresh spinner always stops; the 500
                // ms argument delays that stop.
                refreshlayout.finishRefresh(500);
                if (!success) {
                    ZFDialogUtils.showToastCenter(PersonStudActivity.this, errorMsg, Toast.LENGTH_SHORT);
                } else {
                    Refresh();
                }
            }
        });
    }

    public void Refresh()
    {

        // Replaces the adapter's whole source with newly built groups and redraws every row, so
        // fields set on older cell models are dropped.
        mListViewAdapter.getSource().clear();
        mListViewAdapter.getSource().addAll(getItems());
        mListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Returns two sections: the first holds avatar, name and class; the second holds card number
     * and family. The adapter therefore shows 3 rows, a section gap, then 2 rows.
     */
    public List getItems()
    {


        ApiModelStudMstr studmstr = ApiModelStudMstr.Cache.get(stud_id);
        //准备标题分组1
        List<AdapterSectionModel> groups = new ArrayList<>();

        AdapterSectionModel groupcell1 = new AdapterSectionModel();
        AdapterSectionModel groupcell2 = new AdapterSectionModel();

        //宝贝头像
        PersonStudCellModel avatarCell = new PersonStudCellModel();
        avatarCell.setCellTitle("宝宝头像");
        avatarCell.setCellName("avatar");
        avatarCell.icon = studmstr.getStud_avatar_url();
        // Only the avatar and family cells get stud_id, since only their click handlers in
        // PersonStudCellModel send it (avatar upload and the family page).
        avatarCell.stud_id = this.stud_id;
        groupcell1.getChilds().add(avatarCell);

        //宝贝信息
        PersonStudCellModel personCell = new PersonStudCellModel();
        personCell.setCellTitle("宝宝信息");
        personCell.setCellName("name");
        // Name, class and card rows show their values in remk and have no click handler in
        // PersonStudCellModel.
        personCell.remk = studmstr.getStud_name();
        groupcell1.getChilds().add(personCell);

        //所在班级
        PersonStudCellModel classCell = new PersonStudCellModel();
        classCell.setCellTitle("所在班级");
        classCell.setCellName("class");
        classCell.remk = studmstr.getLast_class_name();

        groupcell1.getChilds().add(classCell);
        //学生卡号
        PersonStudCellModel cardCell = new PersonStudCellModel();
        cardCell.setCellTitle("学生卡号");
        cardCell.setCellName("card");
        cardCell.remk = studmstr.getCard_no();
        groupcell2.getChilds().add(cardCell);


        //我的家庭
        PersonStudCellModel familyCell = new PersonStudCellModel();
        familyCell.setCellTitle("我的家庭/伙伴");
        familyCell.setCellName("myfamily");
        // The family row shows ">" as its remark text; isMore stays at its default false, so the
        // arrow image is hidden.
        familyCell.remk = ">";
        familyCell.stud_id = stud_id;
        groupcell2.getChilds().add(familyCell);

        groups.add(groupcell1);
        groups.add(groupcell2);

        return groups;
    }

}
