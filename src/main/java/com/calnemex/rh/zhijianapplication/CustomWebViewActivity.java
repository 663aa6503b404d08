package com.calnemex.rh.zhijianapplication;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calnemex.rh.zhijianapplication.utils.Loge;

public class CustomWebViewActivity extends AppCompatActivity {

    /**
     * Intent extra key that the caller sets to the URL of the page to open.
     */
    public static final String EXTRA_URL = "com.bskg.EXTRA_URL";
    private WebView customWebView;
    /**
     * Lets the anonymous client and listeners use the activity as a Context for toasts and
     * dialogs.
     */
    Activity mActivity;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=this;

        // 從Intent獲取URL
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing extra falls back to a fixed start page instead of failing.
        if (url == null) {
            url="https://social.example/gamepage/";
        }
        FrameLayout fragmentLayout = new FrameLayout(this);
        customWebView=new WebView(this);
        WebSettings webSettings = customWebView.getSettings();
        // JavaScript is enabled before any page loads, so the first page runs scripts too.
        webSettings.setJavaScriptEnabled(true);

        // 配置自定義WebView
        customWebView.setWebViewClient(new WebViewClient() {



            // On a load failure, the legacy error callback replaces the page with a short plain
            // error text.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadData("Page Load Error", "text/html", "utf-8");
            }
            // Handles navigation for every URL and always returns true, so the WebView never
            // follows a link on its own; ordinary URLs are loaded by calling loadUrl here. Payment
            // scheme links open in an outside app. If none is installed, a toast names the missing
            // app and the activity finishes.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("weixin:")) {  // 如果是微信Scheme

                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 微信应用程序未安装
                        Toast.makeText(mActivity, "请先安装微信后再支付！", Toast.LENGTH_LONG).show();
                        // Finishing after the toast closes this screen instead of leaving the user
                        // on the payment page.
                        finish();
                    }
                } else if (url.startsWith("alipays://platformapi")) { // 如果是支付宝Scheme
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 支付宝应用程序未安装
                        Toast.makeText(mActivity, "请先安装支付宝后再支付！", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }else if (url.startsWith("fb://")) {
                    handleFbProtocol(url);
                    return true;
                } else{
                    view.loadUrl(url);
                }
                return true; // 返回true，表示已经处理了URL跳转

            }
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.startsWith("fb://")) {
                    handleFbProtocol(url);
                    return true;
                }else{
                    shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Exceptions thrown by the post-load step are logged and do not escape the callback.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    afterPageFinished();
                }catch (Exception e) {
                    Loge.eee(e.getMessage());
                }
            }

            // Empty post-load step; any work added here runs under the try block in
            // onPageFinished.
            private void afterPageFinished() {
            }
            // Shows a non-cancelable dialog that describes the certificate problem by its primary
            // error code. Its only button cancels the load, so the handler is never told to
            // proceed. Any exception while building the dialog is printed.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                try {
                    // 處理無效的證書情況
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    int primaryError = error.getPrimaryError();

                    String errorMessage = "";
                    // Codes not listed here fall through to a generic message.
                    switch (primaryError) {
                        case SslError.SSL_NOTYETVALID:
                            errorMessage = "The certificate is not yet valid.";
                            break;
                        case SslError.SSL_EXPIRED:
                            errorMessage = "The certificate has expired.";
                            break;
                        case SslError.SSL_IDMISMATCH:
                            errorMessage = "The certificate Hostname mismatch.";
                            break;
                        case SslError.SSL_DATE_INVALID:
                            errorMessage = "The date of the certificate is invalid";
                            break;
                        case SslError.SSL_UNTRUSTED:
                            errorMessage = "證書頒發機構不受信任";
                            break;
                        default:
                            errorMessage = "A generic error occurred";
                            break;
                    }

                    builder.setTitle("SSL Certificate Error");
                    builder.setMessage(errorMessage);
                    // 證書無效時不繼續加載，只能取消
                    builder.setCancelable(false);
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 不繼續加載頁面
                            handler.cancel();
                        }
                    });
                    builder.create().show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The client is set before loading starts, so errors and redirects on the first page
        // already go through it.
        customWebView.loadUrl(url);

        //设置Toolbar
        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setBackgroundColor(Color.LTGRAY);
        toolbar.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        toolbar.setPadding(16, 16, 16, 16);
        Button backButton=new Button(this);
        backButton.setText("返回");
        // Behaves like the system back key: it goes back in page history while possible and
        // otherwise closes the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customWebView.canGoBack()) {
                    customWebView.goBack();
                } else {
                    // 如果WebView无法再回退，则关闭Activity
                    // 使用finish()方法退出当前Activity
                    finish();
                }

            }
        });
        toolbar.addView(backButton);

// 添加View到FrameLayout
        FrameLayout.LayoutParams toolbarParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The WebView is pushed down by 56 dp converted to pixels, e.g. 56 × 2.0 density = 112 px,
        // so it sits below the toolbar in the FrameLayout instead of under it.
        webViewParams.topMargin = (int) (56 * getResources().getDisplayMetrics().density);

        fragmentLayout.addView(toolbar, toolbarParams);
        fragmentLayout.addView(customWebView, webViewParams);

        setContentView(fragmentLayout);



    }
    /**
     * Steps back through WebView history first. Only when no history remains does it fall back to
     * default handling, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (customWebView.canGoBack()) {
            customWebView.goBack();
        } else {
            // 如果WebView无法再回退，则调用默认的onBackPressed方法
            super.onBackPressed();
        }
    }

    /**
     * Opens the URL with an ACTION_VIEW intent. Any exception, such as no app handling the scheme,
     * replaces the page with a short text message and does not finish the activity.
     */
    private void handleFbProtocol(String url) {
        try {
            // 尝试打开 Facebook 应用
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            // 如果未安装 Facebook 应用，则在 WebView 中显示提示
            customWebView.loadData("Facebook app is not installed.", "text/html", "utf-8");
        }
    }
}
