/*
 * An AppCompatActivity that holds shared helpers for other screens: reading and writing view text,
 * turning Volley and API errors into messages, showing alerts and toasts, and sending order-status
 * results on to follow-up screens. Session data lives in the static storeInfo and in the
 * TokenStatus singleton. storeSessionToken keeps the two in step, and clearSession empties them.
 * Network calls such as logout wrap the request in startRequestWatchdog and stopRequestWatchdog,
 * which share static flags with a background thread that dismisses the loading dialog. onResume
 * and each navigation click run checkSessionTimeout first, and a true result skips the requested
 * page because the idle-timeout prompt back to MainActivity has been raised.
 */
package com.elralor.powerpos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.elralor.api.RequestHolder;
import com.elralor.api.StoreInfo;
import com.elralor.api.request.QueryMessage;
import com.elralor.api.request.ReportMessage;
import com.elralor.config.AppConfig;
import com.elralor.exception.ApiRequest;
import com.elralor.net.ApiClient;
import com.elralor.net.ApiEventHandler;
import com.elralor.net.ResultListener;
import com.elralor.net.TokenStatus;
import com.elralor.util.CryptoUtil;
import com.elralor.util.StringUtils;

import java.io.File;

import javax.net.ssl.SSLHandshakeException;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * 請求是否已完成的狀態旗標，完成後關閉loadingDialog
     */
    private static boolean requestFinished = true;
    /**
     * Upper bound for waitElapsed in the watchdog loop, and also the value stopRequestWatchdog
     * writes so the loop sees the cap as reached.
     */
    private final static int MAX_WAIT_TICKS = 10000;
    /**
     * Tick counter written by the watchdog thread and by stopRequestWatchdog. It is static, so all
     * instances share one counter.
     */
    private static int waitElapsed = 0;
    /**
     * Static, so one loading dialog is shared by every instance; each startRequestWatchdog call
     * replaces the reference.
     */
    private static Set02ChangPwdActivity.LoadingDialog loadingDialog;
    /**
     * Used by the watchdog thread to post the second dismiss back through this handler's looper.
     */
    private static Handler mainHandler = new Handler();
    /**
     * 切換所有畫面時，存放session 資料使用
     */
    public final static StoreInfo storeInfo = new StoreInfo();
    /**
     * Filled by getDeviceNumber each time it runs.
     */
    protected SharedPreferences prefs;
    /**
     * Lets anonymous listeners and runnables reach this activity as a Context or for
     * runOnUiThread.
     */
    BaseActivity activity = this;

    /**
     * 為true時不檢查逾時，並重新開始計時
     */
    protected boolean loggedIn = false;

    /**
     * Fills the spinner from a string-array resource and uses the same spinner_style layout for
     * the closed view and the drop-down rows. The adapter is returned so callers can look up
     * entries by position.
     */
    protected ArrayAdapter createSpinnerAdapter(Spinner spin, int resourceStringArrayId) {
        ArrayAdapter adapter = ArrayAdapter.createFromResource(this, resourceStringArrayId, R.layout.spinner_style);
        adapter.setDropDownViewResource(R.layout.spinner_style);
        spin.setAdapter(adapter);
        return adapter;
    }

    /**
     * 將錯誤轉換成顯示訊息
     */
    protected String errorMessage(RequestHolder oError) {
        String result = null;
        if (oError.getError() != null) {
            // Order matters here: in Volley, NoConnectionError extends NetworkError, so this test
            // must come before the NetworkError branch or a lost connection would show only
            // "Network error".
            if (oError.getError() instanceof TimeoutError || oError.getError() instanceof NoConnectionError) {
                oError.getError().printStackTrace();
                // A handshake failure wrapped as the cause gets its own SSL message; any other
                // timeout or lost connection gets the backend-connection message.
                result = getString(oError.getError().getCause() instanceof SSLHandshakeException ? R.string.errNetSslHandshake : R.string.errNetConnectBankend);
            } else if (oError.getError() instanceof AuthFailureError) {
                result = "Auth failure";
            } else if (oError.getError() instanceof ServerError) {
                result = "Server error";
            } else if (oError.getError() instanceof NetworkError) {
                result = "Network error";
            } else if (oError.getError() instanceof ParseError) {
                result = "Parse error";
            } else if (oError.getError() instanceof ApiRequest) {
                result = oError.getErrorText();
                // Response codes 7502 and 7500 are compared without regard to case and replace the
                // server's text with the logged-in-elsewhere message. Any other ApiRequest error
                // shows its own error text.
                if (StringUtils.isSameIgnoreCase("7502", oError.getResponseText()) ||
                        StringUtils.isSameIgnoreCase("7500", oError.getResponseText())) {
                    result = getString(R.string.alertLoginFromOther);
                }
                // Shows the alert here, and its OK button returns to MainActivity.
                showAlertThenHome(result);
                result = null;
            } else {
                result = oError.getError() + "";
            }
        } else {
            // With no exception attached, the message is built from both texts, e.g. error text
            // "Denied" and response text "9001" give "Denied(9001)".
            result = oError.getErrorText() + "(" + oError.getResponseText() + ")";
        }
        return result;
    }

    /**
     * 取代findViewById((R.id.accountScan)).setText("xxx");
     * 同時支援TextView 與 EditText
     */
    protected void setFieldText(int id, String text) {
        // EditText extends TextView, so this first cast already covers both kinds. A missing id
        // gives null and a NullPointerException, and a view of another type gives a
        // ClassCastException. Either one falls through to the second attempt, which then logs the
        // id.
        try {
            TextView tv = findViewById(id);
            tv.setText(text);
        } catch (Exception ex) {
            try {
                EditText et = findViewById(id);
                et.setText(text);
            } catch (Exception ex2) {
                Log.e("EACH-BaseActivity", "欄位不存在:" + id);
            }
        }
    }

    /**
     * 處理查詢回來的結果
     */
    protected void handleOrderStatus(final Context context, final String status_code, final String status_desc, final String result_flag, final String amount) {
        // result_flag must not be null, because a switch on a null String throws
        // NullPointerException. Flags "1" and "2" replace this screen, and every other flag shows
        // its status text in an alert on this screen.
        int value;
        String memo = null;
        switch (result_flag) {
            case "0":
                // Flag "0" uses the detail string here, while getOrderStatusText uses the short
                // order_status_0 string for the same flag.
                value = R.string.order_status_0Detail;
                memo = getString(value);
                break;
            case "1":
                value = R.string.order_status_1;
                memo = getString(value);
                Intent replacePage = new Intent();
                replacePage.setClass(context, Pay03OkActivity.class);
                Bundle bundle = new Bundle();
                // Only the amount travels to the success page.
                bundle.putString("amount", amount);
                replacePage.putExtras(bundle);
                startActivity(replacePage);
                finish();
                // The next page says the result, so this finishing page shows no alert.
                return;
            case "2":
                value = R.string.order_status_2;
                memo = getString(value);
                replacePage = new Intent();
                replacePage.setClass(context, Pay03FailActivity.class);
                bundle = new Bundle();
                // The server's status code and description travel to the failure page for display.
                bundle.putString("status_code", status_code);
                bundle.putString("status_desc", status_desc);
                replacePage.putExtras(bundle);
                startActivity(replacePage);
                finish();
                // The next page says the result, so this finishing page shows no alert.
                return;
            case "3":
                value = R.string.order_status_3;
                memo = getString(value);
                break;
            case "4":
                value = R.string.order_status_4;
                memo = getString(value);
                break;
            case "5":
                value = R.string.order_status_5;
                memo = getString(value);
                break;
            case "6":
                value = R.string.order_status_6;
                memo = getString(value);
                break;
            case "7":
                value = R.string.order_status_7;
                memo = getString(value);
                break;
            case "8":
                value = R.string.order_status_8;
                memo = getString(value);
                break;
            case "15":
                value = R.string.order_status_15;
                memo = getString(value);
                break;
            default:
                // Any flag not listed, such as "9", falls back to the generic "other" text.
                value = R.string.type_other;
                memo = getString(value);
                break;
        }
        showAlert(memo);
    }

    /**
     * 查詢api 結果， 存入session 記憶體中
     */
    protected void saveSessionData(QueryMessage loginResponse) {
        // After loading the response, the access token is written again through storeSessionToken
        // so that TokenStatus holds the same token as storeInfo.
        storeInfo.loadFrom(loginResponse);
        storeSessionToken(storeInfo.getAccessToken());
    }

    // 由新的執行緒把工作交回主執行緒執行
    protected void runOnUiFromThread(Runnable runnableWhatToDo) {
        // Returns at once; the runnable runs later on the main thread, after the caller has
        // already returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(runnableWhatToDo);
            }
        }).start();
    }

    // 測試環境時在標題前加上標註
    protected void setActionTitle(String title) {
        ActionBar ab = getSupportActionBar();
        // Needs a support action bar. In the payment-server setting the test-mode string is placed
        // before the title, so "Pay" is shown as that prefix followed by "Pay".
        ab.setTitle(AppConfig.isPaymentServer ? (getString(R.string.testMode) + title) : title);
    }

    /**
     * 退出登入
     */
    protected void logout(String employeeAccount, String storeId) {
        // The watchdog is started before the request and stopped in both callbacks, so the loading
        // dialog closes on success and on failure alike.
        startRequestWatchdog();
        ApiClient.logout(employeeAccount, storeId, getDeviceImei(), new ApiEventHandler() {
            @Override
            public void onReportMessage(ReportMessage response) {
                Log.d("EACH-BaseActivity", "onSuccessLogout");
                stopRequestWatchdog();
                response.getHeader("status_code");
                response.getHeader("status_desc");
                // Only a successful logout clears local session data; the error path below goes
                // home with the session left as it is.
                clearSession();
                Intent replacePage = new Intent(activity, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes every
                // screen above it, so back does not return to logged-in pages.
                replacePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(replacePage);
            }
        }, new ResultListener() {
            @Override
            public void onResult(RequestHolder oError) {
                Log.d("EACH-BaseActivity", "onSuccessLogout error");
                stopRequestWatchdog();
                Intent replacePage = new Intent(activity, MainActivity.class);
                replacePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(replacePage);
            }
        });
    }

    /**
     * 浮水印訊息
     */
    protected void showToast(String content) {
        // Posted with runOnUiThread so this can be called from background threads, such as network
        // callbacks.
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, content, Toast.LENGTH_LONG).show();
            }
        };
        runOnUiThread(runner);
    }

    /**
     * 取代findViewById((R.id.accountScan)).getText().toString();
     * 同時支援TextView 與 EditText
     */
    protected String getFieldText(int id) {
        // Tries EditText first; for a plain TextView that cast throws ClassCastException and the
        // second attempt reads it. A missing id logs the id and returns the empty string.
        String result = "";
        try {
            EditText et = findViewById(id);
            result = et.getText().toString();
        } catch (Exception ex) {
            try {
                TextView tv = findViewById(id);
                result = tv.getText().toString();
            } catch (Exception ex2) {
                Log.e("EACH-BaseActivity", "欄位不存在:" + id);
            }
        }
        return result;
    }

    /**
     * 顯示提示對話框
     */
    protected void showAlert(String memo) {
        // A null memo shows nothing. errorMessage relies on this when it has already shown its own
        // alert.
        if (memo == null) {
            return;
        }
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            Log.d("EACH-BaseActivity", "2131689525");
            alertDialog.setTitle(R.string.alertTitle);
            // Not cancelable, so the user must press OK, and OK only closes the dialog.
            alertDialog.setCancelable(false);
            alertDialog.setMessage(memo);
            alertDialog.setNegativeButton(R.string.ok, (null));
            alertDialog.show();
        } catch (Exception ex) {
            // 無法顯示對話框時，改用showToast
            showToast(memo);
        }
    }

    protected void showAlertById(int resId) {
        showAlert(getString(resId));
    }

    // 顯示提示對話框，按下確定後回到主畫面
    protected void showAlertThenHome(final String memo) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            Log.d("EACH-BaseActivity", "2131689525");
            alertDialog.setTitle(R.string.alertTitle);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(memo);
            alertDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent replacePage = new Intent(BaseActivity.this, MainActivity.class);
                    replacePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(replacePage);
                }
            });
            alertDialog.show();
        } catch (Exception ex) {
            // 無法顯示對話框時，改在主執行緒再試一次
            Runnable runner = new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActivity.this);
                        Log.d("EACH-BaseActivity", "2131689525");
                        alertDialog.setTitle(R.string.alertTitle);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(memo);
                        alertDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent replacePage = new Intent(BaseActivity.this, MainActivity.class);
                                replacePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(replacePage);
                            }
                        });
                        alertDialog.show();
                    } catch (Exception ex) {
                        // 仍無法顯示對話框時，改用showToast
                        showToast(memo);
                    }
                }
            };
            runOnUiThread(runner);
        }
    }

    /**
     * 回傳主機送過來，原始類別名稱，替換成中文名稱
     */
    public String getTypeName(String acquire_type) {
        // The match ignores case, so "o" and "O" both map to type_o. Null or any other value, such
        // as "X", maps to type_other.
        int value = "O".equalsIgnoreCase(acquire_type) ? R.string.type_o : ("R".equalsIgnoreCase(acquire_type) ? R.string.type_r : R.string.type_other);
        return getString(value);
    }

    // 回覆查詢結果
    public String getOrderStatusText(String agg_result_flag) {
        int value;
        switch (agg_result_flag) {
            case "0":
                value = R.string.order_status_0;
                break;
            case "1":
                value = R.string.order_status_1;
                break;
            case "2":
                value = R.string.order_status_2;
                break;
            case "3":
                value = R.string.order_status_3;
                break;
            case "4":
                value = R.string.order_status_4;
                break;
            case "5":
                value = R.string.order_status_5;
                break;
            case "6":
                value = R.string.order_status_6;
                break;
            case "7":
                value = R.string.order_status_7;
                break;
            case "8":
                value = R.string.order_status_8;
                break;
            case "15":
                value = R.string.order_status_15;
                break;
            default:
                value = R.string.type_other;
                break;
        }
        return getString(value);
    }

    protected void storeSessionToken(String token) {
        // Writes the same token to both stores so that network code reading TokenStatus and
        // screens reading storeInfo agree. clearSession passes the empty string.
        TokenStatus.getInstance().setAccessToken(token);
        storeInfo.setAccessToken(token);
    }

    protected boolean isValid(String account) {
        return StringUtils.isWord(account);
    }

    /**
     * 驗證是否已登入，或是否已閒置逾時
     */
    protected boolean checkSessionTimeout() {
        if (loggedIn) {
            // A logged-in screen restarts the idle clock and clears the refresh flag on every
            // check, so the timeout counts only time spent elsewhere.
            TokenStatus.getInstance().setStartTime(System.currentTimeMillis());
            TokenStatus.getInstance().setRefreshRequired(false);
            Log.d("EACH-BaseActivity", "login idle:" + 0);
        } else {
            Log.d("EACH-BaseActivity", "idle:" + TokenStatus.getInstance().getMinutesSinceStart());
            if (TokenStatus.getInstance().isRefreshRequired()) {
                try {
                    AlertDialog.Builder checkDialog = new AlertDialog.Builder(this);
                    checkDialog.setTitle(R.string.alertTitle);
                    checkDialog.setMessage(R.string.errTokenTimeout);
                    // The prompt is not cancelable, and its only button goes back to MainActivity.
                    checkDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent replacePage = new Intent(BaseActivity.this.activity, MainActivity.class);
                            replacePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(replacePage);
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .show();
                } catch (Exception ex) {
                    // 無法顯示對話框時，改用showToast
                    showToast(getString(R.string.errTokenTimeout));
                    // When the dialog cannot be shown, the toast is paired with an immediate jump
                    // home, so the timeout still takes effect.
                    Intent replacePage = new Intent(activity, MainActivity.class);
                    replacePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(replacePage);
                }
                // Returned after the prompt or the fallback, so that onClickTo* methods skip their
                // own navigation.
                return true;
            }
        }
        return false;
    }

    /**
     * 建立loadingDialog並記錄執行狀態，
     * 請求完成或超過時間上限時關閉loadingDialog
     */
    protected void startRequestWatchdog() {
        requestFinished = false;
        loadingDialog = Set02ChangPwdActivity.LoadingDialog.create(this);
        loadingDialog.setCancelable(false);
        new Thread(new Runnable() {
            public void run() {
                // The counter is reset inside the new thread, not before it starts.
                waitElapsed = 0;
                while (!requestFinished) {
                    // Each tick sleeps about 20 ms, so 10000 ticks is roughly 200 s before the
                    // dialog is force-dismissed.
                    waitElapsed += 1;  // 平均每20 millisecond遞增一次，約50次／sec
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException exhandler) {
                        exhandler.printStackTrace();
                    }
                    // The loop keeps sleeping while the counter is under the cap and the request
                    // is still open. Otherwise it falls through to the dismiss code.
                    if (waitElapsed < MAX_WAIT_TICKS && !requestFinished) {
                        continue;
                    }
                    // Reaching here means the request finished or the cap passed. The dialog is
                    // dismissed once from this thread and once more on the main thread, and the
                    // watchdog ends.
                    loadingDialog.dismissSafely();
                    // 在主執行緒再關閉一次
                    mainHandler.post(new Runnable() {
                        public void run() {
                            loadingDialog.dismissSafely();
                        }
                    });
                    break;
                }
            }
        }).start();
    }

    /**
     * Setting the counter to the cap and the flag to true lets the watchdog loop end at its next
     * check, about one 20 ms tick later, and dismiss the dialog. onDestroy also calls this so the
     * thread does not outlive the screen.
     */
    protected void stopRequestWatchdog() {
        // 通知監看執行緒結束
        waitElapsed = MAX_WAIT_TICKS;
        requestFinished = true;
    }

    /**
     * Default handler for views that register this activity as their click listener; it only shows
     * a toast.
     */
    @Override
    public void onClick(View v) {
        showToast("hi ");
    }

    //前往「交易」
    public void onClickToPay(View view) {
        // A true result means the timeout prompt took over, so nothing is started.
        if (checkSessionTimeout()) return;
        Intent replacePage = new Intent(this, Pay01Activity.class);
        replacePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(replacePage);
    }

    //前往「查詢」
    public void onClickToQuery(View view) {
        if (checkSessionTimeout()) return;
        // Pay01Activity is first brought to the top with everything above it cleared, then the
        // target is started above it, so back from Query01Activity returns to Pay01Activity. The
        // refund and setting handlers below follow the same two-step order.
        Intent replacePage = new Intent(this, Pay01Activity.class);
        replacePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(replacePage);
        startActivity(new Intent(this, Query01Activity.class));
    }

    //前往「退款」
    public void onClickToRefund(View view) {
        if (checkSessionTimeout()) return;
        Intent replacePage = new Intent(this, Pay01Activity.class);
        replacePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(replacePage);
        startActivity(new Intent(this, RefundMenuActivity.class));
    }

    //前往「設定」
    public void onClickToSetting(View view) {
        if (checkSessionTimeout()) return;
        Intent replacePage = new Intent(this, Pay01Activity.class);
        replacePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(replacePage);
        startActivity(new Intent(this, Set01Activity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; setupActionBar skips itself when there is no action bar.
        setupActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRequestWatchdog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("EACH-BaseActivity", "點上一頁");
        switch (item.getItemId()) {
            // The home/up arrow enabled in setupActionBar simply closes this screen.
            case android.R.id.home:
                finish(); // 實作：上一頁
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result is ignored; the timeout prompt alone handles navigation.
        checkSessionTimeout();
    }

    /**
     * 取得 螢幕 長和寬，以及每吋點數
     *
     * @return 例如：720X1184__320x320
     */
    protected String getScreenInfo() {
        DisplayMetrics screen = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screen);
        // The dpi values are cut to whole numbers by the int cast, e.g. 320.9 becomes 320.
        return screen.widthPixels + "X" + screen.heightPixels + "__" + (int) screen.xdpi + "x" + (int) screen.ydpi;
    }

    /**
     * 取得IMEI碼使用。
     */
    @SuppressLint("MissingPermission")
    public String getDeviceImei() {
        // The starting value is kept when an exception skips the assignment below, for example
        // when the phone-state permission is missing. The method returns it unchanged.
        String result = "CATCH_IMEI";
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // API 26 and above use getImei, and older releases use getDeviceId. A missing
            // TelephonyManager gives null, which becomes "NO_IMEI" below.
            result = tm != null ? (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId()) : null;
        } catch (Exception ex) {
        }
        // A null or blank id, such as "  ", is replaced by "NO_IMEI", so callers always get a
        // non-empty string.
        if (result == null || result.trim().length() == 0) {
            result = "NO_IMEI";
        }
        Log.d("jordan", result);
        return result;
    }

    /**
     * 清除session資料
     */
    protected void clearSession() {
        // Empties the shared storeInfo and blanks the token in both stores through
        // storeSessionToken.
        storeInfo.clearAll();
        storeSessionToken("");
    }

    // 設定ActionBar的home按鈕
    protected void setupActionBar() {
        // Activities without an action bar throw here, and the exception is ignored so onCreate
        // still completes.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
        }
    }

    /**
     * 用硬编码路径检查
     */
    public boolean isRooted() {
        // Only checks whether any of these files exists; it returns true on the first one found.
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
                "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * 自動在title欄上，標註測試環境
     */
    @Override
    public void setTitle(int titleId) {
        // Only the resource-id overload is overridden; a title set as a CharSequence does not get
        // the test-mode prefix.
        if (AppConfig.isPaymentServer) {
            super.setTitle(getString(R.string.testMode) + getText(titleId));
        } else {
            super.setTitle(titleId);
        }
    }

    protected String getDeviceNumber() {
        // Also assigns the prefs field as a side effect of reading.
        prefs = getSharedPreferences("eachSaveData", Context.MODE_PRIVATE);
        String decrypt = "";
        if (prefs != null) {
            String v = prefs.getString("SaveDataDeviceNo", "");
            try {
                // The stored device number is decrypted with this activity as context. A missing
                // value or any decryption failure leaves the empty string as the result.
                decrypt = CryptoUtil.decrypt(v, this);
            } catch (Exception ex) {
            }
        }
        return decrypt;
    }
}
