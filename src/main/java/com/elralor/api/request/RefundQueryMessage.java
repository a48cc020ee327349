package com.elralor.api.request;

import com.elralor.api.ApiMessage;

/**
 * The refundquery command's request and reply (退款查詢); all building and parsing is inherited.
 */
public class RefundQueryMessage extends ApiMessage {
}
