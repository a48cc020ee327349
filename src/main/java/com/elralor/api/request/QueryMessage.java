/*
 * Adds nothing to ApiMessage; StoreInfo.loadFrom reads login resources from one after
 * parseResponse.
 */
package com.elralor.api.request;

import com.elralor.api.ApiMessage;

public class QueryMessage extends ApiMessage {

}
