/*
 * Gives each SDK test a fresh start: it resets the shared SdkConfig, creates a plain Activity as
 * the game and waits until init data has arrived before the test runs. The lists filled by the
 * callback let tests wait on the SDK's reports and check them by index. Static helpers wait by
 * running the main looper, fill the e-mail form, build a WebResourceRequest and launch the
 * activity that another activity started last.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.login.HWLoginActivity;
import com.torrora.android.sdk.model.QGUserHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import config.SdkConfig;
import core.InitDataHolder;
import server.StandInServer;
import storage.Account;

/**
 * Starts the stand-in server, points the SDK at it and initialises the SDK as a game does,
 * recording what the SDK hands the game's callback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StandInServer server;
    /**
     * State code of each onLoginResult call, in order. Tests wait on its size to see the next
     * call.
     */
    protected final List<Integer> stateCodes = new ArrayList<>();
    /**
     * Account from each of those calls, at the same index as its code in stateCodes.
     */
    protected final List<Account> loggedIn = new ArrayList<>();
    /**
     * Counts onLogout calls.
     */
    protected int logouts;
    /**
     * The activity passed to init. Login screens are started from it.
     */
    protected Activity game;

    @Before
    public void startSdk() {
        server = StandInServer.start();
        SdkConfig config = SdkConfig.getInstance();
        config.setBaseUrl(server.baseUrl());
        // SdkConfig.getInstance() is shared, so every setting the tests change is set back here.
        config.setAccountLoginEnabled(false);
        config.setPhoneLoginEnabled(false);
        config.setNoLoginView(false);
        config.setAutoLogin(true);
        config.setServicesAndPrivacyPolicy(false);
        // Clearing the init data makes the wait at the end of this method wait for this test's
        // init, not an earlier one.
        InitDataHolder.setInitData(null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        QuickGameManager.getInstance().init(game, "test-product", new QuickGameManager.SDKCallback() {
            @Override
            public void onLoginResult(QGUserHolder holder, Account account) {
                stateCodes.add(holder.getStateCode());
                loggedIn.add(account);
            }

            @Override
            public void onLogout() {
                logouts++;
            }
        });
        waitUntil(() -> InitDataHolder.getInitData() != null);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Idles the main looper until the condition holds; fails after 5 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // The 5 s limit counts wall time, not looper time.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Runs all main-thread work posted so far, so results handed to the main looper from
            // other threads run before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 10 ms sleep lets work on other threads, such as HTTP calls, move on between
                // checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs work posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the agreement and logs in by e-mail on the login screen's first page. */
    public static void emailLogin(HWLoginActivity page, String email, String password) {
        ((CheckBox) page.findViewById(R.id.cb_agree)).setChecked(true);
        ((EditText) page.findViewById(R.id.et_email)).setText(email);
        ((EditText) page.findViewById(R.id.et_password)).setText(password);
        page.findViewById(R.id.btn_login).performClick();
    }

    /** A page's request for the url, as WebView hands it to shouldOverrideUrlLoading on API 24+. */
    public static WebResourceRequest request(String url) {
        // Every call gets fixed answers: a main-frame GET with a gesture, no redirect and no
        // headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** Builds and shows the activity that `from` started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the next started intent names exactly the requested class.
        // getNextStartedActivity also removes that intent from the list.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // setup drives the activity through create, start, postCreate, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }
}
