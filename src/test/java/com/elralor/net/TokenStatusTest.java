/*
 * Pins TokenStatus's two clocks against the wall clock. A token counts as timed out once four
 * whole minutes have passed since issue, and a refresh is required once five whole minutes have
 * passed since start. Each flag is read only after the matching getMinutes call, which is what
 * updates it.
 */
package com.elralor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenStatusTest {

    private static final long MINUTE = 60 * 1000;

    @Test
    public void timedOutFromFourMinutesSinceIssue() {
        TokenStatus token = TokenStatus.getInstance();
        long now = System.currentTimeMillis();

        // Four minutes less two seconds floors to 3 whole minutes, so the token is not yet timed
        // out.
        token.setIssuedAt(now - 4 * MINUTE + 2000);
        assertEquals(3, token.getMinutesSinceIssued());
        assertFalse(token.isTimedOut());

        token.setIssuedAt(now - 4 * MINUTE);
        token.getMinutesSinceIssued();
        assertTrue(token.isTimedOut());

        // An issue time of 0 means no token was issued, and that never counts as timed out.
        token.setIssuedAt(0);
        token.getMinutesSinceIssued();
        assertFalse(token.isTimedOut());
    }

    @Test
    public void refreshRequiredAfterFiveIdleMinutes() {
        TokenStatus token = TokenStatus.getInstance();
        long now = System.currentTimeMillis();

        token.setStartTime(now - 5 * MINUTE + 2000);
        assertEquals(4, token.getMinutesSinceStart());
        assertFalse(token.isRefreshRequired());
        // Below the limit, getMinutesSinceStart moves the start time up to now.
        assertTrue(token.getStartTime() >= now);

        token.setStartTime(now - 5 * MINUTE);
        token.getMinutesSinceStart();
        assertTrue(token.isRefreshRequired());
        // Once a refresh is required, the start time is left where it was.
        assertEquals(now - 5 * MINUTE, token.getStartTime());
        // TokenStatus is a shared singleton, so it is reset here to keep later tests unaffected.
        token.setStartTime(0);
        token.setRefreshRequired(false);
    }
}
