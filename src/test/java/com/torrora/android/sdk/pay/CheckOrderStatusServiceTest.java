/*
 * Tests CheckOrderStatusService. It is started with an order number, asks the server's queryOrder
 * endpoint about that order and posts a NamedData event, which Recorder catches. A paid order must
 * give check_pay_success after one query. A pending order must be asked three times about 1.5 s
 * apart and then give check_pay_cancel. An unknown order or a missing number must post nothing. An
 * unreadable reply or an unreachable server must cancel at once. Time is moved forward through
 * Robolectric's system clock rather than waited out.
 */
package com.torrora.android.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.qg.eventbus.Subscribe;
import com.qg.eventbus.ThreadMode;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import config.SdkConfig;
import event.EventBus;
import model.NamedData;
import testsupport.SdkTestBase;

public class CheckOrderStatusServiceTest extends SdkTestBase {
    private final Recorder recorder = new Recorder();
    private ServiceController<CheckOrderStatusService> service;

    public static class Recorder {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(NamedData e) {
            // Adds " main" only when the event is delivered on the main looper, so the expected
            // strings also check the ThreadMode.MAIN delivery.
            events.add(e.name + " " + e.data + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
        }
    }

    @Before
    public void register() {
        EventBus.getInstance().register(recorder);
    }

    @After
    public void unregister() {
        EventBus.getInstance().unregister(recorder);
    }

    private void start(String orderNo) {
        Intent intent = orderNo == null ? new Intent() : new Intent().putExtra("order_number", orderNo);
        // The service is created once per test. Later starts hand new intents to the same
        // instance.
        if (service == null) service = Robolectric.buildService(CheckOrderStatusService.class, intent).create();
        service.withIntent(intent).startCommand(0, 1);
    }

    private List<String> queried() {
        // The orderNo of each queryOrder request the server received, in order.
        return server.requests("/v1/auth/queryOrder").stream().map(m -> m.get("orderNo")).collect(Collectors.toList());
    }

    /**
     * While waiting, moves the system clock forward 50 ms per check until at least n queries have
     * arrived. Returns the clock time that passed, so the result moves in 50 ms steps.
     */
    private long advanceUntilQueries(int n) {
        long from = SystemClock.uptimeMillis();
        waitUntil(() -> {
            if (queried().size() >= n) return true;
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return false;
        });
        return SystemClock.uptimeMillis() - from;
    }

    private String order(boolean paid) {
        String orderNo = server.createOrder();
        if (paid) server.markPaid(orderNo);
        return orderNo;
    }

    @Test
    public void paidOrderPostsSuccessOnTheMainThread() {
        String paid = order(true);
        start(paid);
        waitUntil(() -> !recorder.events.isEmpty());
        assertEquals(List.of("action.check_pay_success " + paid + " main"), recorder.events);
        assertEquals(List.of(paid), queried());
    }

    @Test
    public void pendingOrderIsAskedThreeTimesEvery1500msThenCancelled() {
        String pending = order(false);
        start(pending);
        advanceUntilQueries(1);
        for (int n = 2; n <= 3; n++) {
            long waited = advanceUntilQueries(n);
            // Each retry must come at least 1500 ms after the previous query and before 3000 ms.
            assertTrue("retry after " + waited, waited >= 1500 && waited < 3000);
        }
        // After the third query without payment, cancel is posted for the order.
        waitUntil(() -> !recorder.events.isEmpty());
        assertEquals(List.of("action.check_pay_cancel " + pending + " main"), recorder.events);

        // The query count runs on from the first order, so 5 is the new order's second query and 6
        // its third.
        String later = order(false);
        start(later);
        advanceUntilQueries(5);
        // Paying between its second and third query makes the third query report success.
        server.markPaid(later);
        advanceUntilQueries(6);
        waitUntil(() -> recorder.events.size() == 2);
        assertEquals("action.check_pay_success " + later + " main", recorder.events.get(1));
        // Both orders got exactly three queries.
        assertEquals(List.of(pending, pending, pending, later, later, later), queried());
    }

    @Test
    public void unknownOrderAndIntentWithoutNumberPostNothing() {
        // The start without a number makes no query. ORD404 is queried once and posts nothing, so
        // the only event below is the paid order's success.
        start(null);
        start("ORD404");
        String paid = order(true);
        start(paid);
        waitUntil(() -> !recorder.events.isEmpty());
        assertEquals(List.of("action.check_pay_success " + paid + " main"), recorder.events);
        assertEquals(List.of("ORD404", paid), queried());
    }

    @Test
    public void unparsableBodyOrUnreachableServerCancelsAtOnce() throws Exception {
        // Port 0 lets the system choose a free port. Each request gets status 200 and the
        // eight-byte body, which is not JSON.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 8);
            ex.getResponseBody().write("not json".getBytes());
            ex.close();
        });
        bad.start();
        // Points the SDK at this server instead of the one SdkTestBase started.
        SdkConfig.getInstance().setBaseUrl("http://127.0.0.1:" + bad.getAddress().getPort());
        start("A");
        waitUntil(() -> recorder.events.size() == 1);
        // With the server stopped, the request for B cannot connect, and that is expected to
        // cancel too.
        bad.stop(0);
        start("B");
        waitUntil(() -> recorder.events.size() == 2);
        assertEquals(List.of("action.check_pay_cancel A main", "action.check_pay_cancel B main"), recorder.events);
    }
}
