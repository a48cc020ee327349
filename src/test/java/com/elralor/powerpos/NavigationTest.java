/*
 * Checks where the screens lead. On the payment screen, each tab starts its own screen and then a
 * return to payment. The settings screen's pay tab also returns to payment. The OK button on each
 * result screen returns to the menu that its flow began from. A return must carry both CLEAR_TOP
 * and SINGLE_TOP, so the existing screen below is reused.
 */
package com.elralor.powerpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NavigationTest extends GatewayTest {

    /** The next activity the screen started, checked for its class and for a return to one below. */
    private static void returnsTo(Activity from, Class<?> target) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Test
    public void tabsOpenTheirScreensOverPayment() {
        Pay01Activity pay = Host.login("S001", "clerk01", "1234");
        // Each row pairs a tab's label with the screen it opens.
        Object[][] tabs = {{R.string.funcQuery, Query01Activity.class},
                {R.string.funcRefund, RefundMenuActivity.class}, {R.string.funcSetting, Set01Activity.class}};
        for (Object[] tab : tabs) {
            Host.click(pay, (Integer) tab[0]);
            // Started intents are popped in order: the tab's screen comes first, then the return
            // to Pay01Activity that follows it.
            assertEquals(((Class<?>) tab[1]).getName(),
                    shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
            returnsTo(pay, Pay01Activity.class);
        }
        Set01Activity settings = Robolectric.buildActivity(Set01Activity.class).setup().get();
        Host.click(settings, R.string.funcPay);
        returnsTo(settings, Pay01Activity.class);
    }

    @Test
    public void resultScreensReturnWhereTheirCodeSays() {
        // One intent carries every extra that the result screens read, so each screen can set up
        // from it.
        Intent result = new Intent().putExtra("amount", "150").putExtra("status_code", "1004")
                .putExtra("status_desc", "查無此訂單").putExtra("sbTxtDetail", "退款")
                .putExtra("sys_order_status", "1").putExtra("transaction_time", "2026-12-15T10:00:00Z")
                .putExtra("store_order_amount", "150");
        // Each row pairs a result screen with the screen its OK button returns to.
        Object[][] screens = {{Pay03OkActivity.class, Pay01Activity.class},
                {Pay03FailActivity.class, Pay01Activity.class},
                {Refund03OkActivity.class, RefundMenuActivity.class},
                {Refund03FailActivity.class, RefundMenuActivity.class},
                {Query03OrderActivity.class, Query01Activity.class},
                {Query03RefundInfoActivity.class, Query01Activity.class}};
        for (Object[] screen : screens) {
            // The cast is needed because the screen classes come out of an Object array.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0], result).setup().get();
            Host.click(activity, R.string.btnOk);
            returnsTo(activity, (Class<?>) screen[1]);
        }
    }
}
