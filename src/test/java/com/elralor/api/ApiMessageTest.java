/*
 * Checks ApiMessage in both directions. When a request is built, empty and null values are dropped
 * and the data part always carries a resource object. When a reply is read, each getter gives null
 * instead of throwing for a missing, JSON-null or wrongly typed entry, and a later parse replaces
 * what an earlier one left.
 */
package com.elralor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiMessageTest {

    @Test
    public void requestKeepsResourceAndSkipsEmptyValues() throws Exception {
        ApiMessage req = new ApiMessage();
        // setCommonHeaders supplies the version header that is checked as "1.0" below.
        req.setCommonHeaders();
        req.putHeader("store_id", "S001");
        // An empty value is skipped rather than stored, so the earlier S001 survives.
        req.putHeader("store_id", "");
        req.putData("command", "refund");
        req.putData("function", null);
        JSONObject json = req.toJsonObject();

        assertEquals("S001", json.getJSONObject("header").getString("store_id"));
        assertEquals("1.0", json.getJSONObject("header").getString("version"));
        assertEquals("refund", json.getJSONObject("data").getString("command"));
        assertFalse(json.getJSONObject("data").has("function"));
        // The resource object is sent even when nothing was put into it, with length 0.
        assertEquals(0, json.getJSONObject("data").getJSONObject("resource").length());

        req.putResource("sys_order_no", "SYS1");
        req.putResource("terminal_info", "");
        req.putResourceArray("transaction_status", new JSONArray().put("1"));
        // toJsonObject can be called again after more puts; the second call reflects the added
        // resource entries and still drops the empty terminal_info.
        JSONObject resource = req.toJsonObject().getJSONObject("data").getJSONObject("resource");
        assertEquals("SYS1", resource.getString("sys_order_no"));
        assertFalse(resource.has("terminal_info"));
        assertEquals("1", resource.getJSONArray("transaction_status").getString(0));
    }

    @Test
    public void responseGettersGiveNullForWhatIsMissing() throws Exception {
        ApiMessage reply = new ApiMessage();
        assertNull(reply.getStatusCode());
        reply.parseResponse(new JSONObject(
                "{\"header\":{\"status_code\":\"0000\",\"status_desc\":null},"
                        + "\"data\":{\"command\":\"x\",\"resource\":{\"values\":[1],\"no\":\"A1\",\"gone\":null}}}"));

        assertEquals("0000", reply.getStatusCode());
        // A JSON null in the reply reads as Java null, not as the text "null".
        assertNull(reply.getHeader("status_desc"));
        assertEquals("x", reply.getData("command"));
        assertNull(reply.getData("function"));
        assertEquals("A1", reply.getResource("no"));
        assertNull(reply.getResource("gone"));
        assertEquals(1, reply.getResourceArray("values").length());
        // The "no" entry holds a string, so asking for it as an array gives null.
        assertNull(reply.getResourceArray("no"));
        assertNull(reply.optString("anything"));

        // A reply with an empty header and empty data clears the resource that the first parse
        // held.
        reply.parseResponse(new JSONObject("{\"header\":{},\"data\":{}}"));
        assertNull(reply.getResource("no"));
        assertNull(reply.getResourceArray("values"));
    }
}
