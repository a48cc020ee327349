/*
 * Holds the values key name for use with ApiMessage's put methods.
 */
package com.elralor.api.request;

import com.elralor.api.ApiMessage;

public class ValuesMessage extends ApiMessage {

	public final String valuesKey = "values";

}
