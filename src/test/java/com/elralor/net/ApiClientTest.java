/*
 * Logs in through the login screen and then asks ApiClient to refresh the access token with a
 * stale token. The test checks that the gateway's refusal reaches the listener, carrying 1001 as
 * its response text.
 */
package com.elralor.net;

import static org.junit.Assert.assertEquals;

import com.elralor.api.RequestHolder;
import com.elralor.powerpos.BaseActivity;
import com.elralor.powerpos.GatewayTest;
import com.elralor.powerpos.Host;

import org.junit.Test;

public class ApiClientTest extends GatewayTest {

    @Test
    public void aRefusedTokenRefreshReachesTheListener() {
        Host.login("S001", "clerk01", "1234");
        RequestHolder[] heard = new RequestHolder[1];
        ApiClient.refreshAccessTokenAndStore(BaseActivity.storeInfo.getStoreId(), "stale",
                new ApiEventHandler(), holder -> heard[0] = holder);
        // The reply comes back asynchronously, so the main looper is idled until the listener has
        // stored the holder.
        Host.waitFor(() -> heard[0] != null);
        assertEquals("1001", heard[0].getResponseText());
    }
}
