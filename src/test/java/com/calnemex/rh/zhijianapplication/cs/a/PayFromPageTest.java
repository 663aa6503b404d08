/*
 * Tests the pay call the game page makes through the JavaScript interface named wst. An order is
 * created on the server only for a logged-in user who sends order JSON. A paid purchase starts the
 * order-status service, which queries the order, and the outcomes are read from log lines under
 * the test tag. Each test opens X5CoolWView with an empty sdkUid, and login sets it through the
 * email login page.
 */
package com.calnemex.rh.zhijianapplication.cs.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torrora.android.sdk.login.HWLoginActivity;
import com.torrora.android.sdk.pay.CheckOrderStatusService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import billing.BillingStandIn;
import testsupport.SdkTestBase;

public class PayFromPageTest extends SdkTestBase {
    private X5CoolWView page;
    private X5CoolWView.JavascriptInterface wst;

    @Before
    public void openGame() {
        // sdkUid is static and outlives the activity, so it is cleared before each launch; empty
        // means not logged in.
        X5CoolWView.sdkUid = "";
        page = Robolectric.buildActivity(X5CoolWView.class).setup().get();
        wst = (X5CoolWView.JavascriptInterface) shadowOf(X5CoolWView.pWebView).getJavascriptInterface("wst");
    }

    @After
    public void unpaid() {
        // Clears the paid flag so a paid test cannot leak into the next one.
        BillingStandIn.setPaidForTest(false);
    }

    private String login() {
        server.addAccount("ann@mail.example", "secret1");
        wst.login1go();
        emailLogin(launchNext(page, HWLoginActivity.class), "ann@mail.example", "secret1");
        // sdkUid turns non-empty once the login result reaches the page.
        waitUntil(() -> !X5CoolWView.sdkUid.isEmpty());
        return X5CoolWView.sdkUid;
    }

    private static String json(String itemId) {
        // Order JSON in the page's shape; only item_id varies between tests.
        return "{\"pay_money\":\"6.99\",\"role_id\":\"r1\",\"role_name\":\"Hero\",\"server_id\":\"s1\",\"server_name\":\"S1\","
                + "\"product_name\":\"Gems\",\"item_id\":\"" + itemId + "\",\"params\":\"x\",\"role_level\":\"10\",\"product_desc\":\"60 gems\"}";
    }

    private static boolean logged(String msg) {
        return ShadowLog.getLogsForTag("test").stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void paidPurchaseIsConfirmedAndReportedAsSuccess() {
        String uid = login();
        BillingStandIn.setPaidForTest(true);
        wst.loadPayBox(json("gem_60"));
        // Robolectric does not run started services by itself, so the service is built from the
        // recorded intent and started by hand.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CheckOrderStatusService.class, started).create().startCommand(0, 1);
        waitUntil(() -> logged("game:支付成功 ORD1"));
        Map<String, String> order = server.requests("/v1/pay/createOrder").get(0);
        // The order carries the uid from login, item_id as goodsId and pay_money as amount.
        assertEquals(List.of(uid, "gem_60", "6.99"), List.of(order.get("uid"), order.get("goodsId"), order.get("amount")));
        assertEquals("ORD1", server.requests("/v1/auth/queryOrder").get(0).get("orderNo"));
    }

    @Test
    public void unpaidPurchaseFailsWithoutConfirmingAndEmptyItemIsGoodsOne() {
        login();
        // An empty item_id is sent as goodsId 1. The unpaid purchase logs a failure, starts no
        // status service and sends no order query.
        wst.loadPayBox(json(""));
        waitUntil(() -> logged("game:支付失败 ORD1 not paid"));
        assertEquals("1", server.requests("/v1/pay/createOrder").get(0).get("goodsId"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(server.requests("/v1/auth/queryOrder").isEmpty());
    }

    @Test
    public void notLoggedInOrNoJsonCreatesNoOrder() {
        // The first call is refused without a login and the call with no JSON logs its own
        // message; neither creates an order.
        wst.loadPayBox(json("gem_60"));
        wst.loadPayBox();
        waitUntil(() -> logged("game:取消支付，非法登录") && logged("---->不支持"));
        assertTrue(server.requests("/v1/pay/createOrder").isEmpty());
    }
}
