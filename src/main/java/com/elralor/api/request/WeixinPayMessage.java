/*
 * Key names for a payment request: store order amount, product description, an auth code and
 * terminal info.
 */
package com.elralor.api.request;

import com.elralor.api.ApiMessage;

/**
 * <pre>
 * 微信收款Message
 * </pre>
 */
public class WeixinPayMessage extends ApiMessage {

	public final String storeOrderAmountKey = "store_order_amount";
	public final String productDescKey = "product_desc";
	public final String weixinAuthCodeKey = "weixin_auth_code";
	public final String terminalInfoKey = "terminal_info";

}
