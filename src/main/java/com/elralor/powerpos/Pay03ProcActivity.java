/*
 * Shows the waiting screen for one payment and polls the server for that order's status until the
 * payment settles, the user leaves, or about six minutes pass. A background thread calls
 * refreshOrderStatus every 4 seconds. The response callbacks either open the success screen, show
 * a failure dialog, or let polling go on. Polling state is shared between the UI thread and the
 * polling thread through pollCount and pollThread, and through the static refreshing flag between
 * callbacks and ticks. onCreate and onRestart start polling, onStop stops it, and the cancel
 * button revokes the order after the user confirms.
 */
package com.elralor.powerpos;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.elralor.api.RequestHolder;
import com.elralor.api.request.OrderStatusRequest;
import com.elralor.api.request.TerminalMessage;
import com.elralor.net.ApiClient;
import com.elralor.net.ApiEventHandler;
import com.elralor.net.ResultListener;
import com.elralor.util.StringUtils;

public class Pay03ProcActivity extends BaseActivity {

    /**
     * After onCreate this holds the formatted amount, not the raw extra, and that formatted text
     * is what goes to Pay03OkActivity.
     */
    private String amount = "";
    /**
     * The same order number is sent on every status poll and on revoke.
     */
    private String storeOrderNo = "";
    /**
     * The field is static, so every instance of this screen shares it. It is set inside
     * refreshOrderStatus and cleared by either callback, which makes ticks skip while a request is
     * still outstanding.
     */
    private static boolean refreshing;  // 正在畫面刷新旗標

    /**
     * Volatile because the polling thread reads it while the UI thread writes it in stopPolling;
     * each screen keeps its own count and thread.
     */
    private volatile int pollCount;  // 已查詢次數
    private volatile Thread pollThread;  // 畫面刷新(Polling)執行緒

    /**
     * 開始畫面刷新(Polling)
     */
    private synchronized void startPolling() {

        // Reset before the thread starts, so a stop that comes first is kept.
        pollCount = 0;
        // Each call makes a new thread object. An older thread that is still sleeping leaves its
        // loop on its next check, because pollThread no longer refers to it.
        pollThread =  new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d("EACH-Pay03ProcA", "run");

                // At 4000 ms per tick, 90 ticks is 360,000 ms, or 6 minutes.
                final int maxCount = 90; // 6分鐘

                // 每4秒查詢一次，最多查詢 maxCount 次; a thread that is no longer this screen's
                // pollThread has been stopped.
                while (pollCount < maxCount && pollThread == Thread.currentThread()) {

                    Log.d("EACH-Pay03ProcA", "run" + pollCount);

                    if (!refreshing) {
                        // The request is sent from the polling thread. Since refreshing is now
                        // true, later ticks skip until a callback clears it.
                        refreshOrderStatus(storeOrderNo);
                    }

                    Log.d("EACH-Pay03ProcA", pollCount + "");

                    try {

                        // The sleep comes after the request, so the first status query goes out as
                        // soon as the thread starts.
                        Thread.sleep(4000);

                    } catch (InterruptedException e) {
                        // An interrupt only cuts the sleep short and the loop carries on. Stopping
                        // depends on pollCount and pollThread, not on interruption.
                        e.printStackTrace();
                    }

                    // Skipped ticks still count, so the limit caps total waiting time, not the
                    // number of requests sent. The lock keeps a stop from falling between read and
                    // write.
                    synchronized (Pay03ProcActivity.this) {
                        pollCount++;
                    }
                }
            }
        });

        pollThread.start();
    }

    /**
     * 刷新訂單狀態
     *
     * @param storeOrderNo 要查詢狀態的商店訂單編號
     */
    private void refreshOrderStatus(String storeOrderNo) {

        // 設定正在刷新旗標
        refreshing = true;

        // connect with server
        ApiClient.refreshOrderStatus(storeInfo.getStoreId(), storeOrderNo,
                new ApiEventHandler() {
                    @Override
                    public void onOrderStatusRequest(OrderStatusRequest message) {
                        Log.d("EACH-Pay03ProcA", "onSuccessOrderStatusRefresh Ok");

                        String statusCode = message.getHeader("status_code");
                        String statusDesc = message.getHeader("status_desc");

                        // Only status "0000" is acted on. Any other code changes nothing except
                        // clearing refreshing below, so polling continues.
                        if ("0000".equals(statusCode)) {

                            String sysOrderStatus = message.getResource("sys_order_status");

                            String weixinOrderStatusDesc = message
                                    .getResource("weixin_order_status_desc");

                            // Only "1" (success) and "2" (failure) change the screen. "0" and the
                            // other listed codes do nothing, and neither does any code not listed,
                            // so polling keeps going.
                            switch (sysOrderStatus) {
                                case "0":
                                    break;
                                case "1":// 付款成功
                                    // Polling stops before navigating, so the thread exits and
                                    // sends no further status request for a finished order.
                                    stopPolling();
                                    Intent it = new Intent();
                                    it.setClass(Pay03ProcActivity.this, Pay03OkActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("amount", amount);
                                    it.putExtras(bundle);
                                    startActivity(it);
                                    // Finishing removes this screen, so Back does not return to a
                                    // payment that already succeeded.
                                    finish();
                                    break;
                                case "2":// 付款失敗
                                    stopPolling();
                                    // If building or showing the dialog throws any exception, a
                                    // toast with the failure text is shown instead, and the screen
                                    // then stays open.
                                    try {
                                        new AlertDialog.Builder(Pay03ProcActivity.this)
                                                .setTitle(R.string.msgPayFail)
                                                .setMessage(weixinOrderStatusDesc)
                                                .setPositiveButton(android.R.string.yes, new OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // This is the only way out of the dialog, because it
                                                        // is not cancelable.
                                                        finish();
                                                    }
                                                })
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setCancelable(false).show();
                                    } catch (Exception e) {
                                        showToast(getString(R.string.msgPayFail));
                                    }
                                    break;
                                case "3":
                                    break;
                                case "4":
                                    break;
                                case "5":
                                    break;
                                case "6":
                                    break;
                                case "7":
                                    break;
                                case "8":
                                    break;
                                case "15":
                                    break;
                            }
                        }

                        // Clearing the flag lets the next tick send a fresh request.
                        refreshing = false;
                    }
                }, new ResultListener() {
                    @Override
                    public void onResult(RequestHolder holder) {

                        // Cleared before the alert so polling resumes. A failing network therefore
                        // raises a new alert on each request that fails, up to every 4 seconds.
                        refreshing = false;

                        Log.d("EACH-Pay03ProcA", "error");
                        String msg = errorMessage(holder);
                        showAlert(msg);

                    }
                });

    }

    /**
     * 退貨交易
     *
     * @param storeOrderNo 要退貨的商店訂單編號
     */
    private void revokeOrder(String storeOrderNo) {

        // Started before the request and stopped as the first step of both callbacks.
        startRequestWatchdog();

        // connect with server
        ApiClient.revokeOrder(storeInfo.getStoreId(), storeOrderNo, getDeviceNumber(),
                new ApiEventHandler() {
                    @Override
                    public void onTerminalMessage(TerminalMessage message) {

                        Log.d("EACH-Pay03ProcA", "onSuccessRevoke Ok");

                        stopRequestWatchdog();

                        String statusCode = message.getHeader("status_code");
                        String statusDesc = message.getHeader("status_desc");

                        if ("0000".equals(statusCode)) {

                            // With CLEAR_TOP and SINGLE_TOP, an existing Pay01Activity in the task
                            // is brought forward and the activities above it, including this one,
                            // are closed. This screen's onStop then stops polling.
                            Intent it = new Intent(Pay03ProcActivity.this, Pay01Activity.class);
                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(it);

                            showToast(getString(R.string.alertTxCancle));

                        } else {
                            // The failure is shown as "code:description", with the description
                            // passed through StringUtils.left with 50.
                            showAlert(statusCode + ":"
                                    + StringUtils.left(statusDesc, 50));
                        }

                    }
                }, new ResultListener() {
                    @Override
                    public void onResult(RequestHolder holder) {
                        Log.d("EACH-Pay03ProcA", "error");

                        stopRequestWatchdog();

                        String msg = errorMessage(holder);
                        showAlert(msg);

                    }
                });

    }

    /**
     * 停止畫面刷新(Polling)
     */
    private synchronized void stopPolling() {

        // 90 must match maxCount in startPolling. A later pollCount++ makes it 91, which still
        // ends the loop, as does dropping the thread.
        pollCount = 90;
        // A null pollThread alone makes the loop condition false for any running thread.
        pollThread = null;

    }

    /**
     * 退貨
     */
    public void onClieckBtCanelPay0402(View view) {

        // A revoke needs explicit confirmation. Cancel does nothing, and the dialog cannot be
        // dismissed any other way.
        new AlertDialog.Builder(this)
                .setTitle(R.string.alertTitle)
                .setMessage(R.string.isRevoke)
                .setPositiveButton(android.R.string.yes, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Polling is not stopped here, so status checks can continue while the
                        // revoke request is in flight.
                        revokeOrder(storeOrderNo);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay03proc);

        Bundle myBundle = this.getIntent().getExtras();
        // The launching intent is expected to carry both "amount" and "store_order_no".
        amount = myBundle.getString("amount");
        storeOrderNo = myBundle.getString("store_order_no");

        // The amount is formatted once here. The same text is shown with an "NTD " prefix and
        // forwarded on success.
        amount = StringUtils.formatGrouped(amount);
        setFieldText(R.id.txtAmount, "NTD" + " " + amount);

        // 開始畫面刷新(Polling)
        pollCount = 0;
        // onRestart starts it again when the user returns after onStop.
        startPolling();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop has already set pollCount to 90 and cleared pollThread. startPolling resets the
        // count to 0 and makes a new thread, giving a fresh six-minute window.
        startPolling();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 停止消費畫面刷新(Polling)Thread
        stopPolling();

    }
}
