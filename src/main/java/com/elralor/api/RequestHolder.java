package com.elralor.api;

import com.android.volley.u;

/**
 * errorText starts as an empty string, while responseText stays null until it is set.
 */
public class RequestHolder {

    u request;
    String responseText;
    String errorText = "";

    public RequestHolder(u request) {
        this.request = request;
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

    public u getRequest() {
        return request;
    }

}
