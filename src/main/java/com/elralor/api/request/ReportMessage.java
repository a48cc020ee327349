/*
 * Adds nothing to ApiMessage and uses its request and response layout unchanged.
 */
package com.elralor.api.request;

import com.elralor.api.ApiMessage;

public class ReportMessage extends ApiMessage {
}
