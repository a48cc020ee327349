/*
 * Static helpers shared by the start and the job tests. start prepares one run by starting the
 * gateway, setting the server URL, the ANDROID_ID and the permissions, and clearing the static
 * session. Screens are driven through Robolectric shadows: waitFor idles the main looper and polls
 * until a condition holds, and the click, alert, answer, next and scanned helpers build on it.
 * call and callAs reach the gateway in-process, while payer goes over HTTP as a phone would.
 */
package com.elralor.powerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elralor.config.AppConfig;
import com.elralor.net.TokenStatus;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;

/**
 * The host's part for the start and the tests: the gateway stand-in on loopback with the
 * server setting pointed at it, the device's ANDROID_ID, and driving screens as a person would.
 */
public final class Host {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Host() {
    }

    /** Starts the gateway stand-in, points the app at it and gives the device its id. */
    static GatewayServer start() throws Exception {
        GatewayServer gateway = GatewayServer.start(0);
        // serverUrl is static, so every request the app makes afterwards goes to this gateway
        // until it is set again.
        AppConfig.serverUrl = gateway.getUrl();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Grants the permissions up front so the app's permission checks pass without showing a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        // The app keeps its session in statics; a new run starts logged out.
        BaseActivity.storeInfo.clearAll();
        // An issue time and a start time of 0 mean no token has been issued, so the new run starts
        // logged out.
        TokenStatus.getInstance().setAccessToken("");
        TokenStatus.getInstance().setIssuedAt(0);
        TokenStatus.getInstance().setStartTime(0);
        TokenStatus.getInstance().setRefreshRequired(false);
        return gateway;
    }

    /** Idles the main looper until the condition holds, for 20 seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        // Deadline of 20 seconds from now, checked only after the condition has failed once more.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs callbacks that replies have posted, so the condition sees their
            // effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply in time");
            }
            try {
                // The pause gives background threads such as network requests time to post their
                // results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity that {@code from} starts, checks its class and brings it up. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return opened(from, type).get();
    }

    /** As next, keeping the controller to pause and stop the screen later. */
    static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) {
        // A one-element array lets the lambda both poll for the intent and keep it.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails if the screen started a different activity than the one expected.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // The new activity is built from the started intent, so its extras carry over; setup runs
        // it through to resumed.
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** Clicks the visible button that shows this text. */
    static void click(Activity activity, String text) {
        // Finds the first shown Button, depth-first, whose text equals the given text; hidden
        // buttons are skipped.
        View button = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        // Idles the main looper so the click's work, such as dialogs or posted requests, has run
        // on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int textId) {
        click(activity, activity.getString(textId));
    }

    private static View find(View view, String text) {
        // contentEquals compares the characters of the button's CharSequence, so styled text still
        // matches.
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sets the text directly without key events, so listeners that watch keys are not triggered.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the alert shown last, once one is showing. */
    static String alert() {
        // Blocks until a showing alert that is not a loading dialog exists, then gives its
        // message.
        waitFor(() -> latestAlert() != null);
        return shadowOf(latestAlert()).getMessage().toString();
    }

    private static AlertDialog latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The loading dialog is an AlertDialog too; it is no alert.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** Answers the alert shown last with its positive or negative button. */
    static void answer(boolean yes) {
        waitFor(() -> latestAlert() != null);
        // Presses the chosen button and then idles the main looper so the listener's work has
        // finished on return.
        latestAlert().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on a new login screen and returns the payment screen it opens. */
    public static Pay01Activity login(String storeNo, String account, String pin) {
        // Fails unless the login opens Pay01Activity; the session from the gateway's reply is then
        // held in BaseActivity.storeInfo.
        return next(tryLogin(storeNo, account, pin), Pay01Activity.class);
    }

    /** A new login screen with these fields typed in and login clicked. */
    static MainActivity tryLogin(String storeNo, String account, String pin) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.edtStNo, storeNo);
        type(main, R.id.edtStAcct, account);
        type(main, R.id.edtStPwd, pin);
        click(main, R.string.btnLogin);
        return main;
    }

    /** Sends a command to the gateway in-process under the session's token; gives the reply. */
    static JSONObject call(GatewayServer gateway, String command, String... resource) {
        // Uses the token from the static session, so it should be called after a login.
        return callAs(gateway, BaseActivity.storeInfo.getAccessToken(), command, resource);
    }

    /** Sends a command to the gateway in-process under the given token; gives the reply. */
    static JSONObject callAs(GatewayServer gateway, String token, String command, String... resource) {
        try {
            JSONObject res = new JSONObject();
            // Resource values come as key and value pairs: ("a", "1", "b", "2") becomes
            // {"a":"1","b":"2"}, and an odd count runs past the end of the array.
            for (int i = 0; i < resource.length; i += 2) {
                res.put(resource[i], resource[i + 1]);
            }
            JSONObject request = new JSONObject()
                    .put("header", new JSONObject().put("store_id", BaseActivity.storeInfo.getStoreId()))
                    .put("data", new JSONObject().put("command", command).put("resource", res));
            // The call goes to the gateway in-process with the token passed beside the request.
            return gateway.call(token, request);
        } catch (JSONException e) {
            // JSONException becomes an AssertionError so that callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    static String status(JSONObject reply) {
        return reply.optJSONObject("header").optString("status_code");
    }

    static JSONObject resource(JSONObject reply) {
        return reply.optJSONObject("data").optJSONObject("resource");
    }

    /** The payer's phone opens the order's payer address and accepts or declines. */
    static void payer(GatewayServer gateway, String storeOrderNo, boolean accept) throws Exception {
        // Opens the payer URL over real HTTP with accept=1 or accept=0, as the payer's phone
        // would.
        HttpURLConnection connection = (HttpURLConnection)
                new URL(gateway.payerUrl(storeOrderNo) + "?accept=" + (accept ? 1 : 0)).openConnection();
        // Fails unless the gateway answers 200.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /** Installs the barcode scanner app, which IntentIntegrator looks for. */
    static void installScanner() {
        ComponentName scanner = new ComponentName("com.google.zxing.client.android",
                "com.google.zxing.client.android.CaptureActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(scanner);
        // The SCAN action with the default category lets the implicit scan intent resolve to this
        // activity.
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(scanner, filter);
    }

    /** Hands the scanner's result for the scan that the activity started back to it. */
    static void scanned(Activity activity, String code) {
        Intent[] scan = new Intent[1];
        // Waits for the activity to start the scan and checks that it is the SCAN action.
        waitFor(() -> (scan[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("com.google.zxing.client.android.SCAN", scan[0].getAction());
        // Delivers RESULT_OK with SCAN_RESULT to the activity, as the scanner app would hand back
        // the code.
        shadowOf(activity).receiveResult(scan[0], Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    /** Saves the terminal number through the settings screen, as staff do. */
    static void saveTerminalNo(String terminalNo) {
        // A new settings screen is built, the number is typed in and save is pressed, which stores
        // it where the payment screen checks for it.
        Set01Activity settings = Robolectric.buildActivity(Set01Activity.class).setup().get();
        type(settings, R.id.edtTerminalNo, terminalNo);
        click(settings, R.string.btnSave);
    }
}
