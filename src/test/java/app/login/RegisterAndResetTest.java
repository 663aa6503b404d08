/*
 * Robolectric tests that drive the login activity through its register, forgot-password and reset
 * pages against the server from SdkTestBase. They assert on views, toasts, dialogs, the requests
 * the server recorded, and the stateCodes and loggedIn lists the base class exposes. The helpers
 * open the activity, move to a page and then look views up inside whichever fragment currently
 * fills the login container, running pending main-looper work first. Countdowns and server replies
 * are advanced with idle and waitUntil instead of real waiting.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.login.HWLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import config.SdkConfig;
import core.InitDataHolder;
import testsupport.SdkTestBase;

public class RegisterAndResetTest extends SdkTestBase {
    private static final String MAIL = "ann@mail.example";
    /**
     * Set by open(); the activity field is replaced when a test recreates the activity.
     */
    private ActivityController<HWLoginActivity> controller;
    private HWLoginActivity a;

    @Test
    public void registerWithMailVerification() {
        // With mail verification on, the page shows the code row and sendCode carries type 1.
        server.setRegMailVerify(true);
        server.addAccount("old@mail.example", "secret1");
        openRegister();
        assertEquals(View.VISIBLE, v(R.id.ll_code).getVisibility());
        assertEquals(View.GONE, v(R.id.ll_referral_code).getVisibility());
        // The agreement box is hidden here but checked, so the agreement rule is expected not to
        // block this registration.
        assertEquals(View.GONE, v(R.id.cb_agree).getVisibility());
        assertEquals(View.GONE, v(R.id.tv_user_agreement).getVisibility());
        assertTrue(((CheckBox) v(R.id.cb_agree)).isChecked());
        TextView send = v(R.id.btn_send_code);
        type(R.id.et_email, MAIL);
        send.performClick();
        // Sending disables the button and starts a countdown at 60s; ten seconds of main-looper
        // time brings it to 50s.
        waitUntil(() -> !send.isEnabled());
        assertEquals("60s", send.getText().toString());
        idle(10);
        assertEquals("50s", send.getText().toString());
        assertEquals("1", server.requests("/v1/auth/sendCode").get(0).get("type"));
        // An address that already has an account gets a server error toast, and the button returns
        // to its enabled label.
        type(R.id.et_email, "old@mail.example");
        send.performClick();
        toast("account already exists");
        assertTrue(send.isEnabled());
        assertEquals(a.getString(R.string.hw_msg_email_code), send.getText().toString());
        type(R.id.et_email, MAIL);
        type(R.id.et_password, "secret1");
        // The test expects 1234 to be rejected, so submitting toasts and reports no state code.
        type(R.id.et_code, "1234");
        v(R.id.btn_submit).performClick();
        toast("wrong code");
        assertTrue(stateCodes.isEmpty());
        // Typing the server's last code for MAIL makes the second submit succeed, with state code
        // 1 and MAIL as the user name.
        type(R.id.et_code, server.lastCode(MAIL));
        v(R.id.btn_submit).performClick();
        waitUntil(() -> !stateCodes.isEmpty());
        assertEquals(List.of(1), stateCodes);
        assertEquals(MAIL, loggedIn.get(0).getUserName());
    }

    @Test
    public void registerWithReferralNeedsAgreement() {
        // The referral setting and the terms-and-privacy setting show the agreement box and the
        // referral row, but not the code row.
        server.setRegInviteOpen(true);
        SdkConfig.getInstance().setServicesAndPrivacyPolicy(true);
        openRegister();
        assertEquals(View.VISIBLE, v(R.id.cb_agree).getVisibility());
        assertEquals(View.GONE, v(R.id.ll_code).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.ll_referral_code).getVisibility());
        type(R.id.et_email, MAIL);
        type(R.id.et_password, "secret1");
        type(R.id.et_referral_code, "INV42");
        ((CheckBox) v(R.id.cb_agree)).setChecked(false);
        // With the box unticked, submit only raises the agreement dialog; the single register
        // request checked below proves this click sent nothing.
        v(R.id.btn_submit).performClick();
        assertEquals(a.getString(R.string.sdk_agreement_content3),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((CheckBox) v(R.id.cb_agree)).setChecked(true);
        v(R.id.btn_submit).performClick();
        waitUntil(() -> !stateCodes.isEmpty());
        assertEquals(List.of(1), stateCodes);
        List<Map<String, String>> sent = server.requests("/v1/auth/register");
        assertEquals(1, sent.size());
        assertEquals("INV42", sent.get(0).get("referralCode"));
    }

    @Test
    public void forgotSendsResetCodeAndBackGoesPageByPage() {
        openResetPage();
        // Recreation must keep the sent request and the locked resend state; a is re-read because
        // the old instance is gone.
        a = controller.recreate().get();
        Map<String, String> sent = server.requests("/v1/auth/sendCode").get(0);
        assertEquals(MAIL, sent.get("account"));
        // Type 4 marks a reset code, against type 1 for registration.
        assertEquals("4", sent.get("type"));
        TextView resend = v(R.id.tv_code_resend);
        assertFalse(resend.isClickable());
        // 61 seconds is enough to end the resend countdown here.
        idle(61);
        assertEquals(a.getString(R.string.hw_inputBox_resendCode), resend.getText().toString());
        resend.performClick();
        waitUntil(() -> server.requests("/v1/auth/sendCode").size() == 2);
        // A resend repeats the first request's fields exactly.
        assertEquals(sent, server.requests("/v1/auth/sendCode").get(1));
        // Back leaves one page at a time, from reset to send-code to email login, and reports no
        // state code.
        a.onBackPressed();
        assertTrue(top() instanceof SendCodeFragment);
        a.onBackPressed();
        assertTrue(top() instanceof EmailLoginFragment);
        assertTrue(stateCodes.isEmpty());
    }

    @Test
    public void resetWithSentCodeChangesPassword() {
        openResetPage();
        type(R.id.et_code, "1234");
        type(R.id.et_password, "newpass1");
        v(R.id.tv_submit).performClick();
        toast("wrong code");
        type(R.id.et_code, server.lastCode(MAIL));
        v(R.id.tv_submit).performClick();
        waitUntil(() -> top() instanceof EmailLoginFragment);
        // After the reset the old password must fail; the main looper is advanced a second before
        // the new one is tried.
        login("secret1");
        toast("wrong password");
        idle(1);
        login("newpass1");
        waitUntil(() -> !stateCodes.isEmpty());
        assertEquals(List.of(1), stateCodes);
    }

    /**
     * Starts the activity the way the game does, then builds it from the intent recorded on the
     * game activity, so the extras set by start are kept.
     */
    private void open() {
        HWLoginActivity.start(game, false);
        controller = Robolectric.buildActivity(HWLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        a = controller.get();
        ((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
    }

    private void openRegister() {
        // Clearing the init data and waiting for a fresh init lets the flags the test set on the
        // server be fetched before the page opens.
        InitDataHolder.setInitData(null);
        QuickGameManager.getInstance().init(game, "test-product", SDKImpl.getInstance().getCallback());
        waitUntil(() -> InitDataHolder.getInitData() != null);
        open();
        v(R.id.tv_register).performClick();
        assertTrue(top() instanceof RegisterFragment);
    }

    private void openResetPage() {
        server.addAccount(MAIL, "secret1");
        open();
        v(R.id.tv_forgot).performClick();
        assertTrue(top() instanceof SendCodeFragment);
        TextView submit = v(R.id.tv_submit);
        type(R.id.et_email, "a@b.c");
        assertFalse(submit.isEnabled());
        type(R.id.et_email, MAIL);
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitUntil(() -> top() instanceof ResetPasswordFragment);
    }

    private void login(String password) {
        type(R.id.et_email, MAIL);
        type(R.id.et_password, password);
        v(R.id.btn_login).performClick();
    }

    private Fragment top() {
        // Pending fragment transactions must be applied before the container's current fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_login_container);
    }

    private <T extends View> T v(int id) {
        // Looks only inside the top fragment's view, so an id shared by several pages resolves on
        // the visible one.
        return top().requireView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) v(id)).setText(text);
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock forward, running posted countdown ticks without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void toast(String text) {
        // Matches only the latest toast, so an earlier toast with the same text does not count.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
