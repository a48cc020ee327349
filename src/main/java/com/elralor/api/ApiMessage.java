/*
 * Builds outgoing request bodies and reads incoming responses in one object with a fixed two-level
 * layout: a header object, and a data object whose resource member is a nested object. Callers
 * fill three maps through the put methods and call toJsonObject to get a new request. For a
 * response they call parseResponse first, after which getHeader, getData, getResource and
 * getResourceArray read from the stored child objects. Request maps and parsed response objects
 * are separate state, so building a request never changes what the readers return.
 */
package com.elralor.api;

import android.util.Log;

import com.elralor.util.CryptoUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiMessage extends JSONObject {

    private static final String logTag = "EACH-ApiMessage";
    /**
     * Request-side storage. Null or empty strings never enter these maps, and a repeated key keeps
     * the last value put.
     */
    private HeaderMap headerMap = new HeaderMap();
    private ParamMap paramMap = new ParamMap();
    private ObjectMap resourceMap = new ObjectMap();

    /**
     * Response-side storage, replaced by parseResponse. While these are still the empty initial
     * objects, every reader returns null for any key.
     */
    private JSONObject headerObject = new JSONObject();
    private JSONObject dataObject = new JSONObject();
    private JSONObject resourceObject = new JSONObject();

    /**
     * 获取响应报文的子对象
     *
     * @param parent 父对象
     * @param name   子对象名称
     * @return 子对象
     */
    private JSONObject getChildObject(JSONObject parent, String name) {
        // Null for an absent key or a JSON null; otherwise the child if it is an object, else null
        // from optJSONObject.
        if (parent.isNull(name)) {
            return null;
        } else {
            return parent.optJSONObject(name);
        }
    }

    @Override
    public String optString(String name) {
        // Unlike the stock JSONObject, which falls back to an empty string, an absent or JSON-null
        // key yields null here.
        if (isNull(name)) {
            return null;
        } else {
            return optString(name, null);
        }
    }

    @Override
    public JSONObject optJSONObject(String name) {
        if (isNull(name)) {
            return null;
        } else {
            return super.optJSONObject(name);
        }
    }

    /**
     * 从作为响应报文的JsonObject中解析报文内容
     *
     * @param jsonObject 响应报文
     */
    public void parseResponse(JSONObject jsonObject) {
        headerObject = getChildObject(jsonObject, "header");
        dataObject = getChildObject(jsonObject, "data");
        // The resource object is taken from the freshly parsed data object, and it is replaced
        // even when the new response lacks one.
        resourceObject = dataObject.optJSONObject("resource");
    }

    /**
     * 获取报文的状态代码
     *
     * @return 状态代码
     */
    public String getStatusCode() {
        return getHeader("status_code");
    }

    /**
     * 获取报文的一般参数内容
     *
     * @param key 参数名称
     * @return 参数内容
     */
    public String getData(String key) {
        // optString turns non-string values into text, so a numeric 0 arrives as "0"; absent or
        // JSON-null keys give null.
        if (dataObject != null && !dataObject.isNull(key)) {
            return dataObject.optString(key);
        }
        return null;
    }

    /**
     * 获取报文的资源参数内容
     *
     * @param key 参数名称
     * @return 参数内容
     */
    public String getResource(String key) {
        if (resourceObject != null && !resourceObject.isNull(key)) {
            return resourceObject.optString(key);
        }
        return null;
    }

    /**
     * 获取报文的资源参数对象数组形式内容
     *
     * @param key 参数名称
     * @return 参数内容
     */
    public JSONArray getResourceArray(String key) {
        if (resourceObject == null) {
            return null;
        }
        // Null when there is no resource object or when the key does not hold an array.
        return resourceObject.optJSONArray(key);
    }

    /**
     * 获取报文的头部参数内容
     *
     * @param key 参数名称
     * @return 参数内容
     */
    public String getHeader(String key) {
        if (headerObject != null && !headerObject.isNull(key)) {
            return headerObject.optString(key);
        }
        return null;
    }

    /**
     * 设置公共的头部参数
     */
    public void setCommonHeaders() {
        putHeader("version", "1.0");
        // Each value goes through putHeader, so a null or empty result leaves terminal_ip out of
        // the header.
        putHeader("terminal_ip", CryptoUtil.getLoopbackIp());
        putHeader("service_name", "WeiXin");
        // The empty string is dropped by putHeader's length check, so no sign key reaches the
        // header map.
        putHeader("sign", "");
        putHeader("sing_type", "Token");
    }

    /**
     * 设置报头参数
     *
     * @param key   参数名称
     * @param value 参数内容
     */
    public void putHeader(String key, String value) {
        if (value != null && value.length() > 0) {
            headerMap.put(key, value);
        }
    }

    /**
     * 设置报文主体参数
     *
     * @param key   参数名称
     * @param value 参数内容
     */
    public void putData(String key, String value) {
        if (value != null && value.length() > 0) {
            paramMap.put(key, value);
        }
    }

    /**
     * 设置报文参数
     *
     * @param key   参数名称
     * @param value 参数内容
     */
    public void putResource(String key, String value) {
        if (value != null && value.length() > 0) {
            resourceMap.put(key, value);
        }
    }

    /**
     * 设置报文数组参数
     *
     * @param key   参数名称
     * @param jsonArray 参数内容
     */
    public void putResourceArray(String key, JSONArray jsonArray) {
        if (jsonArray != null) {
            // Stored as an Object so that toJsonObject nests it as an array beside the string
            // entries.
            resourceMap.put(key, jsonArray);
        }
    }



    /**
     * 生成请求报文
     *
     * @return 组合成功的请求JSONObject
     */
    public JSONObject toJsonObject() {
        // Built fresh on each call from the current maps, so two calls give equal but separate
        // objects.
        JSONObject mainObject = new JSONObject();
        try {
            // 设置报头
            mainObject.put("header", new JSONObject(headerMap));
            // 设置报体
            JSONObject dataObject = new JSONObject(paramMap);
            // Put after the data parameters, so a data key named resource is overwritten by this
            // nested object.
            dataObject.put("resource", new JSONObject(resourceMap));
            mainObject.put("data", dataObject);
        } catch (JSONException e) {
            // On failure the partly built object is still returned, holding whatever was added
            // before the exception.
            e.printStackTrace();
            Log.e(logTag, "genJsonObject Exception:" + e.getMessage());
        }
        return mainObject;
    }
}
