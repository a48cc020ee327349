/*
 * Volley JSON request that adds a Bearer Authorization header from TokenStatus whenever the stored
 * access token is not blank. The body is the JSON object's string form, or no body when the object
 * is null.
 */
package com.elralor.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elralor.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SkJsonObjectRequest extends JsonObjectRequest{

    public SkJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headerMap = super.getHeaders();
        if(!StringUtils.isBlank(TokenStatus.getInstance().getAccessToken())){
            // Volley's default header map is empty and cannot take entries, so a null or empty map
            // is replaced by a HashMap, while a non-empty map from the parent is written into
            // directly.
            if (headerMap == null || headerMap.isEmpty()) {
                headerMap = new HashMap<String, String>();
            }
            Log.d("SkJsonObjectRequest","----------------------------------");
            headerMap.put("Authorization", "Bearer "+TokenStatus.getInstance().getAccessToken());
        }
        return headerMap;
    }
}
