/*
 * Hosts five tab fragments under a bottom navigation bar, showing one at a time in a single
 * container. Each fragment is built on first use and then kept, so switching tabs hides and shows
 * them instead of rebuilding them. onCreate clears restored fragments, loads student or school
 * data by platform, wires the bar and picks the first tab. A launch with isReceiver set to "1"
 * opens the message tab when logged in, or the login screen when not; any other launch shows the
 * timeline. Activity results are passed down to every fragment and their children.
 */
package com.nordemex.baby.area;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.area.GrowthAlbum.GrowthAlbumHomeFragment;
import com.nordemex.baby.area.Message.MessageHomeFragment;
import com.nordemex.baby.area.Personal.PersonalHomeFragment;
import com.nordemex.baby.area.Timeline.TimelineHomeFragment;
import com.nordemex.baby.area.Tool.ToolHomeFragment;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelStudMstr;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.baby.library.ui.BaseMainFragment;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFObjectUtils;

import java.util.List;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    public static final String TAG = "MainActivity";
    /**
     * The tab now on screen, compared by identity in switchFragment. It is null until the first
     * switch.
     */
    BaseMainFragment currentFragment;
    BottomNavigationView mNavBottom;

    TimelineHomeFragment mTimelineHomeFragment;
    /**
     * Each tab getter builds its fragment once and then returns that same instance, which lets
     * switchFragment use identity and isAdded to choose between adding and showing.
     */
    private TimelineHomeFragment getFragmentTimeline() {
        if (mTimelineHomeFragment == null) {
            mTimelineHomeFragment = new TimelineHomeFragment();
        }
        return mTimelineHomeFragment;
    }

    //成长相册
    GrowthAlbumHomeFragment mGrowthAlbumHomeFragment;
    private GrowthAlbumHomeFragment getFragmentGrowthAlbum() {
        if (mGrowthAlbumHomeFragment == null) {
            mGrowthAlbumHomeFragment = new GrowthAlbumHomeFragment();
        }
        return mGrowthAlbumHomeFragment;
    }

    //消息
    MessageHomeFragment mMessageHomeFragment;
    private MessageHomeFragment getFragmentMessage() {
        if (mMessageHomeFragment == null) {
            mMessageHomeFragment = new MessageHomeFragment();
        }
        return mMessageHomeFragment;
    }

    ToolHomeFragment mToolHomeFragment;
    private ToolHomeFragment getFragmentTool() {
        if (mToolHomeFragment == null) {
            mToolHomeFragment = new ToolHomeFragment();
        }
        return mToolHomeFragment;
    }

    //个人
    PersonalHomeFragment mPersonalHomeFragment;
    private PersonalHomeFragment getFragmentPersonal() {
        if (mPersonalHomeFragment == null) {
            mPersonalHomeFragment = new PersonalHomeFragment();
        }
        return mPersonalHomeFragment;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // 控件
    // -----------------------------------------------------------------------------------------------------------------

    protected BottomNavigationView getNavBottom() { return findViewById(R.id.nav_bottom); }

    // -----------------------------------------------------------------------------------------------------------------
    // 构造
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Tab fragments restored from a saved state are dropped, so they don't lie under the new ones.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) transaction.remove(fragment);
            transaction.commit();
        }

        // Family builds store the first returned student's id, if any, as the current one. Other platforms
        // request the school list with no handler or callback, so its result is not used here.
        if (GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.Family) {
            ApiService.get_User_Studs(new Handler(), new ApiCallback<List<ApiModelStudMstr>>() {
                @Override
                public void compliateFinish(boolean isOk, List<ApiModelStudMstr> val, String message) {
                    if (isOk && !val.isEmpty()) {
                        MyApplication.setStudId(val.get(0).getStud_id());
                    }
                }
            });
        } else {
            ApiService.get_User_Schools(null, null);
        }

        // Must run before the intent check below, since it assigns mNavBottom.
        init();

        String isReceiver = getIntent().getStringExtra("isReceiver");
        if (isReceiver != null && isReceiver.equals("1")) {
            if(!ZFObjectUtils.isNullOrEmpty(MyApplication.getToken())){
                // Selecting the item goes through onNavigationItemSelected, which switches to the
                // message fragment.
                mNavBottom.setSelectedItemId(R.id.item_message);
            }
            else{
                // No tab is switched to on this path, so the container stays empty behind the
                // login screen.
                LoginActivity.startActivity(this);
            }

        } else {
            //默认显示的界面
            switchFragment(getFragmentTimeline());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The version check runs on every resume, not only at start.
        UIUtils.checkVersion(this, false);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Action
    // -----------------------------------------------------------------------------------------------------------------

    private void init() {
        mNavBottom = findViewById(R.id.nav_bottom);
        mNavBottom.setOnNavigationItemSelectedListener(this);
        HelperUI.disableShiftMode(mNavBottom);
        mNavBottom.setItemIconTintList(null); //着色默认关闭
    }

    /**
     * A repeat tap on the shown tab does nothing. A fragment not yet added is added with its class
     * name as tag, and onShow is not called. An added one is re-shown and gets onShow. The
     * previous tab is hidden in both cases.
     */
    private void switchFragment(BaseMainFragment fragment) {
        if (currentFragment == fragment) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.content_view, fragment, fragment.getClass().getName());
        } else {
            transaction.hide(currentFragment).show(fragment);
            fragment.onShow();
        }
        // Set before commit, so a second call made before the transaction runs already sees the
        // new tab.
        currentFragment = fragment;
        transaction.commit();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Runs on every tab tap, before the switch.
        UIUtils.checkNetworkShow(this);
        switch (item.getItemId()) {
            case R.id.item_timeline:
                switchFragment(getFragmentTimeline());
                return true;
            case R.id.item_growthalbum:
                switchFragment(getFragmentGrowthAlbum());
                return true;
            case R.id.item_message:
                switchFragment(getFragmentMessage());
                return true;
            case R.id.item_tool:
                switchFragment(getFragmentTool());
                return true;
            case R.id.item_personal:
                switchFragment(getFragmentPersonal());
                return true;
        }
        // Unknown items return false, so the bar does not mark them selected.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to every top-level fragment, since none is picked by request code.
        // handleResult then walks each one's children.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null) {
                handleResult(fragment, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Walks depth first. A fragment gets the result before its children, so a tab with one nested
     * child sees it first, then that child, then any of the child's own children.
     */
    private void handleResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        fragment.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
        // Guards against a null list from the child manager before iterating.
        if (fragments != null) {
            for (Fragment childFragment : fragments) {
                if (childFragment != null) {
                    handleResult(childFragment, requestCode, resultCode, data);
                }
            }
        }
    }

}
