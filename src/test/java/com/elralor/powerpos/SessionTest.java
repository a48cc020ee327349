/*
 * Checks the access token's life in the app. A token issued more than four minutes ago is swapped
 * before the query screen loads. Five idle minutes end the session at the next key press, and a
 * second login of the same account sends the next screen home. Times are faked by moving
 * TokenStatus's issue and start times back, one second past each limit.
 */
package com.elralor.powerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.elralor.net.TokenStatus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SessionTest extends GatewayTest {

    private static final long MINUTE = 60 * 1000;

    private Pay01Activity pay;

    @Before
    public void setUp() {
        Host.saveTerminalNo("T001");
        pay = Host.login("S001", "clerk01", "1234");
    }

    @Test
    public void aTokenOlderThanFourMinutesIsRefreshedFirst() {
        String old = TokenStatus.getInstance().getAccessToken();
        TokenStatus.getInstance().setIssuedAt(System.currentTimeMillis() - 4 * MINUTE - 1000);

        Query01Activity query = Robolectric.buildActivity(Query01Activity.class).setup().get();
        Host.waitFor(() -> "0".equals(Host.text(query, R.id.txtSumCount)));

        String fresh = TokenStatus.getInstance().getAccessToken();
        assertNotEquals(old, fresh);
        assertEquals(fresh, BaseActivity.storeInfo.getAccessToken());
        // The old token must no longer work at the gateway, which answers 7500 to it.
        assertEquals("7500", Host.status(Host.callAs(gateway, old, "orderquery")));
    }

    @Test
    public void fiveIdleMinutesEndTheSession() {
        TokenStatus.getInstance().setStartTime(System.currentTimeMillis() - 5 * MINUTE - 1000);
        // The key press is refused: after the timeout alert the app returns to MainActivity and
        // the amount stays 0.
        Host.click(pay, "1");

        assertEquals(pay.getString(R.string.errTokenTimeout), Host.alert());
        Host.answer(true);
        Host.next(pay, MainActivity.class);
        assertEquals("0", Host.text(pay, R.id.txtNum));
    }

    @Test
    public void aLoginElsewhereSendsTheFirstScreenHome() {
        // This logs the same clerk in directly with no token. The query screen's first request is
        // then answered as a login from elsewhere.
        Host.callAs(gateway, null, "login", "employee_account", "clerk01", "employee_pin", "1234");

        Query01Activity query = Robolectric.buildActivity(Query01Activity.class).setup().get();
        assertEquals(query.getString(R.string.alertLoginFromOther), Host.alert());
        Host.answer(false);
        Host.next(query, MainActivity.class);
    }
}
