package com.elralor.exception;

import com.android.volley.u;

public class ApiRequest extends u {

    /**
     * Passes the URL string unchanged to the superclass constructor.
     */
    public ApiRequest(String errorUrl) {
        super(errorUrl);
    }

}
