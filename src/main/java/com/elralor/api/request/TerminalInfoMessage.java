/*
 * Holds the terminal_info key name for use with ApiMessage's put and get methods.
 */
package com.elralor.api.request;

import com.elralor.api.ApiMessage;

/**
 * <pre>
 * 网络请求中terminal info字段使用的Message
 * </pre>
 */
public class TerminalInfoMessage extends ApiMessage {

	public  final String terminalInfoKey = "terminal_info";

}
