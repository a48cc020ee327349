/*
 * Exercises the three ways into a refund against the gateway that GatewayTest supplies: a typed
 * order number, a scanned code and the recent list. setUp installs the scanner, saves the terminal
 * number and logs in before building the refund menu. Every successful path ends in the refund
 * helper, which checks the confirmation screen, its amount alert and the order status the gateway
 * reports afterwards.
 */
package com.elralor.powerpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RefundTest extends GatewayTest {

    private RefundMenuActivity menu;

    @Before
    public void setUp() {
        Host.installScanner();
        Host.saveTerminalNo("T001");
        Host.login("S001", "clerk01", "1234");
        menu = Robolectric.buildActivity(RefundMenuActivity.class).setup().get();
    }

    /** Refunds on the confirmation screen that {@code from} opens; checks the dialog and the gateway. */
    private void refund(Activity from, String sysOrderNo, String amount) {
        // from must just have started Refund02CfmActivity, and the order number that screen shows
        // has to match the one asked for.
        Refund02CfmActivity confirm = Host.next(from, Refund02CfmActivity.class);
        assertEquals(sysOrderNo, Host.text(confirm, R.id.txtOrderNoRefund02));
        Host.click(confirm, R.string.btnRefund);
        // amount is the grouped text the alert shows, such as "1,000" for a payment of 1000.
        assertEquals(confirm.getString(R.string.msgTxAmt) + amount, Host.alert());
        // Status "4" from singleorderquery shows that the refund reached the gateway, not only the
        // screen.
        assertEquals("4", Host.resource(Host.call(gateway, "singleorderquery", "sys_order_no", sysOrderNo))
                .optString("sys_order_status"));
    }

    @Test
    public void typedOrderNumberRefunds() {
        String paid = pay("1000");
        Host.click(menu, R.string.btnRefundInput);
        Refund01InputActivity input = Host.next(menu, Refund01InputActivity.class);
        Host.click(input, R.string.btnQuery);
        // An empty field is refused before any request is made.
        assertEquals("訂單編號不可為空", Host.alert());
        Host.answer(false);
        Host.type(input, R.id.edtOrderno, "SYS-1");
        Host.click(input, R.string.btnQuery);
        // "SYS-1" fails the local format check because of its hyphen.
        assertEquals(input.getString(R.string.alertTxNoValidFail), Host.alert());
        Host.answer(false);
        Host.type(input, R.id.edtOrderno, "SYS1");
        Host.click(input, R.string.btnQuery);
        // "SYS1" passes the format check, so the gateway itself answers. Its code and text appear
        // as one message under the refund-failed title.
        assertEquals("1004:查無此訂單", Host.alert());
        assertEquals("退款失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Host.answer(true);
        Host.type(input, R.id.edtOrderno, paid);
        Host.click(input, R.string.btnQuery);
        refund(input, paid, "1,000");
    }

    @Test
    public void scannedOrderCodeRefunds() {
        String paid = pay("150");
        Host.click(menu, R.string.btnRefundScan);
        // The space in "SYS 1" fails the QR code check, and the scan button must be pressed again
        // before the next scan counts.
        Host.scanned(menu, "SYS 1");
        assertEquals(menu.getString(R.string.alertQRCodeValidFail), Host.alert());
        Host.answer(false);
        Host.click(menu, R.string.btnRefundScan);
        Host.scanned(menu, paid);
        refund(menu, paid, "150");
    }

    @Test
    public void recentListHoldsOnlyPaidPurchases() {
        String paid = pay("150");
        pay("1500");
        Host.call(gateway, "refund", "sys_order_no", pay("200"));
        Host.click(menu, R.string.btnRefundLast);
        Refund01QryActivity list = Host.next(menu, Refund01QryActivity.class);
        // Waiting for any row and then demanding exactly one makes sure the other two purchases
        // are left out, not just slow to appear.
        Host.waitFor(() -> list.getRecordAdapter().getCount() > 0);
        assertEquals(1, list.getRecordAdapter().getCount());
        assertEquals(paid, list.getRecordAdapter().getRecord(0).getSysOrderNo());
    }
}
