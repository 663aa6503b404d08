/*
 * Drives the e-mail page of HWLoginActivity under Robolectric against the server that SdkTestBase
 * starts. The helpers open the screen from the game activity with the agreement box set, fill and
 * submit the form, and read a view's text. A successful login must report state code 1, store the
 * account and prefill the address the next time. A form refused locally by the agreement check or
 * by field validation must send no request. A server refusal must post login_failed and free the
 * button again. The saved-accounts drop-down must fill the field from a row or delete one.
 */
package com.torrora.android.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qg.eventbus.Subscribe;
import com.torrora.android.sdk.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.login.view.EmailLoginFormView;
import event.EventBus;
import model.NamedData;
import storage.Account;
import storage.AccountStore;
import testsupport.SdkTestBase;

public class EmailLoginTest extends SdkTestBase {

    /**
     * Records the name of each NamedData posted while it is registered, in order of arrival.
     */
    public static class Events {
        public final List<String> names = new ArrayList<>();

        @Subscribe
        public void on(NamedData event) { names.add(event.name); }
    }

    /**
     * The second argument false is the one LoginPagesTest passes as autoLogin. launchNext fails
     * the test unless HWLoginActivity was the activity the game started.
     */
    private HWLoginActivity open(boolean agreed) {
        HWLoginActivity.start(game, false);
        HWLoginActivity login = launchNext(game, HWLoginActivity.class);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(agreed);
        return login;
    }

    private void submit(HWLoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Advances the paused main looper by one second before the click, so that messages delayed
        // up to a second by earlier clicks or text changes run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.btn_login).performClick();
    }

    private String text(HWLoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void emailLoginEndsInStateCodeOneAndIsOfferedNextTime() {
        server.addAccount("ann@mail.example", "secret1");
        HWLoginActivity login = open(true);
        submit(login, "ann@mail.example", "secret1");
        // The login finishes asynchronously, so the test waits until the game callback has
        // recorded a state code.
        waitUntil(() -> !stateCodes.isEmpty());
        // Exactly one callback, and it carries state code 1.
        assertEquals(Arrays.asList(1), stateCodes);
        assertEquals("ann@mail.example", loggedIn.get(0).getUserName());
        assertEquals("ann@mail.example", AccountStore.getInstance().getCurrent().getUserName());
        assertTrue(login.isFinishing());
        // Opening the screen a second time, after the first one finished, shows the logged-in
        // address in the e-mail field.
        assertEquals("ann@mail.example", text(open(true), R.id.et_email));
    }

    @Test
    public void refusedLoginsSendNothingOrReEnableTheButton() {
        server.addAccount("ann@mail.example", "secret1");
        // With the box unticked, the click only shows an alert carrying the agreement text.
        HWLoginActivity login = open(false);
        submit(login, "ann@mail.example", "secret1");
        assertEquals(login.getString(R.string.sdk_agreement_content3),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        List<Boolean> passwordValid = new ArrayList<>();
        // Attaches a second form view to the same container and records each validity value its
        // listener is given, one for each submit below.
        new EmailLoginFormView(login, login.findViewById(R.id.fl_login_container)).setValidityListener(passwordValid::add);
        submit(login, "", "secret1");
        assertEquals(login.getString(R.string.hw_error_email_empty), text(login, R.id.tv_tips_email));
        submit(login, "ann@mail", "secret1");
        assertEquals(login.getString(R.string.hw_error_email_invalid), text(login, R.id.tv_tips_email));
        submit(login, "ann@mail.example", "");
        assertEquals(login.getString(R.string.hw_error_password_empty), text(login, R.id.tv_tips_password));
        submit(login, "ann@mail.example", "123");
        assertEquals(login.getString(R.string.hw_error_password_invalid), text(login, R.id.tv_tips_password));
        // Traced per submit: secret1 passes twice, then the empty password and the three-character
        // 123 fail, giving true, true, false, false.
        assertEquals(Arrays.asList(true, true, false, false), passwordValid);
        // None of the four invalid forms reached the login endpoint.
        assertTrue(server.requests("/v1/auth/emailLogin").isEmpty());

        Events events = new Events();
        EventBus.getInstance().register(events);
        submit(login, "ann@mail.example", "wrong-password");
        // This check runs before waitUntil idles the looper, so the request is still pending and
        // the button is blocked.
        assertFalse(login.findViewById(R.id.btn_login).isClickable());
        waitUntil(() -> !events.names.isEmpty());
        EventBus.getInstance().unregister(events);
        // A wrong password gives exactly one login_failed event. After it the button is clickable
        // again, the game gets no state code and the screen stays open.
        assertEquals(Arrays.asList("action.login_failed"), events.names);
        assertTrue(login.findViewById(R.id.btn_login).isClickable());
        assertTrue(stateCodes.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void savedAccountsDropDownFillsAndDeletes() {
        // Two saved accounts. The one saved later is prefilled and sits in row 0, so row 1 holds
        // the older one.
        AccountStore.getInstance().save(new Account("1", "t1", "old@mail.example", "1"));
        AccountStore.getInstance().save(new Account("2", "t2", "new@mail.example", "1"));
        HWLoginActivity login = open(true);
        assertEquals("new@mail.example", text(login, R.id.et_email));
        View more = login.findViewById(R.id.fl_email_more);
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content holds the row container as its first child, with one row per saved
        // account.
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).findViewById(R.id.qg_txt_login_item).performClick();
        assertEquals("old@mail.example", text(login, R.id.et_email));

        more.performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        rows = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        rows.getChildAt(0).findViewById(R.id.qg_img_login_info_delete).performClick();
        assertEquals(Arrays.asList("old@mail.example"), AccountStore.getInstance().getSavedNames());
    }
}
