/*
 * Robolectric tests that log in through loginFor, open the attendance and billing tools from the
 * Tools grid with openTool, and check the rows, labels and dialogs those screens show. The helpers
 * chain: bills opens the bill list and waits for its rows, pay taps a row's card and waits for the
 * pay screen's item rows, and label reads a view anywhere in a screen's window. The payment test
 * ends by querying the server through api to confirm that no channel changed any of the three
 * bills. It therefore relies on the seeded server data that the other tests also read.
 */
package com.nordemex.baby.area.Tool;

import static com.nordemex.baby.area.Tool.ToolHomeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.nordemex.baby.AppTestBase;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Tool.MyBill.ToolMyBillActivity;
import com.nordemex.baby.area.Tool.MyBill.ToolMyBillHistoryActivity;
import com.nordemex.baby.area.Tool.MyBill.ToolMyBillPayActivity;
import com.nordemex.baby.area.Tool.MyCheck.ToolMyCheckActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 39–41: a child's attendance records, bills, bill history and paying a bill. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BillCheckTest extends AppTestBase {

    /**
     * Waits for exactly three rows so that row(list, i) has a view holder for i from 0 to 2, which
     * the payment test indexes directly.
     */
    static ToolMyBillActivity bills() {
        ToolMyBillActivity a = openTool(loginFor("parent1", "principal1"), "缴费管理", ToolMyBillActivity.class);
        waitFor(() -> rows(a) == 3);
        return a;
    }

    /** Opens the pay screen of list row i and waits for the bill. */
    static ToolMyBillPayActivity pay(Activity list, int i) {
        // The card tap starts the pay screen and next returns it. Waiting for item rows ensures
        // the bill has loaded before any label is read.
        row(list, i).findViewById(R.id.card_main).performClick();
        ToolMyBillPayActivity pay = next(list, ToolMyBillPayActivity.class);
        waitFor(() -> rows(pay) > 0);
        return pay;
    }

    /**
     * Searches the whole decor view rather than a list row, so it reaches labels in the pay
     * screen's header and footer.
     */
    static String label(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void checkRecordsTellArrivalFromDeparture() {
        ToolMyCheckActivity a = openTool(loginFor("parent1", "principal1"), "幼儿考勤", ToolMyCheckActivity.class);
        waitFor(() -> rows(a) == 4);
        View left = row(a, 0), came = row(a, 1);
        assertEquals("学生离校通知", text(left, R.id.lbl_type));
        assertEquals("2024-05-21 17:05", text(left, R.id.lbl_time));
        assertEquals("阳光幼儿园", text(left, R.id.lbl_school));
        assertEquals("学生到校通知", text(came, R.id.lbl_type));
        assertEquals("2024-05-21 08:10", text(came, R.id.lbl_time));
    }

    @Test
    public void currentBillsAndPaidHistory() {
        ToolMyBillActivity list = bills();
        assertEquals("2024-06", text(row(list, 0), R.id.lbl_name));
        assertEquals("2024年5月25", text(row(list, 0), R.id.lbl_time));
        assertEquals("查看历史账单", list.toolRight.getText().toString());
        list.toolRight.performClick();
        ToolMyBillHistoryActivity history = next(list, ToolMyBillHistoryActivity.class);
        waitFor(() -> rows(history) == 2);
        assertEquals("2024-05", text(row(history, 0), R.id.lbl_name));
        assertEquals("2024-04", text(row(history, 1), R.id.lbl_name));

        // a paid bill shows its state and payment, and offers no payment
        ToolMyBillPayActivity paid = pay(history, 0);
        // On a paid bill the pay button carries the status text instead of an action.
        assertEquals("已付款", label(paid, R.id.btn_pay));
        assertEquals("支付宝", label(paid, R.id.lbl_paytype));
        assertEquals("2024-04-26 10:00:00", label(paid, R.id.lbl_paytime));
        // Tapping it must not add a fragment. findFragmentByTag with an empty tag returns null
        // here only once pending transactions have run and nothing was added.
        paid.findViewById(R.id.btn_pay).performClick();
        paid.getFragmentManager().executePendingTransactions();
        assertNull(paid.getFragmentManager().findFragmentByTag(""));
        // The second history bill shows its own status text, different from the first's.
        assertEquals("已付款待确认", label(pay(history, 1), R.id.btn_pay));
    }

    @Test
    public void payingThroughEachChannelLeavesTheBillUnpaid() throws Exception {
        // normal permissions, granted at install; and no payment app is installed here
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE);
        // With checkActivities(true), startActivity throws for intents that no activity resolves,
        // so a channel that hands off to a payment app ends in its not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ToolMyBillActivity list = bills();
        // 8005: WeChat pay-URL share
        ToolMyBillPayActivity wx = pay(list, 0);
        assertEquals("2024-06", label(wx, R.id.lbl_month));
        assertEquals("合计 ¥ 160.00", label(wx, R.id.lbl_ttl));
        assertEquals("阳光幼儿园", label(wx, R.id.lbl_school));
        assertEquals("账单编号： 8005", label(wx, R.id.lbl_no));
        assertEquals("园服", text(row(wx, 0), R.id.lbl_name));
        assertEquals("¥ 160.00", text(row(wx, 0), R.id.lbl_amt));
        assertEquals("--", label(wx, R.id.lbl_paytype));
        assertEquals("确认缴费", label(wx, R.id.btn_pay));
        wx.findViewById(R.id.btn_pay).performClick();
        tapDialog(wx, "微信支付");
        assertEquals("未安装微信", lastToast());

        // 8004: Pay/CreateBill, then the Alipay app
        ToolMyBillPayActivity ali = pay(list, 1);
        ali.findViewById(R.id.btn_pay).performClick();
        tapDialog(ali, "支付宝支付");
        // waitForToast is used instead of lastToast because this channel calls the server first,
        // and the toast appears only after that response.
        waitForToast("未检测到支付宝客户端，请安装后重试。");

        // 8003: the WeChat mini-program
        ToolMyBillPayActivity mini = pay(list, 2);
        assertEquals("合计 ¥ 1,530.00", label(mini, R.id.lbl_ttl));
        assertEquals(2, rows(mini));
        mini.findViewById(R.id.btn_pay).performClick();
        mini.getFragmentManager().executePendingTransactions();
        // Asserting that the entry exists first gives a clear failure; otherwise tapDialog would
        // fail on a null view.
        assertNotNull(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "小程序支付"));
        tapDialog(mini, "小程序支付");

        // Each bill is re-read from the server and must still report enum_bill_status 1, and the
        // list must still hold three rows.
        for (String no : new String[]{"8003", "8004", "8005"}) {
            String bill = api("Bill/GetBill?bill_no=" + no);
            assertTrue(bill, bill.contains("\"enum_bill_status\":1"));
        }
        assertEquals(3, rows(list));
    }
}
