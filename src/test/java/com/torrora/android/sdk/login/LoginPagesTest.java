/*
 * Checks which first page HWLoginActivity shows, then the guest, phone, auto-login and register
 * paths. The helpers open the screen with the given autoLogin flag, find the fragment in the login
 * container and type into a field by id. SdkTestBase resets the SdkConfig flags before each test,
 * so changes made here last for one test only.
 */
package com.torrora.android.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.login.EmailLoginFragment;
import app.login.flow.PhoneLoginFragment;

import com.torrora.android.sdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import config.SdkConfig;
import storage.AccountStore;
import testsupport.SdkTestBase;

public class LoginPagesTest extends SdkTestBase {

    private HWLoginActivity open(boolean autoLogin) {
        HWLoginActivity.start(game, autoLogin);
        return launchNext(game, HWLoginActivity.class);
    }

    private static Fragment page(HWLoginActivity login) {
        return login.getSupportFragmentManager().findFragmentById(R.id.fl_login_container);
    }

    private static void type(HWLoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    @Test
    public void providerPicksThePageFromTheSettings() {
        // With both flags off, as SdkTestBase leaves them, the e-mail page shows. Phone login
        // alone gives the phone page. Turning account login on as well brings the e-mail page
        // back, so that setting wins.
        assertTrue(page(open(false)) instanceof EmailLoginFragment);
        SdkConfig.getInstance().setPhoneLoginEnabled(true);
        assertTrue(page(open(false)) instanceof PhoneLoginFragment);
        SdkConfig.getInstance().setAccountLoginEnabled(true);
        assertTrue(page(open(false)) instanceof EmailLoginFragment);
    }

    @Test
    public void guestLoginLogsIn() {
        HWLoginActivity login = open(false);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        // The agreement is ticked first. The guest button then logs in, and the stored account has
        // login type "2".
        login.findViewById(R.id.ll_guest_login_new).performClick();
        waitUntil(() -> !stateCodes.isEmpty());
        assertEquals(Arrays.asList(1), stateCodes);
        assertEquals("2", AccountStore.getInstance().getCurrent().getLoginType());
    }

    @Test
    public void phonePageSendsACodeAndLogsInWithIt() {
        SdkConfig.getInstance().setPhoneLoginEnabled(true);
        HWLoginActivity login = open(false);
        // The two-digit number is refused before any request, so no sendCode call reaches the
        // server.
        type(login, R.id.et_phone, "12");
        login.findViewById(R.id.btn_send_code).performClick();
        assertTrue(server.requests("/v1/auth/sendCode").isEmpty());

        type(login, R.id.et_phone, "+8613800000000");
        login.findViewById(R.id.btn_send_code).performClick();
        // The send button turns disabled once sending goes through, and that is the sign this wait
        // relies on.
        waitUntil(() -> !login.findViewById(R.id.btn_send_code).isEnabled());
        String code = server.lastCode("+8613800000000");
        // Picks whichever of two fixed six-digit codes differs from the one the server issued, so
        // this submit is sure to fail.
        type(login, R.id.et_code, code.equals("111111") ? "222222" : "111111");
        login.findViewById(R.id.btn_submit).performClick();
        // The failed submit shows a toast and reports nothing to the game.
        waitUntil(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stateCodes.isEmpty());

        type(login, R.id.et_code, code);
        login.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> !stateCodes.isEmpty());
        assertEquals("+8613800000000", loggedIn.get(0).getUserName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void autoLoginTriesTheSavedTokenAndBackCancels() {
        server.addAccount("ann@mail.example", "secret1");
        // A first e-mail login saves the account and token that the auto-login opens below rely
        // on.
        emailLogin(open(false), "ann@mail.example", "secret1");
        waitUntil(() -> stateCodes.size() == 1);

        HWLoginActivity login = open(true);
        // With auto-login on, no page is shown while the saved token is tried, and a second state
        // code 1 follows.
        assertNull(page(login));
        waitUntil(() -> stateCodes.size() == 2);
        assertEquals(Arrays.asList(1, 1), stateCodes);

        // After the server expires the token, the screen falls back to the e-mail page and stays
        // open. Back then reports state code 2 and finishes it.
        server.expireToken(AccountStore.getInstance().getCurrent().getToken());
        HWLoginActivity expired = open(true);
        waitUntil(() -> page(expired) instanceof EmailLoginFragment);
        assertFalse(expired.isFinishing());
        expired.onBackPressed();
        assertEquals(Arrays.asList(1, 1, 2), stateCodes);
        assertTrue(expired.isFinishing());
    }

    @Test
    public void passwordFieldDropsEveryCjkIdeograph() {
        HWLoginActivity login = open(false);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.tv_register).performClick();
        // Runs the looper so the page opened by the register link is in place before typing.
        shadowOf(Looper.getMainLooper()).idle();
        type(login, R.id.et_password, "中a文字b");
        // The field keeps only the Latin letters of 中a文字b.
        assertEquals("ab", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
    }
}
