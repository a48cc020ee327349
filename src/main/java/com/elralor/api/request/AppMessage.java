/*
 * Adds nothing to ApiMessage and uses its header, data and resource layout unchanged.
 */
package com.elralor.api.request;

import com.elralor.api.ApiMessage;

public class AppMessage extends ApiMessage {

}
