/*
 * A VolleyError whose message is the string passed to the constructor.
 */
package com.elralor.exception;

import com.android.volley.VolleyError;

public class ApiRequest extends VolleyError {

    public ApiRequest(String errorUrl) {
        super(errorUrl);
    }

}
