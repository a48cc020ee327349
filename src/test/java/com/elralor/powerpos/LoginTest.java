package com.elralor.powerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elralor.net.TokenStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private GatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        gateway = Host.start();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void goodInputOpensPaymentWithTheSession() {
        Host.login("S001", "clerk01", "1234");

        assertEquals("S001", BaseActivity.storeInfo.getStoreId());
        assertEquals("clerk01", BaseActivity.storeInfo.getEmployeeAccount());
        assertEquals("示範商店", BaseActivity.storeInfo.getStoreName());
        assertFalse(BaseActivity.storeInfo.getAccessToken().isEmpty());
        assertEquals(BaseActivity.storeInfo.getAccessToken(), TokenStatus.getInstance().getAccessToken());
    }
}
