/*
 * Default receiver for API results, with one callback per reply type plus onTokenReady, each an
 * empty method. A caller can invoke any of them on a plain instance with no effect. A subclass
 * overrides only the callbacks for the replies it expects and inherits empty bodies for the rest.
 */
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
 * No method is abstract, so a new reply type can be added here as another empty callback without
 * breaking existing subclasses.
 */
public class ApiEventHandler {

    /**
     * Called once the access token is fresh, to send the waiting request; takes no message, and by
     * default does nothing.
     */
    public void onTokenReady() {
    }

    public void onAppMessage(AppMessage response) {
    }

    public void onChangePinMessage(ChangePinMessage response) {
    }

    public void onQueryMessage(QueryMessage response) {
    }

    public void onReportMessage(ReportMessage response) {
    }

    public void onValuesMessage(ValuesMessage response) {
    }

    public void onOrderQueryRequest(OrderQueryRequest response) {
    }

    public void onOrderStatusRequest(OrderStatusRequest response) {
    }

    public void onWeixinPayMessage(WeixinPayMessage response) {
    }

    public void onTerminalInfoMessage(TerminalInfoMessage response) {
    }

    public void onRefundMessage(RefundMessage response) {
    }

    public void onRefundQueryMessage(RefundQueryMessage response) {
    }

    public void onTerminalMessage(TerminalMessage response) {
    }

    public void onOrderQueryMessage(OrderQueryMessage response) {
    }

}
