/*
 * Checks how BaseActivity.errorMessage turns a RequestHolder into text. Network errors from Volley
 * map to string resources or fixed English names. A gateway reply maps to its description followed
 * by its code. Token errors (7500 to 7502) give null and raise an alert instead. The 7500 and 7502
 * alerts send the user back to the login screen.
 */
package com.elralor.powerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.elralor.api.RequestHolder;
import com.elralor.exception.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import javax.net.ssl.SSLHandshakeException;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own login
     * screen.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Builds a holder around the error and sets the gateway code and description, the way a failed
     * request would deliver them.
     */
    private String message(VolleyError error, String code, String desc) {
        RequestHolder holder = new RequestHolder(error);
        holder.setResponseText(code);
        holder.setErrorText(desc);
        return activity.errorMessage(holder);
    }

    @Test
    public void eachNetworkErrorHasItsText() {
        // A timeout and a missing connection give the same backend text.
        assertEquals(activity.getString(R.string.errNetConnectBankend), message(new TimeoutError(), null, ""));
        assertEquals(activity.getString(R.string.errNetConnectBankend), message(new NoConnectionError(), null, ""));
        // A NoConnectionError caused by an SSL handshake failure gets its own text instead.
        assertEquals(activity.getString(R.string.errNetSslHandshake),
                message(new NoConnectionError(new SSLHandshakeException("pin")), null, ""));
        assertEquals("Auth failure", message(new AuthFailureError(), null, ""));
        assertEquals("Server error", message(new ServerError(), null, ""));
        assertEquals("Network error", message(new NetworkError(), null, ""));
        assertEquals("Parse error", message(new ParseError(), null, ""));
        // A plain VolleyError with none of the known subclasses falls back to its toString.
        assertEquals("com.android.volley.VolleyError: odd", message(new VolleyError("odd"), null, ""));
        // With no Volley error, the message is the description followed by the code in
        // parentheses, for example 查無資料(1004).
        assertEquals("查無資料(1004)", message(null, "1004", "查無資料"));
    }

    @Test
    public void tokenErrorsAlertAndGoHome() {
        // 7501 (token timeout) gives null and shows the gateway's description as the alert.
        assertNull(message(new ApiRequest("Token timeout"), "7501", "憑證逾時"));
        assertEquals("憑證逾時", Host.alert());
        Host.answer(false);

        // 7500 and 7502 show the logged-in-elsewhere text, and dismissing the alert starts
        // MainActivity.
        for (String code : new String[] {"7500", "7502"}) {
            assertNull(message(new ApiRequest(code), code, "x"));
            assertEquals(activity.getString(R.string.alertLoginFromOther), Host.alert());
            Host.answer(false);
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
