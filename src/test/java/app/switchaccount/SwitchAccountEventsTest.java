/*
 * Tests the switch-account event trace. Each test starts a switch from the float button on the
 * game activity, then logs in or backs out, and compares the events and messages the listener
 * recorded in order. The listener fills two parallel lists, so msgs index i belongs to events
 * index i. After each test the listener is removed and the tracker gets result 2, the code the
 * back-out tests see, so an open switch does not carry into the next test.
 */
package app.switchaccount;

import static com.torrora.android.sdk.listener.SwitchAccountEventTraceListener.LoginEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener.LoginEvent;
import com.torrora.android.sdk.login.HWLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import login.LoginPresenter;
import testsupport.SdkTestBase;

public class SwitchAccountEventsTest extends SdkTestBase {
    private final List<LoginEvent> events = new ArrayList<>();
    private final List<String> msgs = new ArrayList<>();

    @Before
    public void listen() {
        server.addAccount("ann@mail.example", "secret1");
        QuickGameManager.getInstance().setSwitchAccountEventTraceListener((e, m) -> {
            events.add(e);
            msgs.add(m);
        });
    }

    @After
    public void endSwitch() {
        QuickGameManager.getInstance().setSwitchAccountEventTraceListener(null);
        SwitchAccountTracker.INSTANCE.onLoginResult(2);
    }

    @Test
    public void switchEndingInEmailLogin() {
        emailLogin(startSwitch(), "ann@mail.example", "secret1");
        waitUntil(() -> !stateCodes.isEmpty());
        // A successful switch ends with SWITCH_END_WITH_SUCCESS after the email-login events, and
        // the tracker leaves switching mode.
        assertEquals(List.of(CLICK_SWITCH, SHOW_LOGIN_VIEW, EMAIL_LOGIN_START,
                EMAIL_LOGIN_END_WITH_SUCCESS, SWITCH_END_WITH_SUCCESS), events);
        assertFalse(SwitchAccountTracker.INSTANCE.isSwitching());
    }

    @Test
    public void wrongPasswordThenBackCancelsSwitchOnce() {
        HWLoginActivity login = startSwitch();
        emailLogin(login, "ann@mail.example", "wrong12");
        waitUntil(() -> events.contains(EMAIL_LOGIN_END_WITH_FAILED));
        // msgs index 3 pairs with the fourth event, EMAIL_LOGIN_END_WITH_FAILED.
        assertEquals("email login failed,wrong password", msgs.get(3));
        login.onBackPressed();
        assertEquals(List.of(CLICK_SWITCH, SHOW_LOGIN_VIEW, EMAIL_LOGIN_START,
                EMAIL_LOGIN_END_WITH_FAILED, CLICK_VIEW_BACK, SWITCH_END_WITH_CANCEL), events);
        assertEquals(List.of(2), stateCodes);
        // Opening and backing out of the login page again with no switch started adds no event, so
        // the count stays at six.
        HWLoginActivity.start(game, false);
        launchNext(game, HWLoginActivity.class).onBackPressed();
        assertEquals(6, events.size());
    }

    @Test
    public void thirdLoginVerifyEventsFollowType() {
        // Counts replies from either callback, so each wait ends after one reply whatever its
        // outcome.
        int[] answers = {0};
        LoginPresenter p = new LoginPresenter(new LoginPresenter.LoginView() {
            public void onLoginSuccess() { answers[0]++; }
            public void onLoginComplete() { }
            public void onLoginError(String msg) { answers[0]++; }
            public void onReLogin(String msg) { }
        });
        // Type 6 with a token verifies; type 14 with a null token fails with the missing-token
        // message; each type emits its own start and end events.
        p.thirdLogin("6", "uid1", "", "tok", "");
        waitUntil(() -> answers[0] == 1);
        p.thirdLogin("14", "uid1", "", null, "");
        waitUntil(() -> answers[0] == 2);
        assertEquals(List.of(FACEBOOK_LOGIN_VERIFY_START, FACEBOOK_LOGIN_VERIFY_SUCCESS,
                GOOGLE_LOGIN_VERIFY_START, GOOGLE_LOGIN_VERIFY_FAILED), events);
        assertEquals("third login auth failed,missing token", msgs.get(3));
    }

    @Test
    public void noListenerNoCallsNoThrow() {
        // With no listener the same failing flow must still end in cancel code 2 without throwing,
        // and both lists stay empty.
        QuickGameManager.getInstance().setSwitchAccountEventTraceListener(null);
        HWLoginActivity login = startSwitch();
        emailLogin(login, "ann@mail.example", "wrong12");
        // No failure event can be awaited here, so the test waits for the login button to be
        // clickable again as the sign that the attempt finished.
        waitUntil(() -> login.findViewById(R.id.btn_login).isClickable());
        login.onBackPressed();
        assertEquals(List.of(2), stateCodes);
        assertTrue(events.isEmpty());
    }

    private HWLoginActivity startSwitch() {
        // The float button is taken as the last child of the content view. The tracker must
        // already be switching before the login activity is built from the recorded intent.
        QuickGameManager.getInstance().showFloatButton(game);
        ViewGroup content = game.findViewById(android.R.id.content);
        content.getChildAt(content.getChildCount() - 1).performClick();
        assertTrue(SwitchAccountTracker.INSTANCE.isSwitching());
        return launchNext(game, HWLoginActivity.class);
    }
}
