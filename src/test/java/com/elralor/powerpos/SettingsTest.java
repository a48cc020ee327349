/*
 * Covers the settings screens. The terminal number is kept encrypted in shared preferences and
 * shows in plain text after a restart. A PIN change rejects bad input, either on the screen or
 * through the gateway. Logging out from the payment keypad or from settings clears the session and
 * makes the old token fail. The PIN and logout checks log in first, since these screens rely on
 * BaseActivity.storeInfo.
 */
package com.elralor.powerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.elralor.net.TokenStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends GatewayTest {

    private static Set01Activity settings() {
        return Robolectric.buildActivity(Set01Activity.class).setup().get();
    }

    @Test
    public void terminalNoIsSavedEncryptedAndShownAgain() {
        ActivityController<Set01Activity> controller = Robolectric.buildActivity(Set01Activity.class).setup();
        Set01Activity set = controller.get();
        assertEquals("1.0", Host.text(set, R.id.txtVersionNo));
        Host.type(set, R.id.edtTerminalNo, "T001");
        Host.click(set, R.string.btnSave);
        assertEquals("儲存成功", Host.alert());
        Host.answer(false);
        SharedPreferences saved = set.getSharedPreferences("eachSaveData", Context.MODE_PRIVATE);
        // The default is "T001", so a missing key fails the next assertion just as a plain-text
        // value would.
        String stored = saved.getString("SaveDataDeviceNo", "T001");
        assertFalse(stored.isEmpty() || stored.contains("T001"));

        // The hyphen makes this input invalid, and the saved value must stay exactly what was
        // stored before.
        Host.type(set, R.id.edtTerminalNo, "T-002");
        Host.click(set, R.string.btnSave);
        assertEquals(set.getString(R.string.alertInputSpecSpace), Host.alert());
        Host.answer(false);
        assertEquals(stored, saved.getString("SaveDataDeviceNo", ""));

        // Cycling the activity through a restart makes it read and decrypt the preference again.
        controller.pause().stop().restart().start().resume();
        assertEquals("T001", Host.text(set, R.id.edtTerminalNo));
    }

    @Test
    public void changePinChecksTheFieldsAndTheOldPin() {
        Host.login("S001", "clerk01", "1234");
        Set01Activity set = settings();
        Host.click(set, R.string.funcChangePwd);
        Set02ChangPwdActivity pwd = Host.next(set, Set02ChangPwdActivity.class);
        // Each row holds the old PIN, the new PIN, the confirmation and the expected alert. The
        // cases are an empty new PIN, a mismatch, and a wrong old PIN, which the gateway refuses
        // with code 1003.
        String[][] tries = {
                {"1234", "", "4321", "請輸入新密碼"},
                {"1234", "4321", "4312", "新密碼與確認新密碼不一致"},
                {"9999", "4321", "4321", "1003:舊密碼錯誤"}};
        for (String[] in : tries) {
            Host.type(pwd, R.id.edtPwdOld, in[0]);
            Host.type(pwd, R.id.edtPwdNew, in[1]);
            Host.type(pwd, R.id.edtPwdNewChk, in[2]);
            Host.click(pwd, R.string.btnOk);
            assertEquals(in[3], Host.alert());
            Host.answer(false);
            // After any failure all three fields are emptied.
            assertEquals("", Host.text(pwd, R.id.edtPwdOld) + Host.text(pwd, R.id.edtPwdNew) + Host.text(pwd, R.id.edtPwdNewChk));
        }
        Host.type(pwd, R.id.edtPwdOld, "1234");
        Host.type(pwd, R.id.edtPwdNew, "4321");
        // Spaces around the confirmation do not make it differ from 4321, and the screen finishes
        // on success.
        Host.type(pwd, R.id.edtPwdNewChk, " 4321 ");
        Host.click(pwd, R.string.btnOk);
        Host.waitFor(pwd::isFinishing);

        // Logging in with the new PIN shows that the gateway stored it.
        Host.login("S001", "clerk01", "4321");
        assertEquals("E001", BaseActivity.storeInfo.getEmployeeId());
    }

    @Test
    public void logoutFromPaymentAndSettingsEndsTheSession() {
        for (boolean fromPayment : new boolean[] {true, false}) {
            Pay01Activity pay = Host.login("S001", "clerk01", "1234");
            String oldToken = BaseActivity.storeInfo.getAccessToken();
            BaseActivity screen = pay;
            if (fromPayment) {
                // The first back press asks whether to log out; declining starts nothing, and the
                // second press asks again.
                pay.onBackPressed();
                Host.answer(false);
                assertNull(shadowOf(pay).getNextStartedActivity());
                pay.onBackPressed();
            } else {
                screen = settings();
                Host.click(screen, R.string.btnLogout);
            }
            // The alert text is read from pay, which serves as the context on both paths.
            assertEquals(pay.getString(R.string.isLogout), Host.alert());
            Host.answer(true);
            Host.next(screen, MainActivity.class);

            // The concatenation equals "" only when all three are empty strings, since a null
            // would appear as "null".
            assertEquals("", BaseActivity.storeInfo.getStoreId() + BaseActivity.storeInfo.getAccessToken()
                    + TokenStatus.getInstance().getAccessToken());
            // The token from before logout must now be refused with 7500.
            assertEquals("7500", Host.status(Host.callAs(gateway, oldToken, "merchantbarcode")));
        }
    }
}
