/*
 * Base for tests that drive the app against the gateway. Before each test a new gateway is
 * started, the app is pointed at it and the session is cleared. After each test the gateway is
 * stopped. pay creates a code payment directly at the gateway and returns its sys_order_no.
 */
package com.elralor.powerpos;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gateway.GatewayServer;

/** A job test: the app under Robolectric against its own gateway stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTest {

    protected GatewayServer gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = Host.start();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** A customer's code payment made at the gateway; gives its sys_order_no. */
    protected String pay(String amount) {
        // Sends the fixed auth code and terminal T001 under the session's token; optString gives
        // "" if the reply carries no sys_order_no.
        return Host.resource(Host.call(gateway, "payment", "store_order_amount", amount,
                "weixin_auth_code", "123456", "terminal_info", "T001")).optString("sys_order_no");
    }
}
