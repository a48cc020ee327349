/*
 * Key names for looking up an order by store or system order number, plus terminal info.
 */
package com.elralor.api.request;

import com.elralor.api.ApiMessage;

/**
 * <pre>
 * 订单查询的Message类
 * </pre>
 */
public class OrderQueryMessage extends ApiMessage {


	public final String storeOrderNoKey = "store_order_no";
	public final String sysOrderNoKey = "sys_order_no";
	public final String terminalInfoKey = "terminal_info";
}
