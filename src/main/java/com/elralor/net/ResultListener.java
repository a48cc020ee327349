/*
 * Single-method callback that receives a RequestHolder once a result is available.
 */
package com.elralor.net;

import com.elralor.api.RequestHolder;

public interface ResultListener {
    public void onResult(RequestHolder requestHolder);
}
