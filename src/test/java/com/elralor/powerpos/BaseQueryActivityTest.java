/*
 * Uses Refund01QryActivity to check the shared query-screen logic. Results are paged fifty to a
 * page, and the first and last pages refuse to move further with an alert. Each time-range option
 * sets startDate and endDate as local dates with a midnight time and a literal Z suffix.
 */
package com.elralor.powerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elralor.net.TokenStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BaseQueryActivityTest {

    private final Refund01QryActivity activity = Robolectric.buildActivity(Refund01QryActivity.class).setup().get();

    @Test
    public void pagesHoldFifty() {
        // Zero records shows "0/0" and disables the next button.
        activity.updatePageButtons(0);
        assertEquals("0/0", activity.pageIndexButton.getText().toString());
        assertFalse(activity.nextPageButton.isEnabled());

        // Each pair is a record count and its page count, found by rounding count/50 up: for
        // example, 51 records need 2 pages and 101 records need 3.
        int[][] pages = {{1, 1}, {50, 1}, {51, 2}, {100, 2}, {101, 3}};
        for (int[] page : pages) {
            activity.updatePageButtons(page[0]);
            assertEquals(page[1], activity.pageCount);
            assertEquals("1 / " + page[1], activity.pageIndexButton.getText().toString());
            assertTrue(activity.nextPageButton.isEnabled());
        }

        // The screen starts on the first page, so moving back alerts 第一頁.
        activity.onClickPrePage(null);
        assertEquals("第一頁", Host.alert());
        Host.answer(false);
        // The loop leaves three pages, and with currentPage set to 2 the next button reports the
        // last page, so currentPage counts from zero.
        activity.currentPage = 2;
        activity.onClickNextPage(null);
        assertEquals("最後一頁", Host.alert());
    }

    @Test
    public void eachTimeOptionQueriesItsDays() {
        // Clears the shared token start time, as Host.start does for a run that begins logged out.
        TokenStatus.getInstance().setStartTime(0);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Each pair is a spinner position and its start day relative to today: 0 is today only,
        // and 3 starts 29 days back, which makes 30 days including today.
        int[][] options = {{0, 0}, {1, -2}, {2, -6}, {3, -29}};
        for (int[] option : options) {
            activity.timeSpinner.setSelection(option[0]);
            // A condition that is already true makes waitFor idle the main looper exactly once,
            // which lets the spinner's selection listener run.
            Host.waitFor(() -> true);
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DATE, option[1]);
            assertEquals(day.format(start.getTime()) + "T00:00:00.000Z", activity.startDate);
            assertEquals(day.format(Calendar.getInstance().getTime()) + "T00:00:00.000Z", activity.endDate);
        }
        // No terminal number is saved, so the range is kept but nothing is sent.
        assertEquals(activity.getString(R.string.alertTerminalNo), Host.alert());
    }
}
