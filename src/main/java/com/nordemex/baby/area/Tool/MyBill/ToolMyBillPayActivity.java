/*
 * Shows the detail of one bill and lets the user pay it through one of three channels. reload
 * fetches the bill by bill_no, and on success Refresh reads it from ApiModelBillMstr.Cache to fill
 * the labels and goods list and to pick the channel, writing the menu label into paytype and the
 * channel key into payType. The pay button shows a one-entry menu and dispatches on payType: "ALI"
 * creates a trade through ApiService and opens the returned URL through an app scheme, "WX"
 * requests network permissions and then sends the bill's payment link through WxApiManage, and
 * "CEB" launches a WeChat mini program page for the bill and user. Returning from the
 * scheme-opened app reloads the bill.
 */
package com.nordemex.baby.area.Tool.MyBill;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelBillMstr;
import com.nordemex.baby.library.api.model.ApiModelTrade;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.baby.library.weixin.WxApiManage;
import com.nordemex.core.utils.ZFAppUtils;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.core.utils.ZFDecimalUtils;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFPermissionUtils;
import com.nordemex.ui.Dialog.ZFDialogBeanMenu;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.Arrays;
import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class ToolMyBillPayActivity extends BasePopActivity {

    //Views
    TextView lblMonth;
    TextView lblTTL;
    TextView lblSchool;
    TextView lblPaytype;
    TextView lblPaytime;
    TextView lblNo;
    Button btnPay;

    BaseSmartRefreshLayout mRefresh;
    RecyclerView mListView;
    RecyclerAdapterGeneric<ToolMyBillPayCellModel> mListViewAdapter;

    //Variables
    public final static String TAG = "ToolMyBillPayActivity";

    /**
     * One-element menu source; Refresh overwrites its only entry with the label of the chosen
     * channel, and the pay button shows it as the menu.
     */
    private String[] paytype = new String[1];
    /**
     * Channel key read by the pay menu; it starts as "ALI" and is replaced by Refresh after each
     * successful reload.
     */
    private String payType = "ALI";

    /**
     * The caller starts this screen for result with this code, so it can pick out this screen's
     * return in its own onActivityResult.
     */
    public static final int REQUEST_CODE = 32581;
    /**
     * Request code for the payment app opened in CreatePayOrder; onActivityResult reloads only for
     * this code.
     */
    private static final int activeCode = 1;
    private String bill_no;

    ZFPermissionUtils mPermissionWeixin;

    public static void startActivity(Activity activity, String bill_no) {
        Intent intent = new Intent(activity, ToolMyBillPayActivity.class);
        intent.putExtra("bill_no", bill_no);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_mybill_pay);
        // bill_no keys both the API request and the cache lookups, so it is read before init
        // starts the first reload.
        bill_no = getIntent().getStringExtra("bill_no");
        toolTitle.setText("缴费明细");
        init();

        // Created after init, but it is used only from the pay menu, which can run only after
        // onCreate returns.
        mPermissionWeixin = new ZFPermissionUtils(this, Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE);
        mPermissionWeixin.callback(new ZFPermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(List<String> permission) {

                //发起支付
                ApiModelBillMstr mstr = ApiModelBillMstr.Cache.get(bill_no);
                // The payment link is sent only when the cache holds the bill and its status is at
                // most 1; 2 and 3 are the statuses Refresh shows as paid.
                if (mstr == null)
                    return;
                if (mstr.getEnum_bill_status() > 1)
                    return;

                // Title and content name the student, school, month and bill number, and the
                // bill's own WeChat pay URL is sent with them.
                String title = String.format("%s 支付账单", mstr.getStud_name());
                String content = String.format("%s %s 支付账单: %s", mstr.getSchool_name(), mstr.getBill_month(), mstr.getBill_no());
                WxApiManage.SendMessage(ToolMyBillPayActivity.this, title, content, mstr.getWeixin_payurl());
            }

            @Override
            public void onDenied(List<String> permission, List<String> denied) {

                // Opens the app settings when the callback reports any permission, so the user can
                // grant them there.
                if (permission.size() > 0) {
                    ZFAppUtils.startSettings(ToolMyBillPayActivity.this);
                }

            }
        });
    }

    public void init() {

        lblMonth = findViewById(R.id.lbl_month);
        lblTTL = findViewById(R.id.lbl_ttl);
        lblSchool = findViewById(R.id.lbl_school);
        lblPaytype = findViewById(R.id.lbl_paytype);
        lblPaytime = findViewById(R.id.lbl_paytime);
        lblNo = findViewById(R.id.lbl_no);
        btnPay = findViewById(R.id.btn_pay);

        mListView = findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<>(this);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mListViewAdapter);

        mRefresh = findViewById(R.id.refresh_main);
        // Load-more is switched off with a load max of 0, since the screen shows a single bill; no
        // adapter is bound to the refresh layout, so reload ends the refresh itself.
        mRefresh.setLoadMax(0);
        mRefresh.setEnableLoadMore(false);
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

        //更新数据
        reload(mRefresh);

        //交易处理
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu opens only while Refresh has set the pay label, which it does for every
                // status other than 2 and 3.
                if (btnPay.getText() != "确认缴费") {
                    return;
                }

                // The menu has a single entry, so a negative index is ignored and the switch goes
                // by payType, not by the index.
                ZFDialogUtils.createDialogMenu(Arrays.asList(paytype), new ZFDialogBeanMenu.OnClickListener() {
                    public void onClick(Dialog dialog, int index) {
                        if (index >= 0) {
                            switch (payType) {
                                case "ALI":
                                    CreatePayOrder();
                                    break;
                                case "WX":
                                    mPermissionWeixin.request();
                                    break;
                                case "CEB":
                                    NaviteWxMini();
                                    break;
                            }
                        }
                    }
                }).show(ToolMyBillPayActivity.this, "");
            }
        });
    }

    private void NaviteWxMini() {
        // The API object is created with an app id, and the request built below goes out through
        // sendReq.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        // A null uid or token becomes an empty string, so the path carries "uid=" rather than
        // "uid=null".
        String uid = MyApplication.getUid() == null ? "" : MyApplication.getUid();
        String token = MyApplication.getToken() == null ? "" : MyApplication.getToken();

        // The page path carries bill_no, uid and token as query values; bill_no B1 and uid 7 give
        // "pages/main/payceb/order?bill_no=B1&uid=7&utoken=" followed by the token.
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = "pages/main/payceb/order?bill_no=" + bill_no + "&uid=" + uid + "&utoken=" + token;                  // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    private void CreatePayOrder() {

        //获取支付记录
        ApiModelBillMstr mstr = ApiModelBillMstr.Cache.get(bill_no);

        // No trade is created when the cache holds no bill for bill_no.
        if (mstr == null)
            return;

        String subject = String.format("%s %s 支付账单", mstr.getStud_name(), mstr.getBill_month());
        String body = String.format("%s %s 支付账单: %s", mstr.getSchool_name(), mstr.getBill_month(), mstr.getBill_no());

        final ApiModelTrade model = new ApiModelTrade();
        model.setUid(MyApplication.getUid());
        // The bill number doubles as the out trade number, and the amount is the bill total.
        model.setOutTradeNo(bill_no);
        model.setSubject(subject);
        model.setBody(body);
        model.setAmount(mstr.getBill_amt());
        // Channel code 1 is what makes the callback below choose the alipays scheme.
        model.setChannelCode(1);

        ApiService.post_Pay_CreateBill(new Handler(), model, new ApiCallback<String>() {
            @Override
            public void compliateFinish(boolean succeed, String payurl, String message) {
                if (!succeed) {
                    ZFDialogUtils.showToastCenter(ToolMyBillPayActivity.this, "支付失败：" + message, Toast.LENGTH_SHORT);
                    return;
                } else {

                    // With channel code 1 the schema is the alipays URL with the returned payurl
                    // appended; any other code would build a weixin pay URL instead.
                    String schema = model.getChannelCode() == 1 ? "alipays://platformapi/startapp?appId=20000067&url=" + payurl : "weixin://wap/pay?" + payurl;

                    // Starting the Intent throws when no app handles the scheme; the catch turns
                    // that into a toast instead of a crash.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
                        // Started for result with activeCode, so coming back here triggers a
                        // reload of the bill.
                        startActivityForResult(intent, activeCode);
                    } catch (Exception e) {
                        ZFDialogUtils.showToastCenter(ToolMyBillPayActivity.this, "未检测到支付宝客户端，请安装后重试。", Toast.LENGTH_SHORT);
                        return;
                    }
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the payment app's return is handled; other codes only reach super.
        if (requestCode == activeCode) {
            ZFDialogUtils.showToastCenter(this, "支付处理中", Toast.LENGTH_SHORT);
            reload(mRefresh);
        }
    }

    /**
     * Fetches the bill by number; on success Refresh reads ApiModelBillMstr.Cache instead of the
     * callback's mstr, so it shows what the cache holds for bill_no at that point.
     */
    public void reload(final RefreshLayout refreshlayout) {

        //获取账单信息
        ApiService.get_Bill_GetBill(new Handler(), bill_no, new ApiCallback<ApiModelBillMstr>() {
            @Override
            public void compliateFinish(boolean succeed, ApiModelBillMstr mstr, String message) {
                if (!succeed) {
                    // The toast is skipped when the layout argument is null.
                    if (refreshlayout != null) {
                        ZFDialogUtils.showToastCenter(ToolMyBillPayActivity.this, message, Toast.LENGTH_SHORT);
                    }
                    // finishRefresh(500) ends the pull-to-refresh state after a 500 ms delay; the
                    // success path calls it too.
                    refreshlayout.finishRefresh(500);
                    return;
                }

                //刷新
                Refresh();

                //关闭
                refreshlayout.finishRefresh(500);
            }
        });
    }

    //刷新数据
    private void Refresh() {

        //获取支付记录
        ApiModelBillMstr mstr = ApiModelBillMstr.Cache.get(bill_no);
        // The channel goes by priority: the clear-use flag wins, then the Alipay flag, otherwise
        // WeChat; a bill with both flags true gets "CEB".
        if (mstr.isIs_use_clear()) {
            paytype[0] = "小程序支付";
            payType = "CEB";
        } else if (mstr.getIs_alipay()) {
            paytype[0] = "支付宝支付";
            payType = "ALI";
        } else {
            paytype[0] = "微信支付";
            payType = "WX";
        }

        //数据绑定
        lblMonth.setText(mstr.getBill_month());
        // If DspMoney applies this as a DecimalFormat pattern, an amount of 1234.5 reads "合计 ¥
        // 1,234.50".
        lblTTL.setText("合计 " + ZFDecimalUtils.DspMoney(mstr.getBill_amt(), "¥ #,##0.00"));
        lblSchool.setText(mstr.getSchool_name());
        lblNo.setText("账单编号： " + mstr.getBill_no());

        // Status 2 and 3 show a paid label, the paid background and the recorded pay type and
        // time; any other status shows the pay label, which the button handler checks, and dashes
        // for type and time.
        if (mstr.getEnum_bill_status() == 2) {
            btnPay.setText("已付款待确认");
            btnPay.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_pay_ok));
            lblPaytype.setText(mstr.getPre_pay_type());
            lblPaytime.setText(ZFDateUtils.DspDate(mstr.getPre_pay_time(), "yyyy-MM-dd HH:mm:ss"));
        } else if (mstr.getEnum_bill_status() == 3) {
            btnPay.setText("已付款");
            btnPay.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_pay_ok));
            lblPaytype.setText(mstr.getPre_pay_type());
            lblPaytime.setText(ZFDateUtils.DspDate(mstr.getPre_pay_time(), "yyyy-MM-dd HH:mm:ss"));
        } else {
            btnPay.setText("确认缴费");
            btnPay.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_pay_no));
            lblPaytype.setText("--");
            lblPaytime.setText("--");
        }

        // The goods list is rebuilt from scratch on each refresh, so repeated reloads add no
        // duplicates; when getGoods() is null the list stays empty.
        mListViewAdapter.getSource().clear();
        if (mstr.getGoods() != null) {
            List models = Linq4j.asEnumerable(mstr.getGoods()).select(new Function1<ApiModelBillMstr.BillGoods, ToolMyBillPayCellModel>() {
                public ToolMyBillPayCellModel apply(ApiModelBillMstr.BillGoods goods) {
                    ToolMyBillPayCellModel model = new ToolMyBillPayCellModel();
                    model.goods = goods;
                    return model;
                }
            }).toList();

            mListViewAdapter.getSource().addAll(models);
        }

        // One notifyDataSetChanged covers both the clear and the add.
        mListViewAdapter.notifyDataSetChanged();
    }

}
