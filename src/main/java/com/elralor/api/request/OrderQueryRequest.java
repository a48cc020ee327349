package com.elralor.api.request;

import com.elralor.api.ApiMessage;

/**
 * The orderquery command's request and reply (訂單列表查詢); all building and parsing is inherited.
 */
public class OrderQueryRequest extends ApiMessage {
}
