/*
 * Key names for a refund by system or store order number, with the refund amount and terminal
 * info.
 */
package com.elralor.api.request;

import com.elralor.api.ApiMessage;

/**
 * <pre>
 * 退款Message
 * </pre>
 */
public class RefundMessage extends ApiMessage {

	public final String sysOrderNoKey = "sys_order_no";
	public final String storeOrderNoKey = "store_order_no";
	public final String refundAmountKey = "refund_amount";
	public final String terminalInfoKey = "terminal_info";
}
