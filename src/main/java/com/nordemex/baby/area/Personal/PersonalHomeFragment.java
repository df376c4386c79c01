/*
 * Personal home tab. init binds six fixed menu rows, a one-row horizontally scrolling student list
 * and a pull-to-refresh layout, then calls reload. reload sends two separate requests: user info
 * fills the avatar and name, and the student list is wrapped into PersonHomeStudModel cells and
 * handed to mRefresh, which has been bound to the list adapter. The two callbacks do not depend on
 * each other and may finish in either order.
 */
package com.nordemex.baby.area.Personal;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Message.MessageHomeCellModel;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelStudMstr;
import com.nordemex.baby.library.api.model.ApiModelUserInfo;
import com.nordemex.baby.library.ui.BaseMainFragment;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class PersonalHomeFragment extends BaseMainFragment
{

    public static final String TAG = "PersonalHomeFragment";

    BaseSmartRefreshLayout mRefresh;
    ImageView ivAvatar;
    TextView lblName;
    RecyclerView mListStud;
    RecyclerAdapterGeneric<MessageHomeCellModel> mListStudAdapter;

    @Override
    public int getFragmentLayoutId()
    {

        return R.layout.fragment_personal_home;
    }

    @Override
    public void init()
    {

        Context context = getFragmemtView().getContext();
        // Menus are built first from views already in the fragment layout; they do not depend on
        // the list or on network data.
        initMenu();

        ivAvatar = getFragmemtView().findViewById(R.id.iv_avatar);
        lblName = getFragmemtView().findViewById(R.id.lbl_name);

        mListStud = getFragmemtView().findViewById(R.id.list_stud);
        mListStudAdapter = new RecyclerAdapterGeneric(context);
        // One span with horizontal orientation makes a single row of student cards that scrolls
        // sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        mListStud.setLayoutManager(layoutManager);
        mListStud.setAdapter(mListStudAdapter);

        mRefresh = getFragmemtView().findViewById(R.id.refresh_main);

        // Load-more is off, so new data only comes from the first load and pull-to-refresh.
        mRefresh.setLoadMax(0);
        mRefresh.setEnableLoadMore(false);
        // Binding lets mRefresh.notifyDataSetChanged in reload put the new cells into this
        // adapter.
        mRefresh.bindAdapter(mListStudAdapter);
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

        // The first load passes mRefresh itself as the layout, so the callback's null check below
        // passes for this call too.
        reload(mRefresh);
    }

    public void reload(final RefreshLayout refreshlayout)
    {

        //获取个人信息
        ApiService.get_User_GetUserInfo(new Handler(), new ApiCallback<ApiModelUserInfo>()
        {

            @Override
            public void compliateFinish(boolean success, ApiModelUserInfo result, String errorMsg)
            {
                // On failure the avatar and name keep whatever they showed before, with no
                // message.
                if (success) {
                    HelperUI.setAvatarImage(ivAvatar, result.getUser_avatar_url());
                    lblName.setText(result.getUser_name());
                }
            }
        });

        //获取个人相关宝贝信息
        ApiService.get_User_Studs(new Handler(), new ApiCallback<List<ApiModelStudMstr>>()
        {

            @Override
            public void compliateFinish(boolean success, List<ApiModelStudMstr> result, String errorMsg)
            {
                if (!success) {
                    // The toast appears only when a layout was passed; every call in this file
                    // passes one.
                    if (refreshlayout != null) {
                        ZFDialogUtils.showToastCenter(getFragmemtView().getContext(), errorMsg, Toast.LENGTH_SHORT);
                    }
                    // Failure is still reported to mRefresh, with null in place of cells.
                    mRefresh.notifyDataSetChanged(refreshlayout, null, null);
                } else {

                    // Wraps each student record in a PersonHomeStudModel, holding it in mstr, and
                    // keeps the response order. For example, two students give two cards in the
                    // same order.
                    List cells = Linq4j.asEnumerable(result).select(new Function1<ApiModelStudMstr, PersonHomeStudModel>()
                    {
                        @Override
                        public PersonHomeStudModel apply(ApiModelStudMstr studmstr)
                        {

                            PersonHomeStudModel model = new PersonHomeStudModel();
                            model.mstr = studmstr;
                            return model;
                        }
                    }).toList();

                    mRefresh.notifyDataSetChanged(refreshlayout, null, cells);
                }
            }
        });

    }

    /**
     * Each menu row differs only in Key, Name, Icon and the view it is bound to. The models are
     * local and bind straight to fixed views, not through an adapter.
     */
    public void initMenu()
    {
        Context context = getFragmemtView().getContext();
        //通讯录
        PersonHomeMenuModel Menu_Address = new PersonHomeMenuModel();
        Menu_Address.Key="address";
        Menu_Address.Name="通讯录";
        Menu_Address.Icon= R.mipmap.pic_list;
        Menu_Address.layoutSubviews(context, getFragmemtView().findViewById(R.id.menu_1));

        //关于我们
        PersonHomeMenuModel Menu_About = new PersonHomeMenuModel();
        Menu_About.Name = "关于我们";
        Menu_About.Key = "about";
        Menu_About.Icon = R.mipmap.pic_about;
        Menu_About.layoutSubviews(context, getFragmemtView().findViewById(R.id.menu_2));

        //设置
        PersonHomeMenuModel Menu_Setting = new PersonHomeMenuModel();
        Menu_Setting.Key = "setting";
        Menu_Setting.Name = "设置";
        Menu_Setting.Icon = R.mipmap.pic_set;
        Menu_Setting.layoutSubviews(context, getFragmemtView().findViewById(R.id.menu_3));

        //我的作品
        PersonHomeMenuModel Menu_MyProd = new PersonHomeMenuModel();
        Menu_MyProd.Key = "myprod";
        Menu_MyProd.Name = "我的作品";
        Menu_MyProd.Icon = R.mipmap.pic_set;
        Menu_MyProd.layoutSubviews(context, getFragmemtView().findViewById(R.id.menu_prod));

        //我的订单
        PersonHomeMenuModel Menu_Order = new PersonHomeMenuModel();
        Menu_Order.Key = "order";
        Menu_Order.Name = "我的订单";
        Menu_Order.Icon = R.mipmap.pic_check03;
        Menu_Order.layoutSubviews(context, getFragmemtView().findViewById(R.id.menu_order));

        //退出账号
        PersonHomeMenuModel Menu_Quit = new PersonHomeMenuModel();
        Menu_Quit.Key = "quit";
        Menu_Quit.Name = "退出账号";
        Menu_Quit.Icon = R.mipmap.pic_quit;
        // The quit row is bound to menu_4, after the prod and order rows, which use their own
        // named views.
        Menu_Quit.layoutSubviews(context, getFragmemtView().findViewById(R.id.menu_4));
    }

}
