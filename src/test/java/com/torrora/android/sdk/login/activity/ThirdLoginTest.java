/*
 * Tests VKLoginActivity and TTLoginActivity. Each hands sign-in to StandInSignInActivity, started
 * for a result, and logs in with what comes back. start launches one of them from the game
 * activity. answer checks the sign-in request and delivers a result to it. signInLogin chains the
 * two and returns the saved account. The tests cover login from sign-in data, reuse of a saved
 * token, signing in again after the token expires, and the state codes for cancel, failure and a
 * missing token.
 */
package com.torrora.android.sdk.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sdk.StandInSignInActivity;
import com.torrora.android.sdk.login.HWLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import config.SdkConfig;
import storage.Account;
import storage.AccountStore;
import testsupport.SdkTestBase;

public class ThirdLoginTest extends SdkTestBase {
    /**
     * The loop values for vk: true runs VKLoginActivity and false runs TTLoginActivity.
     */
    private static final boolean[] BOTH = {true, false};

    private Activity start(boolean vk) {
        // Clears intents started earlier, so that launchNext and answer see only what this start
        // produces.
        shadowOf(game).clearNextStartedActivities();
        if (!vk) {
            TTLoginActivity.Companion.start(game);
            return launchNext(game, TTLoginActivity.class);
        }
        VKLoginActivity.Companion.start(game);
        return launchNext(game, VKLoginActivity.class);
    }

    /** Checks the stand-in sign-in was started and answers it. */
    private Activity answer(Activity a, boolean vk, int code, Intent data) {
        // Takes the next intent the login activity started for a result, and checks its target and
        // the request code expected for that flow.
        IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(StandInSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(vk ? 20231211 : 20240118, signIn.requestCode);
        // Delivers the result as if the sign-in screen had finished, which reaches the activity's
        // onActivityResult.
        shadowOf(a).receiveResult(signIn.intent, code, data);
        return a;
    }

    private Account signInLogin(boolean vk, String token) {
        // With no current account, the login activity must go to sign-in rather than log in with a
        // saved token.
        AccountStore.getInstance().clearCurrent();
        // n marks where this call's state code and account will land in the shared lists.
        int n = stateCodes.size();
        // The two flows read different extras: uid and token for vk, Access_Token and
        // Code_Verifier otherwise.
        Intent ok = vk ? new Intent().putExtra("uid", 42L).putExtra("token", token)
                : new Intent().putExtra("Access_Token", token).putExtra("Code_Verifier", "v");
        Activity a = answer(start(vk), vk, Activity.RESULT_OK, ok);
        waitUntil(() -> stateCodes.size() > n);
        assertEquals(1, (int) stateCodes.get(n));
        assertTrue(a.isFinishing());
        Account current = AccountStore.getInstance().getCurrent();
        assertEquals(current.getUserId(), loggedIn.get(n).getUserId());
        return current;
    }

    @Test
    public void signInLogsInAndTheSameVkUidGivesTheSameUser() {
        Account first = signInLogin(true, "a");
        assertEquals("14", first.getLoginType());
        // A second vk sign-in with the same uid 42 but token b gives the same user id as token a.
        assertEquals(first.getUserId(), signInLogin(true, "b").getUserId());
        assertEquals("27", signInLogin(false, "c").getLoginType());
    }

    @Test
    public void aSavedTokenLogsInWithoutSignInAndAnExpiredOneSignsInAgain() {
        for (boolean vk : BOTH) {
            String token = signInLogin(vk, "t").getToken();
            int n = stateCodes.size();
            Activity a = start(vk);
            waitUntil(() -> stateCodes.size() > n);
            assertEquals(1, (int) stateCodes.get(n));
            // Nothing was started, so the saved token logged in without sign-in.
            assertNull(shadowOf(a).getNextStartedActivity());
            assertTrue(a.isFinishing());

            // Once the server expires the token, start leads to sign-in again. Cancelling that
            // sign-in ends the round.
            server.expireToken(token);
            Activity again = start(vk);
            // The login activity's own start (request code -1) is already on the list: wait for
            // the sign-in on top of it
            waitUntil(() -> {
                IntentForResult next = shadowOf(again).peekNextStartedActivityForResult();
                return next != null && next.requestCode != -1;
            });
            answer(again, vk, Activity.RESULT_CANCELED, null);
        }
    }

    @Test
    public void cancelFailureAndRefusalEndWithAStateCodeOrOpenTheLoginScreen() {
        // result, extras, stateCode without login view; an OK without token is refused
        Object[][] cases = {{Activity.RESULT_CANCELED, null, 2},
                {Activity.RESULT_FIRST_USER, new Intent().putExtra("error", "x"), 3},
                {Activity.RESULT_OK, new Intent(), 3}};
        // For each flow, three results are answered with the login view off and one cancel with it
        // on.
        for (boolean vk : BOTH) {
            SdkConfig.getInstance().setNoLoginView(true);
            for (Object[] c : cases) {
                int n = stateCodes.size();
                Activity a = answer(start(vk), vk, (int) c[0], (Intent) c[1]);
                waitUntil(a::isFinishing);
                assertEquals(c[2], stateCodes.get(n));
            }
            // With the login view allowed, a cancel finishes the activity and starts
            // HWLoginActivity instead of reporting a code.
            SdkConfig.getInstance().setNoLoginView(false);
            Activity a = answer(start(vk), vk, Activity.RESULT_CANCELED, null);
            assertTrue(a.isFinishing());
            assertEquals(HWLoginActivity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // Three cases for each of two flows give six codes, and the two cancels that open
        // HWLoginActivity add none.
        assertEquals(6, stateCodes.size());
        // None of these results left a current account.
        assertNull(AccountStore.getInstance().getCurrent());
    }
}
