/*
 * Drives the payment screen against the gateway after logging in. Keypad entry shows grouped
 * amounts and evaluates operators left to right. A scanned code either pays at once, is refused
 * with the gateway's code, or waits on Pay03ProcActivity until the payer answers by HTTP. The QR
 * flow shows the payer URL as a QR code and waits the same way. Cancelling while waiting revokes
 * the order, which the gateway then reports as status "3".
 */
package com.elralor.powerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PayTest extends GatewayTest {

    private Pay01Activity pay;

    @Before
    public void setUp() {
        // The scanner must be installed before any scan, so IntentIntegrator finds it instead of
        // offering to install it.
        Host.installScanner();
        pay = Host.login("S001", "clerk01", "1234");
    }

    /** Presses the keypad keys (separated by spaces) and gives the amount display. */
    private String keys(String keys) {
        // Each space-separated token is the text of one keypad button, so "00" is a single key.
        for (String key : keys.split(" ")) {
            Host.click(pay, key);
        }
        return Host.text(pay, R.id.txtNum);
    }

    /** Types the amount, taps scan-to-pay and hands the scanner's code back. */
    private void scanPay(String keys, String code) {
        keys(keys);
        Host.click(pay, R.string.btnScanPay);
        Host.scanned(pay, code);
    }

    /** Taps scan-to-pay on an amount the screen refuses: no scanner opens; gives the alert. */
    private String refused(String keys) {
        keys(keys);
        Host.click(pay, R.string.btnScanPay);
        // A refused amount starts no scanner activity; the alert is read and then dismissed.
        assertNull(shadowOf(pay).getNextStartedActivity());
        String message = Host.alert();
        Host.answer(false);
        return message;
    }

    private String state(String storeOrderNo) {
        // Asks the gateway for the order's current status; "0" is seen while the order waits and
        // "3" once it is revoked.
        return Host.resource(Host.call(gateway, "orderstatusrefresh", "store_order_no", storeOrderNo))
                .optString("sys_order_status");
    }

    @Test
    public void keypadShowsTheAmountAndEvaluatesLeftToRight() {
        // Digits are grouped by thousands, DEL drops the last digit and 00 appends two zeros (123
        // becomes 12,300).
        assertEquals("1,234", keys("1 2 3 4"));
        assertEquals("123", keys("DEL"));
        assertEquals("12,300", keys("00"));
        assertEquals("0", keys("C"));
        // "2 + 3 X" shows 5 because the pending sum is worked out when X is pressed; "4 =" then
        // gives 5 × 4 = 20.
        assertEquals("5", keys("2 + 3 X"));
        assertEquals("20", keys("4 ="));
        // A new payment screen starts at 0, so the amount is not kept between instances.
        Pay01Activity again = Robolectric.buildActivity(Pay01Activity.class).setup().get();
        assertEquals("0", Host.text(again, R.id.txtNum));
    }

    @Test
    public void scannedCodePaysWaitsForThePayerOrIsRefused() throws Exception {
        // The missing terminal number is checked before the amount; then a zero amount and a
        // non-integer 1.5 are refused in turn.
        assertEquals(pay.getString(R.string.alertTerminalNo), refused("1 5 0"));
        Host.saveTerminalNo("T001");
        assertEquals(pay.getString(R.string.alertAmountZero), refused("C"));
        assertEquals(pay.getString(R.string.alertAmountNotInt), refused("1 . 5"));

        scanPay("1 5 0", "1234567890");
        // This code and amount are accepted at once, so the result screen opens directly with the
        // amount as NTD 150.
        assertEquals("NTD 150", Host.text(Host.next(pay, Pay03OkActivity.class), R.id.txtAmount));

        scanPay("2 0 0", "ABC123");
        // The gateway refuses the code ABC123 with 1006; the alert's title is the payment-failed
        // text.
        assertTrue(Host.alert().startsWith("1006:"));
        assertEquals(pay.getString(R.string.msgPayFail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Host.answer(true);

        scanPay("1 5 0 0", "1234567890");
        // This payment is left waiting for the payer, so the waiting screen opens instead of the
        // result.
        ActivityController<Pay03ProcActivity> proc = Host.opened(pay, Pay03ProcActivity.class);
        // A full stop and restart of the waiting screen must not stop it from seeing the payer's
        // answer.
        proc.pause().stop().restart().start().resume();
        // The payer accepts by HTTP, and the waiting screen then opens the result with NTD 1,500.
        Host.payer(gateway, proc.get().getIntent().getStringExtra("store_order_no"), true);
        assertEquals("NTD 1,500", Host.text(Host.next(proc.get(), Pay03OkActivity.class), R.id.txtAmount));
        proc.pause().stop();
    }

    @Test
    public void cancelWhilePayingRevokesAndReturnsToPayment() throws Exception {
        Host.saveTerminalNo("T001");
        scanPay("2 0 0 0", "1234567890");
        ActivityController<Pay03ProcActivity> proc = Host.opened(pay, Pay03ProcActivity.class);
        String orderNo = proc.get().getIntent().getStringExtra("store_order_no");
        // Answering no to the cancel prompt leaves the order waiting with status "0".
        Host.click(proc.get(), R.string.btnCancel);
        Host.answer(false);
        assertEquals("0", state(orderNo));

        Host.click(proc.get(), R.string.btnCancel);
        // Answering yes revokes the order, returns to the payment screen and leaves status "3".
        assertEquals(pay.getString(R.string.isRevoke), Host.alert());
        Host.answer(true);
        Host.next(proc.get(), Pay01Activity.class);
        assertEquals("3", state(orderNo));
        proc.pause().stop();
    }

    @Test
    public void qrCodePaysOnceThePayerAcceptsOrIsRevoked() throws Exception {
        Host.saveTerminalNo("T001");
        keys("1 5 0 0");
        Host.click(pay, R.string.btnShowQr);
        ActivityController<Pay02QrcodeActivity> qr = Host.opened(pay, Pay02QrcodeActivity.class);
        String orderNo = qr.get().getIntent().getStringExtra("store_order_no");
        // The QR screen writes two spaces after NTD, unlike the result screen.
        assertEquals("NTD  1,500", Host.text(qr.get(), R.id.txtShowPayAmount));
        // The QR image is read back pixel by pixel and decoded with ZXing; its text must be the
        // order's payer URL.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.get().findViewById(R.id.imageView)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals(gateway.payerUrl(orderNo), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
        // After the barcode lookup, the session's barcode sequence is B02.
        assertEquals("B02", BaseActivity.storeInfo.getBarcodeSeq());

        // Pausing and resuming must keep the QR screen waiting, so the payer's acceptance still
        // opens the result.
        qr.pause().resume();
        Host.payer(gateway, orderNo, true);
        assertEquals("NTD 1,500", Host.text(Host.next(qr.get(), Pay03OkActivity.class), R.id.txtAmount));
        qr.pause().stop();

        keys("3 0 0");
        Host.click(pay, R.string.btnShowQr);
        qr = Host.opened(pay, Pay02QrcodeActivity.class);
        // Cancelling and answering yes finishes the QR screen and revokes its order to status "3".
        Host.click(qr.get(), R.string.btnCancel);
        Host.answer(true);
        Host.waitFor(qr.get()::isFinishing);
        assertEquals("3", state(qr.get().getIntent().getStringExtra("store_order_no")));
        qr.pause().stop();
    }

    @Test
    public void aFailedBarcodeLookupLetsTheQrCodeBeTriedAgain() {
        Host.saveTerminalNo("T001");
        // With the gateway stopped, the barcode lookup cannot reach it and an alert is shown.
        gateway.stop();
        keys("1 5 0");
        Host.click(pay, R.string.btnShowQr);
        String unreachable = Host.alert();
        Host.answer(false);
        // A second tap tries the lookup again and fails with the same alert, so one failure does
        // not block later attempts.
        Host.click(pay, R.string.btnShowQr);
        assertEquals(unreachable, Host.alert());
    }
}
