/*
 * Robolectric tests for the web page activity. It loads the URL from its intent extra or a default
 * page, and it has a back button above the web view. App links go either to an installed app or to
 * an in-page message, or to a toast followed by finishing. Certificate errors bring up a dialog,
 * and there is a custom exit toast. The helpers find views by position: the back button is the
 * first child of the row in root slot 0, and the web view sits in slot 1, so reordering that
 * layout breaks them. Link handling is driven by calling the web view client directly.
 */
package com.calnemex.rh.zhijianapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import testsupport.SdkTestBase;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewActivityTest {

    private CustomWebViewActivity open(String url) {
        Intent intent = new Intent().putExtra(CustomWebViewActivity.EXTRA_URL, url);
        // A null url starts the activity with an empty intent, carrying no extra at all.
        return Robolectric.buildActivity(CustomWebViewActivity.class, url == null ? new Intent() : intent).setup().get();
    }

    private static FrameLayout root(CustomWebViewActivity activity) {
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static WebView webView(CustomWebViewActivity activity) {
        return (WebView) root(activity).getChildAt(1);
    }

    private static Button backButton(CustomWebViewActivity activity) {
        return (Button) ((LinearLayout) root(activity).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void loadsTheGivenUrlOrTheDefaultPage() {
        assertEquals("https://pay.example/order/1", shadowOf(webView(open("https://pay.example/order/1"))).getLastLoadedUrl());
        assertEquals("https://social.example/gamepage/", shadowOf(webView(open(null))).getLastLoadedUrl());
    }

    @Test
    public void backButtonGoesBackInThePageOrFinishes() {
        CustomWebViewActivity activity = open("https://a.example/");
        ShadowWebView web = shadowOf(webView(activity));
        // When the page can go back, the button steps back once and the activity stays open.
        web.setCanGoBack(true);
        backButton(activity).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // When the page cannot go back, the same click finishes the activity.
        web.setCanGoBack(false);
        backButton(activity).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appLinksGoToAnOutsideAppOrSayItIsMissing() {
        // Only links that an installed app resolves can be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        CustomWebViewActivity activity = open("https://a.example/");
        WebView web = webView(activity);
        // A scheme no installed app resolves loads a not-installed message into the page instead
        // of starting anything.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fb://page/1");
        assertEquals("Facebook app is not installed.", shadowOf(web).getLastLoadData().data);
        // An ordinary https link is loaded in the same web view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://b.example/next");
        assertEquals("https://b.example/next", shadowOf(web).getLastLoadedUrl());
        // A missing payment app shows a toast and finishes the activity, so the next check needs a
        // fresh activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?x=1");
        assertEquals("请先安装支付宝后再支付！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        activity = open("https://a.example/");
        web = webView(activity);
        // Once a resolver for this intent is registered, the request overload starts an outside
        // activity with the same URI and leaves this one open.
        Intent wechat = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://wap/pay?prepayid=1"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(wechat, new ResolveInfo());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SdkTestBase.request("weixin://wap/pay?prepayid=1"));
        assertEquals(wechat.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void certificateErrorsAreShownAndOnlyCancelTheLoad() {
        WebView web = webView(open("https://a.example/"));
        List<String> calls = new ArrayList<>();
        // Records which handler method the dialog calls, in order.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                calls.add("proceed");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        };
        // One certificate from an unknown issuer, reused for both error codes.
        SslCertificate certificate = new SslCertificate("a.example", "Unknown CA", new Date(), new Date());
        // Each error raises its own dialog. Both buttons are pressed, and the result must still be
        // exactly one cancel per error and no proceed.
        for (int error : new int[] {SslError.SSL_UNTRUSTED, SslError.SSL_EXPIRED}) {
            shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(error, certificate, "https://a.example/"));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Lets the dialog's click and dismiss work run before the next error raises another
            // dialog.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("cancel", "cancel"), calls);
    }

    @Test
    public void exitToastShows() {
        CustomWebViewActivity activity = open(null);
        // The exit toast uses a custom view, an image first and the text second; both are checked
        // by position.
        CustomToast.showExitToast(activity);
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        TextView text = (TextView) ((LinearLayout) toast.getView()).getChildAt(1);
        assertEquals("再次點擊返回鍵退出應用", text.getText().toString());
        assertNotNull(((android.widget.ImageView) ((LinearLayout) toast.getView()).getChildAt(0)).getDrawable());
    }
}
