/*
 * Sends every payment-terminal request to the one server URL in AppConfig as a JSON POST, queued
 * through SKAppController. Each public business call wraps its private send method in an anonymous
 * ApiEventHandler whose onTokenReady builds the request. It then passes that wrapper to
 * ensureValidToken, which either calls it at once or first refreshes the access token through
 * refreshAccessTokenAndStore. Each send method fills a message object with common headers,
 * store_id, a command and resources, then parses the reply into a fresh message of the same type.
 * dispatchStatusError checks every parsed reply before it is delivered. TokenStatus is the shared
 * state: login and a successful refresh set its issue time, logout clears it, and ensureValidToken
 * reads its timeout and resets its start time.
 */
package com.elralor.net;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elralor.api.ApiMessage;
import com.elralor.api.RequestHolder;
import com.elralor.api.request.AppMessage;
import com.elralor.api.request.ChangePinMessage;
import com.elralor.api.request.OrderQueryMessage;
import com.elralor.api.request.OrderQueryRequest;
import com.elralor.api.request.OrderStatusRequest;
import com.elralor.api.request.QueryMessage;
import com.elralor.api.request.RefundMessage;
import com.elralor.api.request.RefundQueryMessage;
import com.elralor.api.request.ReportMessage;
import com.elralor.api.request.TerminalInfoMessage;
import com.elralor.api.request.TerminalMessage;
import com.elralor.api.request.ValuesMessage;
import com.elralor.api.request.WeixinPayMessage;
import com.elralor.config.AppConfig;
import com.elralor.exception.ApiRequest;
import com.elralor.powerpos.BaseActivity;
import com.elralor.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static entry points for the payment server. Every business call first goes through
 * ensureValidToken; login, logout and refreshAccessToken are sent directly. Network failures,
 * token codes 7500-7502 and a failed token refresh go to the ResultListener. Every other reply
 * goes to the command-specific method on the ApiEventHandler.
 */
public class ApiClient {


    /**
     * Changes an employee PIN once the token check passes. Unlike the order calls, the request
     * goes to the system service, and the employee is named by employeeId. The reply arrives at
     * apiMsgHandler.onChangePinMessage, while network failures and token codes arrive at
     * resultHandler. The two PINs are passed through as given; no check is made here that they
     * differ or are non-empty.
     */
    public static void changeEmployeePin(final String storeId,
                                         final String employeeId,
                                         final String oldPin,
                                         final String newPin,
                                         final ApiEventHandler apiMsgHandler,
                                         final ResultListener resultHandler) {

        // The PIN-change request is built only when ensureValidToken calls onTokenReady. That
        // happens either at once or after a successful token refresh.
        ensureValidToken(new ApiEventHandler() {

            @Override
            public void onTokenReady() {
                // The storeId used here is the one the caller passed. A refresh triggered inside
                // ensureValidToken uses the session's store id from BaseActivity.storeInfo
                // instead.
                sendEmployeePinChange(storeId, employeeId, oldPin, newPin, apiMsgHandler, resultHandler);
            }

        }, resultHandler);
    }

    /**
     * Sends a barcode payment. authCode travels as the weixin_auth_code resource, and
     * storeOrderAmount and productDesc are put into the resources exactly as given, with no
     * formatting or parsing here. The parsed WeixinPayMessage reaches onWeixinPayMessage whatever
     * its status code, unless that code is a token error.
     */
    public static void payOrder(final String storeId,
                                final String storeOrderAmount,
                                final String productDesc,
                                final String authCode,
                                final String terminalInfo,
                                final ApiEventHandler apiMsgHandler,
                                final ResultListener resultHandler) {

        // The payment is sent only once the token check calls onTokenReady. No request is sent if a
        // needed refresh does not return "0000".
        ensureValidToken(new ApiEventHandler() {

            @Override
            public void onTokenReady() {
                sendPayment(storeId, storeOrderAmount, productDesc, authCode, terminalInfo, apiMsgHandler, resultHandler);
            }

        }, resultHandler);
    }

    /**
     * Revokes an order named by the store's order number, while refundOrder takes the system order
     * number instead. The reply is a TerminalMessage delivered to onTerminalMessage. As with every
     * business call, nothing is sent if a needed token refresh fails.
     */
    public static void revokeOrder(final String storeId,
                                   final String storeOrderNo,
                                   final String terminalInfo,
                                   final ApiEventHandler apiMsgHandler,
                                   final ResultListener resultHandler) {

        // The revoke request is sent only through onTokenReady, after the token check.
        ensureValidToken(new ApiEventHandler() {

            @Override
            public void onTokenReady() {
                sendRevoke(storeId, storeOrderNo, terminalInfo, apiMsgHandler, resultHandler);
            }

        }, resultHandler);
    }

    /**
     * Looks up one order by the system order number. storeId goes into the header and terminalInfo
     * into the resources. The reply is delivered to onOrderQueryMessage, or to resultHandler on a
     * network failure or token code.
     */
    public static void querySingleOrder(final String sysOrderNo,
                                        final String storeId,
                                        final String terminalInfo,
                                        final ApiEventHandler apiMsgHandler,
                                        final ResultListener resultHandler) {

        ensureValidToken(new ApiEventHandler() {

            @Override
            public void onTokenReady() {
                // Runs only after the token check, either synchronously when the token is fresh or
                // from the refresh reply's callback.
                sendSingleOrderQuery(sysOrderNo, storeId, terminalInfo, apiMsgHandler, resultHandler);
            }

        }, resultHandler);
    }

    /**
     * Refunds an order named by the system order number. Both the request and the reply use
     * RefundMessage, and the reply goes to onRefundMessage even when its status code reports a
     * failure other than a token error.
     */
    public static void refundOrder(final String storeId,
                                   final String sysOrderNo,
                                   final String terminalInfo,
                                   final ApiEventHandler apiMsgHandler,
                                   final ResultListener resultHandler) {

        ensureValidToken(new ApiEventHandler() {

            @Override
            public void onTokenReady() {
                // Runs only after the token check, either synchronously when the token is fresh or
                // from the refresh reply's callback.
                sendRefund(storeId, sysOrderNo, terminalInfo, apiMsgHandler, resultHandler);
            }

        }, resultHandler);
    }

    /**
     * Asks for the refund state of an order named by the store's order number. The reply is a
     * RefundQueryMessage delivered to onRefundQueryMessage.
     */
    public static void queryRefund(final String storeId,
                                   final String storeOrderNo,
                                   final String terminalInfo,
                                   final ApiEventHandler apiMsgHandler,
                                   final ResultListener resultHandler) {

        // The refund query is sent only through onTokenReady, after the token check.
        ensureValidToken(new ApiEventHandler() {

            @Override
            public void onTokenReady() {
                sendRefundQuery(storeId, storeOrderNo, terminalInfo, apiMsgHandler, resultHandler);
            }

        }, resultHandler);
    }

    /**
     * Starts an online payment for a store barcode sequence and amount. The reply carries a
     * transaction_uri resource, which sendOnlinePayment logs. The whole TerminalInfoMessage
     * reaches onTerminalInfoMessage, so the caller reads the uri from it there.
     */
    public static void payOnline(final String storeId,
                                 final String storeBarcodeSeq,
                                 final String storeOrderAmount,
                                 final String terminalInfo,
                                 final ApiEventHandler apiMsgHandler,
                                 final ResultListener resultHandler) {

        // The online payment is sent only through onTokenReady, after the token check.
        ensureValidToken(new ApiEventHandler() {

            @Override
            public void onTokenReady() {
                sendOnlinePayment(storeId, storeBarcodeSeq, storeOrderAmount, terminalInfo, apiMsgHandler, resultHandler);
            }

        }, resultHandler);
    }

    /**
     * Queries a page of orders. pageIndex is a page number that sendOrderQuery multiplies by 50 to
     * get a record offset, so page 0 starts at the first record. A blank transType or transStatus
     * leaves that filter out of the request instead of sending it empty.
     */
    public static void queryOrders(final String storeId,
                                   final String startDate,
                                   final String endDate,
                                   final String pageIndex,
                                   final String terminalInfo,
                                   final String transType,
                                   final String transStatus,
                                   final ApiEventHandler apiMsgHandler,
                                   final ResultListener resultHandler) {

        ensureValidToken(new ApiEventHandler() {

            @Override
            public void onTokenReady() {
                // All seven values are forwarded in order. The parameter list of sendOrderQuery
                // names them differently, so keep the positions aligned when changing either
                // method.
                sendOrderQuery(storeId, startDate, endDate, pageIndex, terminalInfo, transType,
                        transStatus, apiMsgHandler, resultHandler);
            }

        }, resultHandler);
    }

    // 查询订单状态。
    public static void refreshOrderStatus(final String storeId,
                                        final String storeOrderNo,
                                        final ApiEventHandler apiMsgHandler,
                                        final ResultListener resultHandler) {

        // The status refresh is sent only through onTokenReady, after the token check.
        ensureValidToken(new ApiEventHandler() {

            @Override
            public void onTokenReady() {
                // Unlike the other order calls, the status refresh sends neither terminal_info nor
                // a function field, only store_id and store_order_no.
                sendOrderStatusRefresh(storeId, storeOrderNo, apiMsgHandler, resultHandler);
            }

        }, resultHandler);
    }

    /**
     * Fetches the store's merchant barcodes after the token check. fetchMerchantBarcodes always
     * asks for query_index 0 with query_size 50, so this call has no way to ask for a later
     * window.
     */
    public static void getMerchantBarcodes(final String storeId,
                                           final ApiEventHandler apiMsgHandler,
                                           final ResultListener resultHandler) {

        // The barcode request is sent only through onTokenReady, after the token check.
        ensureValidToken(new ApiEventHandler() {

            @Override
            public void onTokenReady() {
                // The barcode list arrives at apiMsgHandler.onValuesMessage, and network failures
                // and token codes arrive at resultHandler.
                fetchMerchantBarcodes(storeId, apiMsgHandler, resultHandler);
            }

        }, resultHandler);
    }


    // 触发 token 校验:
    private static void ensureValidToken(
            final ApiEventHandler apiMsgHandler, final ResultListener resultHandler
    ) {
        // The idle time is only logged; the branch below is chosen by isTimedOut alone. On a
        // timeout the refresh uses the store id from BaseActivity.storeInfo and the token held in
        // TokenStatus, not the storeId the public call received. In both branches the start time
        // is set to now right afterwards. In the refresh branch that happens as soon as the
        // refresh is queued, before its reply arrives.
        Log.i("EACH-SKAPIClient", "token idle:" + TokenStatus.getInstance().getMinutesSinceIssued());
        // When the token is still fresh, onTokenReady runs synchronously on the caller's thread, so
        // the request is queued before this method returns.
        if (TokenStatus.getInstance().isTimedOut()) {
            //认证token，获取新的token
            refreshAccessTokenAndStore(BaseActivity.storeInfo.getStoreId(), TokenStatus.getInstance().getAccessToken(), apiMsgHandler, resultHandler);
        } else{
            apiMsgHandler.onTokenReady();
        }
        // 刷新认证token，并且重置token 闲置的时间 = 0；
        TokenStatus.getInstance().setStartTime(System.currentTimeMillis());
    }


    // Reports token errors (7500-7502) to the listener; returns true if one was reported.
    private static boolean dispatchStatusError(
            JSONObject object, final ResultListener resultHandler
    ) {
        // The reply is parsed a second time into a plain ApiMessage, separate from the typed
        // message each caller builds. The same check therefore serves every command without
        // depending on the reply's type.
        ApiMessage result = new ApiMessage();
        result.parseResponse(object);

        // A String switch on a null value throws NullPointerException. So if getHeader yields null
        // for a reply without status_code, the switch below throws rather than falling through.
        String statusCode = result.getHeader("status_code");
        String statusDesc = result.getHeader("status_desc");

        RequestHolder holder = null;

        // Example: status 7501 with description D gives a holder built on ApiRequest with the
        // message "Token timeout", responseText 7501 and errorText D. A 7500 reply is handled
        // identically. A 7502 reply uses the code itself, "7502", as the exception message. Any
        // other code, including 0000, leaves holder null.
        switch (statusCode) {
            case "7501":
                holder = new RequestHolder(new ApiRequest("Token timeout"));
                holder.setResponseText(statusCode);
                holder.setErrorText(statusDesc);
                break;
            case "7500":
                holder = new RequestHolder(new ApiRequest("Token timeout"));
                holder.setResponseText(statusCode);
                holder.setErrorText(statusDesc);
                break;
            case "7502":
                holder = new RequestHolder(new ApiRequest(statusCode));
                holder.setResponseText(statusCode);
                holder.setErrorText(statusDesc);
                break;
        }

        // A true return means the listener has already been told. Each caller then skips its typed
        // handler method, so a reply reaches exactly one of the two callbacks.
        if (holder != null) {
            resultHandler.onResult(holder);
            return true;
        }

        return false;
    }

    /**
     * Requests merchant barcodes from the system service with a fixed window: offset 0 and size
     * 50. The service_name header here marks it as a system command, like login, logout, the token
     * refresh and the PIN change.
     */
    private static void fetchMerchantBarcodes(String storeId,
                                              final ApiEventHandler apiMsgHandler,
                                              final ResultListener resultHandler) {
        ValuesMessage req = new ValuesMessage();

        req.setCommonHeaders();

        req.putHeader("store_id", storeId);
        req.putHeader("service_name", "system");

        req.putData("command", "merchantbarcode");
        req.putData("function", "get");

        req.putResource("query_index", "0");
        req.putResource("query_size", "50");

        Log.d("EACH-SKAPIClient", "send:[" + req.toJsonObject().toString() + "]");
        // The body is taken from req at construction time, so any header or resource added after
        // this line would not be sent.
        SkJsonObjectRequest skJsonRequest = new SkJsonObjectRequest(Request.Method.POST, AppConfig.serverUrl, req.toJsonObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "rec:[" + response.toString() + "]");
                        // The reply is parsed into a new ValuesMessage, separate from req, and
                        // that new object is what the handler receives.
                        ValuesMessage result = new ValuesMessage();
                        result.parseResponse(response);

                        String statusCode = result.getHeader("status_code");

                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "return code:" + statusCode);
                        Log.d("EACH-SKAPIClient", "-----------------------");

                        // Token errors go to resultHandler; every other reply, successful or not,
                        // goes to onValuesMessage.
                        if (!dispatchStatusError(response, resultHandler)) {
                            apiMsgHandler.onValuesMessage(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("EACH-SKAPIClient", "err");
                        // Volley's ErrorListener receives network failures, timeouts and HTTP
                        // error statuses. Here the VolleyError is wrapped in a RequestHolder and
                        // only resultHandler is told, never apiMsgHandler.
                        RequestHolder holder = new RequestHolder(error);
                        Log.e("EACH-SKAPIClient", holder.getErrorText());
                        resultHandler.onResult(holder);
                    }
                }
        );
        Log.d("EACH-SKAPIClient", skJsonRequest.toString());
        Log.d("EACH-SKAPIClient", "" + SKAppController.getInstance());
        // Queuing returns at once; one of the two listeners above runs later, when Volley delivers
        // the outcome.
        SKAppController.getInstance().addToRequestQueue(skJsonRequest);
    }

    /**
     * Asks the server to refresh the status of one order named by its store order number. The
     * reply is handed whole to onOrderStatusRequest unless it carries a token code.
     */
    private static void sendOrderStatusRefresh(
            String storeId,
            String merchantOrderNo,
            final ApiEventHandler apiMsgHandler,
            final ResultListener resultHandler
    ) {

        OrderStatusRequest req = new OrderStatusRequest();

        req.setCommonHeaders();


        req.putHeader("store_id", storeId);
        req.putData("command", "orderstatusrefresh");

        req.putResource("store_order_no", merchantOrderNo);


        Log.d("EACH-SKAPIClient", "send:[" + req.toJsonObject().toString() + "]");

        SkJsonObjectRequest skJsonRequest = new SkJsonObjectRequest(Request.Method.POST, AppConfig.serverUrl, req.toJsonObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "rec:[" + response.toString() + "]");
                        OrderStatusRequest result = new OrderStatusRequest();
                        result.parseResponse(response);

                        String statusCode = result.getHeader("status_code");
                        // access_token_new is read only for the log line below; nothing in this
                        // method stores it in TokenStatus or the session.
                        String tokenNew = result.getResource("access_token_new");
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "return code:" + statusCode);
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "token:" + tokenNew);

                        // Any status other than 7500-7502 is handed to onOrderStatusRequest
                        // unchanged, so the handler must check status_code.
                        if (!dispatchStatusError(response, resultHandler)) {
                            apiMsgHandler.onOrderStatusRequest(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("EACH-SKAPIClient", "err");
                        // A transport failure never reaches onOrderStatusRequest, so that handler
                        // only sees replies the server actually sent.
                        RequestHolder holder = new RequestHolder(error);
                        Log.e("EACH-SKAPIClient", holder.getErrorText());
                        resultHandler.onResult(holder);
                    }
                }
        );
        Log.d("EACH-SKAPIClient", skJsonRequest.toString());
        Log.d("EACH-SKAPIClient", "" + SKAppController.getInstance());
        SKAppController.getInstance().addToRequestQueue(skJsonRequest);
    }

    /**
     * Builds and queues the barcode payment request. function is the literal text "function", as
     * in the other order commands.
     */
    private static void sendPayment(String storeId,
                                    String orderAmount,
                                    String orderDesc,
                                    String authCode,
                                    String terminalInfo,
                                    final ApiEventHandler apiMsgHandler,
                                    final ResultListener resultHandler) {

        final WeixinPayMessage req = new WeixinPayMessage();
        req.setCommonHeaders();

        req.putHeader("store_id", storeId);
        req.putData("command", "payment");
        req.putData("function", "function");

        req.putResource("terminal_info", terminalInfo);
        req.putResource("store_order_amount", orderAmount);
        req.putResource("product_desc", orderDesc);
        req.putResource("weixin_auth_code", authCode);
        // The body is built once and reused for the log line and for the request, so both show the
        // same content.
        JSONObject jsonObject = req.toJsonObject();
        Log.d("EACH-SKAPIClient", "send:[" + jsonObject.toString() + "]");

        SkJsonObjectRequest skJsonRequest = new SkJsonObjectRequest(Request.Method.POST, AppConfig.serverUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "rec:[" + response.toString() + "]");

                        WeixinPayMessage result = new WeixinPayMessage();
                        result.parseResponse(response);

                        String statusCode = result.getHeader("status_code");

                        // sys_order_no and store_order_no are read only for logging; the handler
                        // receives them inside result.
                        String sysOrderNo = result.getResource("sys_order_no");
                        String storeOrderNo = result.getResource("store_order_no");
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "return code:" + statusCode);
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "value1:" + sysOrderNo);
                        Log.d("EACH-SKAPIClient", "value2:" + storeOrderNo);

                        // A non-token failure code still reaches onWeixinPayMessage, so the handler must
                        // check status_code before treating the payment as done.
                        if (!dispatchStatusError(response, resultHandler)) {
                            apiMsgHandler.onWeixinPayMessage(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("EACH-SKAPIClient", "err");
                        RequestHolder holder = new RequestHolder(error);
                        // Only the VolleyError's message is logged here. Most other send methods
                        // log holder.getErrorText instead.
                        Log.e("EACH-SKAPIClient", "" + error.getMessage());
                        resultHandler.onResult(holder);
                    }
                }
        );
        SKAppController.getInstance().addToRequestQueue(skJsonRequest);
    }

    /**
     * Builds a paged order query between the two date strings, which are sent unchanged. The
     * transaction type and status filters are optional, and terminal_info is always added last.
     */
    private static void sendOrderQuery(
            final String storeId, String searchStartTime,
            String searchEndTime,
            String pageIndex,
            String terminalInfo,
            String transactionType,
            String transactionStatus,
            final ApiEventHandler apiMsgHandler,
            final ResultListener resultHandler) {

        OrderQueryRequest req = new OrderQueryRequest();
        req.setCommonHeaders();


        req.putHeader("store_id", storeId);
        req.putData("command", "orderquery");
        req.putData("function", "function");

        req.putResource("start_date", searchStartTime);
        req.putResource("end_date", searchEndTime);
        // pages hold 50 entries each
        int pageIndexNumeric = StringUtils.parseIntOrZero(pageIndex) * 50;
        // Example: pageIndex "3" gives 3 * 50 = 150. The server is asked for up to 50 entries
        // starting at offset 150, which matches query_size below.
        req.putResource("query_index", pageIndexNumeric + "");
        req.putResource("query_size", "50");

        // Blank filters are left out of the resources entirely. The server then sees no
        // transaction_type key, not an empty one.
        if (!StringUtils.isBlank(transactionType)) {
            req.putResource("transaction_type", transactionType);
        }
        if (!StringUtils.isBlank(transactionStatus)) {
            JSONArray arr = new JSONArray();
            arr.put(transactionStatus);
            // Like every other filter, transaction_status goes into the resources. It is sent as
            // a one-element JSON array, and only when it is non-blank.
            req.putResourceArray("transaction_status", arr);
        }

        req.putResource("terminal_info", terminalInfo);


        JSONObject jsonObject = req.toJsonObject();
        Log.d("EACH-SKAPIClient", "send:[" + jsonObject.toString() + "]");

        SkJsonObjectRequest skJsonRequest = new SkJsonObjectRequest(Request.Method.POST, AppConfig.serverUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "rec:[" + response.toString() + "]");

                        OrderQueryRequest result = new OrderQueryRequest();
                        result.parseResponse(response);

                        String statusCode = result.getHeader("status_code");

                        // total_count is only logged here; a caller paging through results reads
                        // it from result to know how many pages exist.
                        String totalCount = result.getResource("total_count");
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "return code:" + statusCode);
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "value1:" + totalCount);

                        if (!dispatchStatusError(response, resultHandler)) {
                            apiMsgHandler.onOrderQueryRequest(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike most send methods, this error path forwards the failure without
                        // logging it.
                        RequestHolder holder = new RequestHolder(error);
                        resultHandler.onResult(holder);
                    }
                }
        );
        Log.d("EACH-SKAPIClient", skJsonRequest.toString());
        Log.d("EACH-SKAPIClient", "" + SKAppController.getInstance());
        SKAppController.getInstance().addToRequestQueue(skJsonRequest);
    }

    /**
     * Sends the paymentonline command, keyed by the store barcode sequence and the amount, which
     * are passed through unchanged.
     */
    private static void sendOnlinePayment(String storeId,
                                          String storeBarcodeSeq,
                                          String orderAmount,
                                          String terminalInfo,
                                          final ApiEventHandler apiMsgHandler,
                                          final ResultListener resultHandler) {

        TerminalInfoMessage req = new TerminalInfoMessage();
        req.setCommonHeaders();

        req.putHeader("store_id", storeId);
        req.putData("command", "paymentonline");
        req.putData("function", "function");

        req.putResource("terminal_info", terminalInfo);
        req.putResource("store_barcode_seq", storeBarcodeSeq);
        req.putResource("store_order_amount", orderAmount);
        Log.d("EACH-SKAPIClient", "send:[" + req.toJsonObject().toString() + "]");
        SkJsonObjectRequest skJsonRequest = new SkJsonObjectRequest(Request.Method.POST, AppConfig.serverUrl, req.toJsonObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "rec:[" + response.toString() + "]");
                        TerminalInfoMessage result = new TerminalInfoMessage();
                        result.parseResponse(response);

                        String statusCode = result.getHeader("status_code");
                        // transaction_uri is logged as value1; the caller reads it from the
                        // TerminalInfoMessage passed to onTerminalInfoMessage.
                        String qrcodeUrl = result.getResource("transaction_uri");
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "return code:" + statusCode);
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "value1:" + qrcodeUrl);

                        if (!dispatchStatusError(response, resultHandler)) {
                            apiMsgHandler.onTerminalInfoMessage(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("EACH-SKAPIClient", "err");
                        RequestHolder holder = new RequestHolder(error);
                        Log.e("EACH-SKAPIClient", "" + error.getMessage());
                        resultHandler.onResult(holder);
                    }
                }
        );
        Log.d("EACH-SKAPIClient", skJsonRequest.toString());
        Log.d("EACH-SKAPIClient", "" + SKAppController.getInstance());
        SKAppController.getInstance().addToRequestQueue(skJsonRequest);
    }

    /**
     * Queries one order by system order number. The parameter order here, sysOrderNo before
     * storeId, differs from most other send methods.
     */
    private static void sendSingleOrderQuery(String sysOrderNo,
                                             String storeId,
                                             String terminalInfo,
                                             final ApiEventHandler apiMsgHandler,
                                             final ResultListener resultHandler) {

        OrderQueryMessage req = new OrderQueryMessage();
        req.setCommonHeaders();

        req.putHeader("store_id", storeId);
        req.putData("command", "singleorderquery");
        req.putData("function", "function");

        req.putResource("sys_order_no", sysOrderNo);
        req.putResource("terminal_info", terminalInfo);

        JSONObject jsonObject = req.toJsonObject();
        Log.d("EACH-SKAPIClient", "send:[" + jsonObject.toString() + "]");

        SkJsonObjectRequest skJsonRequest = new SkJsonObjectRequest(Request.Method.POST, AppConfig.serverUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "rec:[" + response.toString() + "]");
                        OrderQueryMessage result = new OrderQueryMessage();
                        result.parseResponse(response);

                        String statusCode = result.getHeader("status_code");

                        // store_order_no from the reply is only logged; the handler gets it
                        // through result.
                        String storeOrderNo = result.getResource("store_order_no");
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "return code:" + statusCode);
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "value1:" + storeOrderNo);

                        if (!dispatchStatusError(response, resultHandler)) {
                            apiMsgHandler.onOrderQueryMessage(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The failure is forwarded to resultHandler without a log line.
                        RequestHolder holder = new RequestHolder(error);
                        resultHandler.onResult(holder);
                    }
                }
        );
        Log.d("EACH-SKAPIClient", skJsonRequest.toString());
        Log.d("EACH-SKAPIClient", "" + SKAppController.getInstance());
        SKAppController.getInstance().addToRequestQueue(skJsonRequest);
    }

    /**
     * Builds a refund for a system order number. The reply, successful or not, reaches
     * onRefundMessage unless it is a token error.
     */
    private static void sendRefund(String storeId,
                                   String sysOrderNo,
                                   String terminalInfo,
                                   final ApiEventHandler apiMsgHandler,
                                   final ResultListener resultHandler) {

        RefundMessage req = new RefundMessage();
        req.setCommonHeaders();

        req.putHeader("store_id", storeId);
        req.putData("command", "refund");
        req.putData("function", "function");

        req.putResource("sys_order_no", sysOrderNo);
        req.putResource("terminal_info", terminalInfo);
        JSONObject jsonObject = req.toJsonObject();
        Log.d("EACH-SKAPIClient", "send:[" + jsonObject.toString() + "]");

        SkJsonObjectRequest skJsonRequest = new SkJsonObjectRequest(Request.Method.POST, AppConfig.serverUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "rec:[" + response.toString() + "]");
                        RefundMessage result = new RefundMessage();
                        result.parseResponse(response);

                        String statusCode = result.getHeader("status_code");
                        // store_refund_no is read only to log it; the handler reads it from
                        // result.
                        String storeRefundNo = result.getResource("store_refund_no");
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "return code:" + statusCode);
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "value1:" + storeRefundNo);

                        // As with payment, a non-token failure code still reaches onRefundMessage.
                        if (!dispatchStatusError(response, resultHandler)) {
                            apiMsgHandler.onRefundMessage(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        RequestHolder holder = new RequestHolder(error);
                        Log.e("EACH-SKAPIClient", "" + error.getMessage());
                        resultHandler.onResult(holder);
                    }
                }
        );
        Log.d("EACH-SKAPIClient", skJsonRequest.toString());
        Log.d("EACH-SKAPIClient", "" + SKAppController.getInstance());
        SKAppController.getInstance().addToRequestQueue(skJsonRequest);
    }

    /**
     * Builds a refund query by store order number. Like the status refresh and revoke, it puts no
     * function field into the request.
     */
    private static void sendRefundQuery(String storeId,
                                        String storeOrderNo,
                                        String terminalInfo,
                                        final ApiEventHandler apiMsgHandler,
                                        final ResultListener resultHandler) {

        RefundQueryMessage req = new RefundQueryMessage();
        req.setCommonHeaders();

        req.putHeader("store_id", storeId);
        req.putData("command", "refundquery");

        req.putResource("store_order_no", storeOrderNo);

        req.putResource("terminal_info", terminalInfo);
        Log.d("EACH-SKAPIClient", "send:[" + req.toJsonObject().toString() + "]");
        SkJsonObjectRequest skJsonRequest = new SkJsonObjectRequest(Request.Method.POST, AppConfig.serverUrl, req.toJsonObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "rec:[" + response.toString() + "]");
                        RefundQueryMessage result = new RefundQueryMessage();
                        result.parseResponse(response);

                        String statusCode = result.getHeader("status_code");
                        // access_token_new is read only for the log line; nothing here stores it.
                        String tokenNew = result.getResource("access_token_new");
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "return code:" + statusCode);
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "token:" + tokenNew);

                        if (!dispatchStatusError(response, resultHandler)) {
                            apiMsgHandler.onRefundQueryMessage(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("EACH-SKAPIClient", "err");
                        RequestHolder holder = new RequestHolder(error);
                        Log.e("EACH-SKAPIClient", holder.getErrorText());
                        resultHandler.onResult(holder);
                    }
                }
        );
        Log.d("EACH-SKAPIClient", skJsonRequest.toString());
        Log.d("EACH-SKAPIClient", "" + SKAppController.getInstance());
        SKAppController.getInstance().addToRequestQueue(skJsonRequest);
    }

    /**
     * Builds a revoke for a store order number, with terminal_info and no function field.
     */
    private static void sendRevoke(String storeId,
                                   String storeOrderNo,
                                   String terminalInfo,
                                   final ApiEventHandler apiMsgHandler,
                                   final ResultListener resultHandler) {

        TerminalMessage req = new TerminalMessage();
        req.setCommonHeaders();

        req.putHeader("store_id", storeId);
        req.putData("command", "revoke");

        req.putResource("store_order_no", storeOrderNo);

        req.putResource("terminal_info", terminalInfo);
        Log.d("EACH-SKAPIClient", "send:[" + req.toJsonObject().toString() + "]");
        SkJsonObjectRequest skJsonRequest = new SkJsonObjectRequest(Request.Method.POST, AppConfig.serverUrl, req.toJsonObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "rec:[" + response.toString() + "]");
                        TerminalMessage result = new TerminalMessage();
                        result.parseResponse(response);

                        String statusCode = result.getHeader("status_code");
                        // access_token_new is read only for the log line; nothing here stores it.
                        String tokenNew = result.getResource("access_token_new");
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "return code:" + statusCode);
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "token:" + tokenNew);

                        // A non-token failure code still reaches onTerminalMessage.
                        if (!dispatchStatusError(response, resultHandler)) {
                            apiMsgHandler.onTerminalMessage(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("EACH-SKAPIClient", "err");
                        RequestHolder holder = new RequestHolder(error);
                        Log.e("EACH-SKAPIClient", holder.getErrorText());
                        resultHandler.onResult(holder);
                    }
                }
        );
        Log.d("EACH-SKAPIClient", skJsonRequest.toString());
        Log.d("EACH-SKAPIClient", "" + SKAppController.getInstance());
        SKAppController.getInstance().addToRequestQueue(skJsonRequest);
    }





    /**
     * Sends the token refresh directly, not through ensureValidToken, since ensureValidToken
     * itself reaches this method through refreshAccessTokenAndStore. A direct caller gets the raw
     * AppMessage in onAppMessage. Called this way, it records the issue time on 0000 but does not
     * store the new token anywhere.
     */
    public static void refreshAccessToken(String storeId,
                                          String tokenOld,
                                          final ApiEventHandler apiMsgHandler,
                                          final ResultListener resultHandler) {

        AppMessage req = new AppMessage();
        req.setCommonHeaders();

        req.putHeader("store_id", storeId);
        req.putHeader("service_name", "system");
        req.putData("command", "accesstokenrefresh");
        // function is an empty string for the system commands refresh, logout and PIN change,
        // while login and the order commands send "function".
        req.putData("function", "");

        req.putResource("access_token_old", tokenOld);

        // Only the command name is logged, not the body, so access_token_old does not appear in
        // the log.
        Log.d("EACH-SKAPIClient", "send:[accesstokenrefresh]");

        SkJsonObjectRequest skJsonRequest = new SkJsonObjectRequest(Request.Method.POST, AppConfig.serverUrl, req.toJsonObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "rec:[accesstokenrefresh]");
                        AppMessage result = new AppMessage();
                        result.parseResponse(response);

                        String statusCode = result.getHeader("status_code");
                        String tokenNew = result.getResource("access_token_new");
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "return code:" + statusCode);
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        // The log line shows only null or ***, so the new token's value is kept
                        // out of it.
                        Log.d("EACH-SKAPIClient", "token:" + (tokenNew == null ? "null" : "***"));
                        // The issue time is recorded before error dispatch, so it is set before
                        // onAppMessage runs. The token itself is stored later, by
                        // refreshAccessTokenAndStore.
                        if(StringUtils.isSameIgnoreCase(statusCode, "0000")){
                            TokenStatus.getInstance().setIssuedAt(System.currentTimeMillis());
                        }
                        // A token error reply to the refresh itself goes to resultHandler. The
                        // wrapped business request is then never sent.
                        if (!dispatchStatusError(response, resultHandler)) {
                            apiMsgHandler.onAppMessage(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("EACH-SKAPIClient", "err");
                        RequestHolder holder = new RequestHolder(error);
                        Log.e("EACH-SKAPIClient", holder.getErrorText());
                        resultHandler.onResult(holder);
                    }
                }
        );
        Log.d("EACH-SKAPIClient", skJsonRequest.toString());
        Log.d("EACH-SKAPIClient", "" + SKAppController.getInstance());
        SKAppController.getInstance().addToRequestQueue(skJsonRequest);
    }

    /**
     * Refreshes the token and stores it. The pending call resumes through
     * apiMsgHandler.onTokenReady only after a 0000 reply. Network failures and token codes on the
     * refresh go straight to resultHandler from refreshAccessToken.
     */
    protected static void refreshAccessTokenAndStore(String storeId, String accessToken,
                                                     final ApiEventHandler apiMsgHandler,
                                                     final ResultListener resultHandler) {
        // The inner handler overrides only onAppMessage and is the one refreshAccessToken reports
        // to. The caller's apiMsgHandler never sees the refresh reply; it only gets onTokenReady.
        refreshAccessToken(storeId, accessToken, new ApiEventHandler() {

            @Override
            public void onAppMessage(AppMessage event) {

                Log.d("EACH-SKAPIClient", "onSuccessAccessTokenRefresh");

                String returnCode = event.getHeader("status_code");

                // Only a "0000" reply stores the new token and runs the pending call. Any other
                // code that passes dispatchStatusError goes to resultHandler as reason and code.
                if ("0000".equals(returnCode)) {
                    String newToken = event.getResource("access_token_new");
                    TokenStatus.getInstance().setAccessToken(newToken);
                    BaseActivity.storeInfo.setAccessToken(newToken);

                    // The token is stored in TokenStatus and the session first, so anything built
                    // inside onTokenReady runs after both hold the new token.
                    apiMsgHandler.onTokenReady();
                } else {
                    // Example: a refresh reply with code 9999 and description D gives a holder
                    // built from null, with responseText 9999 and errorText D. The business
                    // request that was waiting on the refresh is dropped.
                    RequestHolder holder = new RequestHolder(null);
                    holder.setResponseText(returnCode);
                    holder.setErrorText(event.getHeader("status_desc"));
                    resultHandler.onResult(holder);
                }
            }

        }, resultHandler);
    }


    /**
     * Logs an employee in without going through ensureValidToken. The reply is a QueryMessage
     * handed to onQueryMessage unless it carries a token code.
     */
    public static void login(String accountNo,
                             String pin,
                             String storeId,
                             String terminalName,
                             final ApiEventHandler apiMsgHandler,
                             final ResultListener resultHandler) {
        QueryMessage req = new QueryMessage();
        req.setCommonHeaders();

        req.putHeader("store_id", storeId);
        req.putHeader("service_name", "system");
        req.putData("command", "login");
        req.putData("function", "function");
        req.putResource("employee_account", accountNo);
        req.putResource("employee_pin", pin);
        req.putResource("terminal_name", terminalName);

        // Only the command name is logged on send, so employee_pin in the body stays out of the
        // log. The reply, however, is logged whole below.
        Log.d("EACH-SKAPIClient", "send:[login]");

        SkJsonObjectRequest skJsonRequest = new SkJsonObjectRequest(Request.Method.POST, AppConfig.serverUrl, req.toJsonObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "rec:[" + response.toString() + "]");
                        QueryMessage result = new QueryMessage();
                        result.parseResponse(response);

                        String statusCode = result.getHeader("status_code");
                        // terminal_name is read from the data section of the reply, not from its
                        // resources, and is used only for logging.
                        String replyTerminalName = result.getData("terminal_name");
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "return code:" + statusCode);
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "token:" + replyTerminalName);

                        // The issue time is set only on a 0000 reply and before error dispatch. No
                        // access token is read or stored in this method, so the token for later
                        // calls must be set from result by the handler.
                        if(StringUtils.isSameIgnoreCase(statusCode, "0000")){
                            TokenStatus.getInstance().setIssuedAt(System.currentTimeMillis());
                        }

                        // A non-token failure code still reaches onQueryMessage, so the handler must
                        // check status_code.
                        if (!dispatchStatusError(response, resultHandler)) {
                            apiMsgHandler.onQueryMessage(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("EACH-SKAPIClient", "err");
                        RequestHolder holder = new RequestHolder(error);
                        Log.e("EACH-SKAPIClient", holder.getErrorText());
                        resultHandler.onResult(holder);
                    }
                }
        );
        Log.d("EACH-SKAPIClient", skJsonRequest.toString());
        Log.d("EACH-SKAPIClient", "" + SKAppController.getInstance());
        SKAppController.getInstance().addToRequestQueue(skJsonRequest);
    }

    /**
     * Logs an employee out without the token check. It sends the account and terminal name under
     * the system service and delivers the ReportMessage to onReportMessage.
     */
    public static void logout(String accountNo,
                              String storeId,
                              String terminalName,
                              final ApiEventHandler apiMsgHandler,
                              final ResultListener resultHandler) {

        ReportMessage req = new ReportMessage();
        req.setCommonHeaders();

        req.putHeader("store_id", storeId);
        req.putHeader("service_name", "system");
        req.putData("command", "logout");
        req.putData("function", "");

        req.putResource("employee_account", accountNo);
        req.putResource("terminal_name", terminalName);

        Log.d("EACH-SKAPIClient", "send:[" + req.toJsonObject().toString() + "]");

        SkJsonObjectRequest skJsonRequest = new SkJsonObjectRequest(Request.Method.POST, AppConfig.serverUrl, req.toJsonObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "rec:[" + response.toString() + "]");
                        ReportMessage result = new ReportMessage();
                        result.parseResponse(response);

                        String statusCode = result.getHeader("status_code");

                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "return code:" + statusCode);
                        Log.d("EACH-SKAPIClient", "-----------------------");

                        // The issue time is cleared for every reply that arrives, whatever its
                        // status code, including token errors, because this runs before error
                        // dispatch. Only a network failure leaves it unchanged.
                        TokenStatus.getInstance().setIssuedAt(0L);
                        if (!dispatchStatusError(response, resultHandler)) {
                            apiMsgHandler.onReportMessage(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("EACH-SKAPIClient", "err");
                        RequestHolder holder = new RequestHolder(error);
                        Log.e("EACH-SKAPIClient", holder.getErrorText());
                        resultHandler.onResult(holder);
                    }
                }
        );
        Log.d("EACH-SKAPIClient", skJsonRequest.toString());
        Log.d("EACH-SKAPIClient", "" + SKAppController.getInstance());
        SKAppController.getInstance().addToRequestQueue(skJsonRequest);
    }



    /**
     * Builds the employeechangepin command under the system service, with the employee id and both
     * PINs as resources.
     */
    private static void sendEmployeePinChange(String storeId,
                                              String employeeId,
                                              String oldPin,
                                              String newPin,
                                              final ApiEventHandler apiMsgHandler,
                                              final ResultListener resultHandler) {

        ChangePinMessage req = new ChangePinMessage();
        req.setCommonHeaders();

        req.putHeader("store_id", storeId);
        req.putHeader("service_name", "system");
        req.putData("command", "employeechangepin");
        req.putData("function", "");

        req.putResource("employee_id", employeeId);
        req.putResource("employee_old_pin", oldPin);
        req.putResource("employee_new_pin", newPin);

        // Only the command name is logged on send, so the old and new PINs in the body are not
        // written to the log.
        Log.d("EACH-SKAPIClient", "send:[employeechangepin]");

        SkJsonObjectRequest skJsonRequest = new SkJsonObjectRequest(Request.Method.POST, AppConfig.serverUrl, req.toJsonObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "rec:[" + response.toString() + "]");
                        ChangePinMessage result = new ChangePinMessage();
                        result.parseResponse(response);

                        String statusCode = result.getHeader("status_code");
                        // access_token_new is read only for the log line; nothing here stores it.
                        String tokenNew = result.getResource("access_token_new");
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "return code:" + statusCode);
                        Log.d("EACH-SKAPIClient", "-----------------------");
                        Log.d("EACH-SKAPIClient", "token:" + tokenNew);

                        // A non-token failure code still reaches onChangePinMessage.
                        if (!dispatchStatusError(response, resultHandler)) {
                            apiMsgHandler.onChangePinMessage(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("EACH-SKAPIClient", "err");
                        RequestHolder holder = new RequestHolder(error);
                        Log.e("EACH-SKAPIClient", holder.getErrorText());
                        resultHandler.onResult(holder);
                    }
                }
        );
        Log.d("EACH-SKAPIClient", skJsonRequest.toString());
        Log.d("EACH-SKAPIClient", "" + SKAppController.getInstance());
        // This is the last step; the outcome reaches onChangePinMessage or resultHandler
        // asynchronously, after this method has returned.
        SKAppController.getInstance().addToRequestQueue(skJsonRequest);

    }
}
