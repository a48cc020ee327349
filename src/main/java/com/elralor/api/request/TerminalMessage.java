/*
 * Holds the terminal_info key name; it is otherwise identical to ApiMessage.
 */
package com.elralor.api.request;

import com.elralor.api.ApiMessage;

public class TerminalMessage extends ApiMessage {

	public final String terminalInfoKey = "terminal_info";

}
