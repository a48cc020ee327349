/*
 * Checks that CryptoUtil round-trips a value under a key taken from the device's ANDROID_ID. It
 * also checks that a different key, a malformed input or a key of the wrong length gives null or
 * an empty string instead of a value.
 */
package com.elralor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    /**
     * deviceId is static and keeps the key between calls, so it is reset after each test to keep
     * one test's key out of the next.
     */
    @After
    public void forgetKey() {
        CryptoUtil.deviceId = null;
    }

    @Test
    public void roundTripUnderTheDeviceKey() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        String sealed = CryptoUtil.encrypt("T001".getBytes(), activity);

        assertNotEquals("T001", sealed.trim());
        assertEquals("T001", CryptoUtil.decrypt(sealed, activity));

        // Changing the kept key makes the same text impossible to decrypt, which gives null.
        CryptoUtil.deviceId = "fedcba9876543210";
        assertNull(CryptoUtil.decrypt(sealed, activity));
        assertNull(CryptoUtil.decrypt("not base64 at all", activity));
    }

    @Test
    public void aKeyOfTheWrongLengthFails() {
        // With a five-character key, encrypt returns an empty string rather than throwing.
        CryptoUtil.deviceId = "short";
        assertEquals("", CryptoUtil.encrypt("T001".getBytes(), activity));
    }
}
