/*
 * Drives the login screen against the gateway. Blank fields are refused before any request is
 * sent. A wrong PIN shows the gateway's code and text. A good login fills the static session and
 * TokenStatus with the same token. The kept account and store number are stored encrypted and come
 * back on the next launch until the box is unchecked. Back asks before closing, and a server with
 * another certificate fails the TLS handshake.
 */
package com.elralor.powerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.elralor.config.AppConfig;
import com.elralor.net.TokenStatus;

import org.junit.Test;
import org.robolectric.Robolectric;

import gateway.GatewayServer;

public class LoginTest extends GatewayTest {

    @Test
    public void goodInputOpensPaymentWithTheSession() {
        // Each row holds the account, PIN, store number and the field name the alert shows, so the
        // login call takes them as in[2], in[0], in[1]; a PIN of one space counts as blank.
        String[][] blanks = {{"", "1234", "S001", "帳號"}, {"clerk01", " ", "S001", "密碼"}, {"clerk01", "1234", "", "商店代號"}};
        for (String[] in : blanks) {
            MainActivity main = Host.tryLogin(in[2], in[0], in[1]);
            assertEquals(main.getString(R.string.alertNoInputSpace, in[3]), Host.alert());
            Host.answer(false);
            // A refused input starts no screen and issues no token, which leaves the issue time at
            // 0.
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals(0, TokenStatus.getInstance().getIssuedAt());
        }
        Host.tryLogin("S001", "clerk01", "9999");
        // The gateway's code and description are joined by a colon.
        assertEquals("1002:商店代號、帳號或密碼錯誤", Host.alert());
        Host.answer(false);

        Host.login("S001", "clerk01", "1234");

        assertEquals("S001", BaseActivity.storeInfo.getStoreId());
        assertEquals("clerk01", BaseActivity.storeInfo.getEmployeeAccount());
        // The store name comes from the gateway's login reply, not from what was typed.
        assertEquals("示範商店", BaseActivity.storeInfo.getStoreName());
        assertFalse(BaseActivity.storeInfo.getAccessToken().isEmpty());
        assertEquals(BaseActivity.storeInfo.getAccessToken(), TokenStatus.getInstance().getAccessToken());
    }

    @Test
    public void keptAccountAndStoreNoComeBackEncryptedUntilUnchecked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CheckBox) main.findViewById(R.id.cbKeepStoreNo)).performClick();
        Host.type(main, R.id.edtStAcct, "clerk01");
        Host.type(main, R.id.edtStPwd, "1234");
        Host.type(main, R.id.edtStNo, "S001");
        Host.click(main, R.string.btnLogin);
        Host.next(main, Pay01Activity.class);

        SharedPreferences kept = main.getSharedPreferences("eachKeepData", Context.MODE_PRIVATE);
        assertTrue(kept.getBoolean("KeepDataIsKeep", false));
        // The defaults are the plain values, so a missing key fails the check below just as stored
        // plain text would.
        String account = kept.getString("KeepDataUserId", "clerk01");
        String storeNo = kept.getString("KeepDataStoreNo", "S001");
        // Both kept values must be non-empty and must not contain the plain text they stand for.
        assertFalse(account.isEmpty() || account.contains("clerk01") || storeNo.isEmpty() || storeNo.contains("S001"));

        // A new login screen decrypts and restores both fields and shows the box checked.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("clerk01", Host.text(again, R.id.edtStAcct));
        assertEquals("S001", Host.text(again, R.id.edtStNo));
        CheckBox box = again.findViewById(R.id.cbKeepStoreNo);
        assertTrue(box.isChecked());
        box.performClick();
        // Unchecking the box removes every kept entry at once, so the next screen starts with an
        // empty account.
        assertTrue(kept.getAll().isEmpty());
        assertEquals("", Host.text(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.edtStAcct));
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press is answered no and leaves the screen open; the second is answered
        // yes and finishes it.
        main.onBackPressed();
        assertEquals("確定要結束應用程式嗎？", Host.alert());
        Host.answer(false);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        Host.answer(true);
        assertTrue(main.isFinishing());
    }

    @Test
    public void serverWithAnotherCertificateFailsTheHandshake() throws Exception {
        // A second gateway on another port serves the certificate from other.p12; the app rejects
        // it and shows the SSL handshake text.
        GatewayServer other = GatewayServer.start(0, "src/test/resources/other.p12");
        try {
            // The gateway from GatewayTest keeps running; only the app's server URL is moved, and
            // the next Host.start sets it again.
            AppConfig.serverUrl = other.getUrl();
            MainActivity main = Host.tryLogin("S001", "clerk01", "1234");
            assertEquals(main.getString(R.string.errNetSslHandshake), Host.alert());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            other.stop();
        }
    }
}
