package com.elralor.net;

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

/**
 * Base callback with one empty method per message type. Subclasses override only the messages they
 * handle, and all other messages are ignored.
 */
public class ApiEventHandler {

    /**
     * Takes no message, and by default does nothing.
     */
    public void onReset() {
    }

    public void onAppMessage(AppMessage request) {
    }

    public void onChangePinMessage(ChangePinMessage request) {
    }

    public void onQueryMessage(QueryMessage request) {
    }

    public void onReportMessage(ReportMessage request) {
    }

    public void onValuesMessage(ValuesMessage request) {
    }

    public void onOrderQueryRequest(OrderQueryRequest request) {
    }

    public void onOrderStatusRequest(OrderStatusRequest request) {
    }

    public void onWeixinPayMessage(WeixinPayMessage request) {
    }

    public void onTerminalInfoMessage(TerminalInfoMessage request) {
    }

    public void onRefundMessage(RefundMessage request) {
    }

    public void onRefundQueryMessage(RefundQueryMessage request) {
    }

    public void onTerminalMessage(TerminalMessage request) {
    }

    public void onOrderQueryMessage(OrderQueryMessage request) {
    }

}
