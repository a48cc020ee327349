/*
 * Drives the query screens against the gateway that GatewayTest provides. Each test records
 * payments and a refund through pay and Host.call, then builds Query01Activity and waits for its
 * record adapter to fill. It then checks totals, filters, paging and date ranges, or opens each
 * row's detail screen and presses the one action that screen shows. Every read of the list goes
 * through rows, because the records arrive after setup returns. setUp must save the terminal
 * number and log in before any screen is built.
 */
package com.elralor.powerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class QueryTest extends GatewayTest {

    /**
     * Assigned by each test just before it calls rows; rows reads it, so it must be set first.
     */
    private Query01Activity query;

    @Before
    public void setUp() {
        Host.saveTerminalNo("T001");
        Host.login("S001", "clerk01", "1234");
    }

    /**
     * Waits through Host.waitFor until the adapter holds exactly count records, so a page of
     * another size never satisfies it.
     */
    private void rows(int count) {
        Host.waitFor(() -> query.getRecordAdapter().getCount() == count);
    }

    /**
     * Returns the latest dialog only once it contains viewId. Waiting for that view, rather than
     * for any dialog, keeps an earlier dialog from being returned.
     */
    private static Dialog dialog(int viewId) {
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so the month passes through
     * unchanged.
     */
    private static void date(Dialog dialog, int pickerId, Calendar day) {
        ((DatePicker) dialog.findViewById(pickerId)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void listsTodayWithTotalsFiltersPagesAndDateRanges() {
        pay("1000");
        pay("500");
        Host.call(gateway, "refund", "sys_order_no", pay("300"));
        query = Robolectric.buildActivity(Query01Activity.class).setup().get();
        rows(4);
        StringBuilder totals = new StringBuilder();
        for (int id : new int[]{R.id.txtSum, R.id.txtSumCount, R.id.txtPay, R.id.txtPayCount,
                R.id.txtRefund, R.id.txtRefundCount}) {
            totals.append(Host.text(query, id)).append(' ');
        }
        // Purchases of 1000, 500 and 300, with the 300 refunded, give these six totals. Paid is
        // 1,800 over 3 purchases and refunded is 300 over 1. Net is 1,800 − 300 = 1,500 over 3 + 1
        // = 4 records.
        assertEquals("1,500 4 1,800 3 300 1 ", totals.toString());

        Spinner type = query.findViewById(R.id.spinnerOrderStatus);
        // Selection 1 keeps only purchases (type O, three rows) and selection 2 keeps only refunds
        // (type R, one row); selection 0 below shows all types again.
        type.setSelection(1);
        rows(3);
        for (int i = 0; i < 3; i++) {
            assertEquals("O", query.getRecordAdapter().getRecord(i).getTransactionType());
        }
        type.setSelection(2);
        rows(1);
        assertEquals("R", query.getRecordAdapter().getRecord(0).getTransactionType());

        // 47 more purchases make 4 + 47 = 51 records, one more than the 50 rows a page shows, so
        // there are two pages and the second holds one row.
        for (int i = 0; i < 47; i++) {
            pay("10");
        }
        type.setSelection(0);
        rows(50);
        assertEquals("1 / 2", Host.text(query, R.id.btPageIdx));
        Host.click(query, R.string.btnNextPage);
        rows(1);
        assertEquals("2 / 2", Host.text(query, R.id.btPageIdx));
        Host.click(query, R.string.btnPrePage);
        rows(50);
        assertEquals("1 / 2", Host.text(query, R.id.btPageIdx));
        // Clicking the page label opens a number picker; choosing 2 and pressing OK must jump
        // straight to the last page.
        Host.click(query, "1 / 2");
        Dialog pages = dialog(R.id.numberPicker1);
        ((NumberPicker) pages.findViewById(R.id.numberPicker1)).setValue(2);
        pages.findViewById(R.id.btOk).performClick();
        rows(1);
        assertEquals("2 / 2", Host.text(query, R.id.btPageIdx));

        ((Spinner) query.findViewById(R.id.spinnerTime)).setSelection(4);
        // Spinner entry 4 opens the custom range dialog. An end day before the start day must be
        // refused with alertDateEndStart, and the dialog stays open for new dates.
        Dialog dates = dialog(R.id.dateStart);
        Calendar day = Calendar.getInstance();
        date(dates, R.id.dateStart, day);
        day.add(Calendar.DATE, -1);
        date(dates, R.id.dateEnd, day);
        dates.findViewById(R.id.btOk).performClick();
        assertEquals(query.getString(R.string.alertDateEndStart), Host.alert());
        Host.answer(false);
        // day is now yesterday, so the range from yesterday to today holds all 51 records: the
        // first page shows 50 and the count shows 51.
        date(dates, R.id.dateStart, day);
        date(dates, R.id.dateEnd, Calendar.getInstance());
        dates.findViewById(R.id.btOk).performClick();
        rows(50);
        assertEquals("51", Host.text(query, R.id.txtSumCount));
    }

    @Test
    public void detailShowsTheActionItsRowCallsForAndRunsIt() {
        // Only the 200 purchase is refunded, so the list holds four rows and the refund is the
        // newest.
        String paid = pay("150");
        String refunded = pay("200");
        pay("1500");
        JSONObject refund = Host.resource(Host.call(gateway, "refund", "sys_order_no", refunded));
        query = Robolectric.buildActivity(Query01Activity.class).setup().get();
        rows(4);
        // Newest first: the refund, the waiting order, the refunded and the paid purchase.
        int[] actions = {R.id.btQueryOrder, R.id.btRecheck, R.id.btRefundQuery, R.id.btRefund};
        Query02DetailActivity[] details = new Query02DetailActivity[4];
        ListView list = query.findViewById(R.id.lv_record);
        for (int i = 0; i < 4; i++) {
            // getView builds the row and performClick opens its detail screen, which Host.next
            // then takes from the query activity.
            list.getAdapter().getView(i, null, list).performClick();
            details[i] = Host.next(query, Query02DetailActivity.class);
            // btOk never appears in actions, so it must be hidden on all four detail screens,
            // while exactly the row's one action is visible.
            for (int id : new int[]{R.id.btRefund, R.id.btRefundQuery, R.id.btQueryOrder, R.id.btRecheck, R.id.btOk}) {
                assertEquals(id == actions[i], details[i].findViewById(id).getVisibility() == View.VISIBLE);
            }
        }

        Host.click(details[0], R.string.btnQueryOrder);
        Query03OrderActivity order = Host.next(details[0], Query03OrderActivity.class);
        // Querying the refund row opens the order screen for the refund's own sys order number,
        // not the purchase it reverses.
        assertEquals(refund.optString("refund_sys_order_no"), Host.text(order, R.id.txtShowSysOrderNo));

        Host.click(details[1], R.string.btnRecheck);
        // Rechecking the order that still waits for the payer reports the order_status_0Detail
        // text.
        assertEquals(query.getString(R.string.order_status_0Detail), Host.alert());
        Host.answer(false);

        Host.click(details[2], R.string.btnRefundQuery);
        String info = Host.text(Host.next(details[2], Query03RefundInfoActivity.class), R.id.txtDetail);
        // The refund info screen must list the refund number the gateway returned and the amount
        // 200, which has no grouping because it is below 1,000.
        assertTrue(info, info.contains("退款編號：" + refund.optString("store_refund_no")) && info.contains("退款金額：200"));

        Host.click(details[3], R.string.btnRefund);
        Refund02CfmActivity confirm = Host.next(details[3], Refund02CfmActivity.class);
        Host.click(confirm, R.string.btnRefund);
        // Refunding the paid row goes through the same confirmation screen as the refund menu. The
        // 150 shows ungrouped, and the gateway must afterwards report status "4" for that order.
        assertEquals(query.getString(R.string.msgTxAmt) + "150", Host.alert());
        assertEquals("4", Host.resource(Host.call(gateway, "singleorderquery", "sys_order_no", paid))
                .optString("sys_order_status"));
    }
}
