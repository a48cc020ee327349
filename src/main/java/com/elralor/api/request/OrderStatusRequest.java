package com.elralor.api.request;

import com.elralor.api.ApiMessage;

/**
 * The orderstatusrefresh command's request and reply (訂單狀態刷新); all building and parsing is inherited.
 */
public class OrderStatusRequest extends ApiMessage {
}
