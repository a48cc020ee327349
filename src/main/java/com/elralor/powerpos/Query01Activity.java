/*
 * Lists the store's order records for a date range one page at a time, with summary totals and a
 * spinner that filters by order status. queryRecords sends the request. On success, each JSON item
 * becomes an OrderRecord, the page is stored in pageCache under currentPage, and the page is
 * displayed. When currentPage is 0, the cache is emptied and the totals are refreshed first. Any
 * non-"0000" status resets the cache, list, paging and totals before showing the error. The
 * spinner changes the filter and queries again from page 0. Fields such as pageCache, currentPage,
 * pageCount, startDate and endDate are inherited from BaseQueryActivity.
 */
package com.elralor.powerpos;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.elralor.api.RequestHolder;
import com.elralor.api.request.OrderQueryRequest;
import com.elralor.api.request.OrderRecord;
import com.elralor.net.ApiClient;
import com.elralor.net.ApiEventHandler;
import com.elralor.net.ResultListener;
import com.elralor.util.JsonUtil;
import com.elralor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query 01 Activity
 */
public class Query01Activity extends BaseQueryActivity {

    // 筆數統計區
    private TextView sumView;       // 訂單總處理金額
    private TextView sumCountView;  // 訂單總處理筆數
    private TextView payView;       // 消費總金額
    private TextView payCountView;  // 消費總筆數
    private TextView refundView;    // 退貨總金額
    private TextView refundCountView; // 退貨總筆數

    // 交易狀態
    private Spinner orderStatusSpinner;
    /**
     * Sent to queryOrders as the status filter. The spinner sets it to "" for position 0, "O" for
     * 1 and "R" for 2.
     */
    private String orderStatusFilter = "";  // ""全部 O消費 R退貨

    /**
     * 清除畫面暫存資料
     */
    @Override
    protected void clearPageCache() {
        // Only the cache is emptied. The list adapter and totals are left as they are, which is
        // why the failure path clears the adapter separately.
        pageCache.clear();
    }

    /**
     * 重新查詢獲取交易紀錄
     *
     * @param startDate 交易開始時間
     * @param endDate 交易結束時間
     * @param pageNo 顯示第幾頁的交易紀錄
     */
    @Override
    protected void queryRecords(String startDate, String endDate, String pageNo) {

        // The watchdog is stopped as the first step of both the success and error callbacks.
        startRequestWatchdog();

        // connect with server
        ApiClient.queryOrders(storeInfo.getStoreId(), startDate, endDate, pageNo,
                getDeviceNumber(), orderStatusFilter,null,
                new ApiEventHandler() {
                    @Override
                    public void onOrderQueryRequest(OrderQueryRequest message) {

                        Log.d("EACH-Query01Activity","onSuccessOrderQuery Ok");

                        stopRequestWatchdog();

                        String statusCode = message.getHeader("status_code");
                        String statusDesc = message.getHeader("status_desc");

                        if("0000".equals(statusCode)){

                            // 新增分頁鈕確認
                            updatePageButtons(StringUtils.parseIntOrZero(message.getResource("total_count")));

                            // 資料更新到暫存
                            List<OrderRecord> newPage = new ArrayList<OrderRecord>();
                            // If values is missing, an alert is shown and nothing is cached or
                            // displayed. The page buttons above have already been updated from
                            // total_count by then.
                            JSONArray values = message.getResourceArray("values");
                            if(values == null){
                                showAlertById(R.string.alertBackEndException);
                                return;
                            }

                            // 加入到暫存
                            for (int i = 0; i < values.length(); i++) {
                                // A JSONException on one element logs it and moves on to the next.
                                // The stored page can then hold fewer records than the server
                                // returned.
                                try {
                                    JSONObject item = (JSONObject) values.get(i);
                                    OrderRecord record = new OrderRecord();

                                    // Each server field is copied into the record by its JSON key.
                                    // A key the server leaves out goes through
                                    // JsonUtil.optStringOrNull.
                                    record.setStoreId(JsonUtil.optStringOrNull(item, "store_id"));
                                    record.setTerminalInfo(JsonUtil.optStringOrNull(
                                            item, "terminal_info"));
                                    record.setSysOrderNo(JsonUtil.optStringOrNull(item,
                                            "sys_order_no"));
                                    record.setStoreOrderNo(JsonUtil.optStringOrNull(item,
                                            "store_order_no"));
                                    record.setTransactionStatus(JsonUtil.optStringOrNull(item,
                                            "transaction_status"));
                                    record.setTransactionType(JsonUtil.optStringOrNull(item,
                                            "transaction_type"));
                                    record.setTransactionTime(JsonUtil.optStringOrNull(item,
                                            "transaction_time"));
                                    record.setTransactionAmount(JsonUtil.optStringOrNull(item,
                                            "transaction_amount"));
                                    record.setOrderCurrency(JsonUtil.optStringOrNull(item,
                                            "order_currency"));
                                    record.setStoreFeeRate(JsonUtil.optStringOrNull(item,
                                            "store_fee_rate"));
                                    record.setReconcileTime(JsonUtil.optStringOrNull(item,
                                            "reconcile_time"));
                                    record.setSettlementTime(JsonUtil.optStringOrNull(item,
                                            "settlement_time"));
                                    record.setAppropriationTime(JsonUtil.optStringOrNull(item,
                                            "appropriation_time"));
                                    newPage.add(record);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("EACH-Query01Activity", e.getMessage());
                                }
                            }

                            // Page 0 counts as a fresh query. The cache is emptied and the totals
                            // are taken from this response. Later pages keep the cache and the
                            // totals set by page 0.
                            if(currentPage == 0){
                                clearPageCache();

                                // The amount fields go through StringUtils.formatGrouped. The
                                // count fields are shown as sent.
                                sumView.setText(StringUtils.formatGrouped(message.getResource("total_account_receivable_amount")));  // 訂單總處理金額
                                sumCountView.setText(message.getResource("total_account_receivable_count"));  // 訂單總處理筆數
                                payView.setText(StringUtils.formatGrouped(message.getResource("total_order_account_receivable_amount")));  // 消費總金額
                                payCountView.setText(message.getResource("total_order_account_receivable_count"));  // 消費總筆數
                                refundView.setText(StringUtils.formatGrouped(message.getResource("total_refund_account_receivable_amount")));    // 退貨總金額
                                refundCountView.setText(message.getResource("total_refund_account_receivable_count")); // 退貨總筆數

                            }

                            // The page is stored under currentPage, not the pageNo argument.
                            // Callers must set currentPage to the requested page before calling,
                            // as the spinner does with 0 and "0".
                            pageCache.put(currentPage, newPage);
                            // Called after the put, so the page just received is already in the
                            // cache.
                            showCachedPage();
                            updatePageIndexText();

                        }else{
                            // 清空暫存
                            clearPageCache();
                            // The visible list is cleared as well, because clearPageCache leaves
                            // the adapter untouched.
                            getRecordAdapter().clearRecords();

                            // 新增分頁鈕初始化
                            currentPage = 0;
                            pageCount = 0;
                            // With a total of 0 passed in, the page buttons go back to their empty
                            // state along with currentPage and pageCount.
                            updatePageButtons(0);

                            // 筆數統計區初始化
                            sumView.setText("0");       // 訂單總處理金額
                            sumCountView.setText("0");  // 訂單總處理筆數
                            payView.setText("0");       // 消費總金額
                            payCountView.setText("0");  // 消費總筆數
                            refundView.setText("0");    // 退貨總金額
                            refundCountView.setText("0"); // 退貨總筆數

                            // The error appears only after every field has been reset, so the
                            // screen shows no stale data behind it.
                            showAlert(statusCode + ":"+ StringUtils.left(statusDesc,50));
                        }
                    }

                }, new ResultListener() {
                    @Override
                    public void onResult(RequestHolder holder) {
                        Log.d("EACH-Query01Activity","error");

                        // Stopped before the alert, in the same order as the success path.
                        stopRequestWatchdog();

                        String msg = errorMessage(holder);
                        showAlert(msg);

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 設定版面配置
        setContentView(R.layout.activity_query01);

        // 標題列：查詢訂單
        setActionTitle(getString(R.string.funcQuery));

        // 畫面欄位參照
        bindViews();

        // 筆數統計區
        sumView = findViewById(R.id.txtSum);         // 訂單總處理金額
        sumCountView = findViewById(R.id.txtSumCount); // 訂單總處理筆數
        payView = findViewById(R.id.txtPay);         // 消費總金額
        payCountView = findViewById(R.id.txtPayCount); // 消費總筆數
        refundView = findViewById(R.id.txtRefund);   // 退貨總金額
        refundCountView = findViewById(R.id.txtRefundCount); // 退貨總筆數

        // 訂單狀態
        orderStatusSpinner = findViewById(R.id.spinnerOrderStatus);
        // The spinner items come from R.array.listOrderStatus. Only positions 0, 1 and 2 are
        // mapped below.
        createSpinnerAdapter(orderStatusSpinner, R.array.listOrderStatus);
        // Android reports the initial selection, position 0, when the spinner is laid out. With
        // orderStatusFilter still "", case 0 returns early, so that first report sends no query.
        orderStatusSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // An expired session ends handling before the filter changes or any query is sent.
                if(checkSessionTimeout()) return;

                Log.d("EACH-Query01Activity","onItemSelected");

                // Any position other than 0–2 leaves the filter and currentPage unchanged but
                // still falls through to the query.
                switch (position){
                    case 0:
                        // 回到全部
                        if(StringUtils.isBlank(orderStatusFilter)) return;
                        orderStatusFilter = "";
                        currentPage = 0;
                        break;
                    // Unlike position 0, choosing 1 or 2 again always queries, even when the
                    // filter is unchanged.
                    case 1:
                        // 消費
                        orderStatusFilter = "O";
                        currentPage = 0;
                        break;
                    case 2:
                        // 退貨
                        orderStatusFilter = "R";
                        currentPage = 0;
                        break;
                }

                // Page "0" matches the currentPage reset above. The response is stored under key 0
                // and the totals are refreshed for the new filter.
                queryRecords(startDate, endDate, "0");
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // No state changes here, so the last filter stays in effect.
                Log.d("EACH-Query01Activity", "type onNothingSelected");
            }

        });

    }

}
