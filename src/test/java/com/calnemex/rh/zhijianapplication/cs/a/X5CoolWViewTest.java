/*
 * Tests X5CoolWView, the activity hosting the game page. The tests cover the calls the page makes
 * through wst, link handling, the close broadcast, the back key and the float switch button. The
 * activity keeps its web view and the sdkUid, sdkUName, sdkToken and sdkOpenType fields in
 * statics, so every test clears them before launch and after it ends. After login the game is
 * reloaded from GAME with the user id, the token, the encoded user name and the open type
 * appended. After closeIframe it is reloaded with 1 appended.
 */
package com.calnemex.rh.zhijianapplication.cs.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.firebase.FirebaseManager;
import com.torrora.android.sdk.login.HWLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.switchaccount.SwitchAccountTracker;
import storage.Account;
import storage.AccountStore;
import testsupport.SdkTestBase;

public class X5CoolWViewTest extends SdkTestBase {
    /**
     * The game URL up to user_id=, to which each test appends what the activity adds.
     */
    private static final String GAME = "https://sdk.example/api/h5sdk/init/110/lvzhoufmfantiv2?type=1&user_id=";
    private X5CoolWView x5;
    private WebView web;
    private X5CoolWView.JavascriptInterface wst;

    @Before
    public void launch() {
        // Clears statics left by an earlier activity before this one reads them.
        clearStatics();
        x5 = Robolectric.buildActivity(X5CoolWView.class).setup().get();
        web = X5CoolWView.pWebView;
        wst = (X5CoolWView.JavascriptInterface) shadowOf(web).getJavascriptInterface("wst");
    }

    @After
    public void clearStatics() {
        X5CoolWView.sdkUid = X5CoolWView.sdkUName = X5CoolWView.sdkToken = X5CoolWView.sdkOpenType = "";
    }

    private Account login() {
        server.addAccount("ann@mail.example", "secret1");
        wst.login1go();
        emailLogin(launchNext(x5, HWLoginActivity.class), "ann@mail.example", "secret1");
        waitUntil(() -> !X5CoolWView.sdkUid.isEmpty());
        return AccountStore.getInstance().getCurrent();
    }

    @Test
    public void login1goLogsInAndReloadsTheGameWithTheAccount() {
        Account a = login();
        assertEquals(GAME + a.getUserId() + "&token=" + a.getToken() + "&username=ann%40mail.example&openXType=1",
                shadowOf(web).getLastLoadedUrl());
        // The log line hides the token as token=*** while the loaded URL carries it.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("test");
        String logged = logs.get(logs.size() - 1).msg;
        assertTrue(logged, logged.contains("token=***&") && !logged.contains(a.getToken()));

        // With the account still stored, a second login1go finishes the login page with no
        // fragments and brings back the stored token without any typing.
        clearStatics();
        wst.login1go();
        HWLoginActivity page = launchNext(x5, HWLoginActivity.class);
        waitUntil(() -> !X5CoolWView.sdkUid.isEmpty());
        assertEquals(a.getToken(), X5CoolWView.sdkToken);
        assertTrue(page.isFinishing() && page.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void submitDataALogsSignUpOrLoginAndSendsTheRole() {
        FirebaseManager analytics = FirebaseManager.getInstance(x5);
        // Counts the existing events first, since other code may already have logged some.
        int n = analytics.events().size();
        String role = "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"rolePower\":\"9\",\"vip\":\"1\",\"serverId\":\"s1\","
                + "\"serverName\":\"S1\",\"level\":\"3\",\"professionId\":\"0\",\"type\":";
        // Sends role types 0, 2 and 1, then a malformed string.
        for (String json : new String[] {role + "0}", role + "2}", role + "1}", "{oops"}) wst.submitDataA(json);
        List<FirebaseManager.Event> events = analytics.events();
        // Only two events are added, sign_up then login, so two of the four calls log nothing.
        assertEquals(n + 2, events.size());
        assertEquals("sign_up", events.get(n).getName());
        assertEquals("login", events.get(n + 1).getName());
        // All four calls still submit a role. The three valid ones send every field, and the
        // malformed one sends an empty roleId and level.
        waitUntil(() -> server.requests("/v1/role/submit").size() == 4);
        int full = 0;
        for (Map<String, String> r : server.requests("/v1/role/submit")) {
            if (r.get("roleId").isEmpty()) assertEquals("", r.get("level"));
            else if (r.get("level").equals("3") && r.get("serverId").equals("s1")) full++;
        }
        assertEquals(3, full);
    }

    @Test
    public void closeIframeLogsOutAndReloadsTheAnonymousGame() {
        login();
        // closeIframe clears sdkUid and the stored account, then reloads GAME with 1 appended.
        wst.closeIframe();
        waitUntil(() -> X5CoolWView.sdkUid.isEmpty());
        assertNull(AccountStore.getInstance().getCurrent());
        assertEquals(GAME + "1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageLinksStayInThePageAndAMissingPayAppIsSaid() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A web link returns false, so the web view loads it itself and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://sdk.example/next")));
        assertNull(shadowOf(x5).getNextStartedActivity());
        // A payment scheme with no installed app toasts and finishes the activity.
        client.shouldOverrideUrlLoading(web, request("weixin://wap/pay?prepayid=1"));
        assertEquals("请先安装微信后再支付！", ShadowToast.getTextOfLatestToast());
        assertTrue(x5.isFinishing());
    }

    @Test
    public void back2GameAndTheCloseBroadcastFinish() {
        wst.back2Game();
        assertTrue(x5.isFinishing());
        X5CoolWView other = Robolectric.buildActivity(X5CoolWView.class).setup().get();
        // A second instance finishes only after the close action is broadcast and the looper has
        // run its receiver.
        other.sendBroadcast(new Intent("com.example.CLOSE_ACTIVITY_B"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void backGoesBackInThePageOrAsksTwiceWithinTwoSeconds() {
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // When the page can go back, back steps back and the key counts as handled.
        shadowOf(web).setCanGoBack(true);
        assertTrue(x5.onKeyDown(KeyEvent.KEYCODE_BACK, key));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        // Otherwise the first press toasts. A press two seconds later only toasts again, and a
        // press right after that one finishes the activity.
        x5.onKeyDown(KeyEvent.KEYCODE_BACK, key);
        assertEquals(1, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        x5.onKeyDown(KeyEvent.KEYCODE_BACK, key);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(x5.isFinishing());
        x5.onKeyDown(KeyEvent.KEYCODE_BACK, key);
        assertTrue(x5.isFinishing());
    }

    @Test
    public void floatButtonOpensTheLoginPageForASwitchEvenWhenLoggedIn() {
        // Even while logged in, the Switch button opens a login page that has fragments and puts
        // the tracker into switching; back on that page ends the switch.
        login();
        ViewGroup content = x5.findViewById(android.R.id.content);
        Button button = (Button) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Switch", button.getText().toString());
        button.performClick();
        HWLoginActivity page = launchNext(x5, HWLoginActivity.class);
        assertTrue(SwitchAccountTracker.INSTANCE.isSwitching());
        assertFalse(page.getSupportFragmentManager().getFragments().isEmpty());
        page.onBackPressed();
        assertFalse(SwitchAccountTracker.INSTANCE.isSwitching());
    }
}
