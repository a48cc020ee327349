/*
 * Carries the outcome of one network request: the VolleyError given at construction, plus response
 * and error text set later.
 */
package com.elralor.api;

import com.android.volley.VolleyError;

public class RequestHolder {

    VolleyError error;
    String responseText;
    /**
     * Starts as an empty string rather than null, so it can be read before any setter runs.
     */
    String errorText = "";

    public RequestHolder(VolleyError error) {
        this.error = error;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public VolleyError getError() {
        return error;
    }

}
