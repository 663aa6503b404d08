/*
 * Hosts a full-screen H5 game page in a WebView and connects it to a native game SDK for login,
 * payment and event reporting. onCreate builds the layout around a static WebView, configures it,
 * registers the SDK callbacks and loads the start URL; the SDK login and logout callbacks rewrite
 * the static session fields and reload the URL so that it carries the current session. Page
 * JavaScript calls back through an object registered as "wst", whose methods hop to the UI thread
 * to start login, payment or role reporting. A broadcast with a fixed action closes the activity,
 * and the back key either walks WebView history or needs two presses within two seconds to finish
 * the task.
 */
package com.calnemex.rh.zhijianapplication.cs.a;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.calnemex.rh.zhijianapplication.ContactApi;
import com.calnemex.rh.zhijianapplication.CustomToast;
import com.calnemex.rh.zhijianapplication.cs.CloseActivityBListener;
import com.calnemex.rh.zhijianapplication.cs.b.PhoneWindowManagerUtils;
import com.calnemex.rh.zhijianapplication.utils.BaseFunction;
import com.calnemex.rh.zhijianapplication.utils.GameFreeTopUt;
import com.calnemex.rh.zhijianapplication.utils.GameLogUt;
import com.calnemex.rh.zhijianapplication.utils.Loge;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.model.QGUserHolder;

import java.util.Iterator;

import storage.Account;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class X5CoolWView extends Activity implements View.OnClickListener {

	Activity mActivity;
	public static String CLOSE_FINAL = "JavaScript:closeIframe();";
	/**
	 * Static session fields shared across instances: filled by onLoginResult, cleared by onLogout,
	 * read by loadForURL to build the URL and by paySdk as its login check. An empty sdkUid means
	 * no user is logged in.
	 */
	public static String sdkUid = "";
	public static String sdkUName = "";
	public static String sdkToken = "";
	public static String sdkOpenType = "";
	static String appId;
	static String imageURL;
	
	private static String er = "http://h5.example";
	static String channel;
	static String channelName;
	static String needLoginBtn = "false";
	/**
	 * Static, so it outlives the instance; created in onCreate and set to null in onDestroy.
	 */
	static WebView pWebView;
	/**
	 * Starts true and is set to false after the first page finishes, so afterPageFinished's posted
	 * work runs once per activity instance.
	 */
	private boolean isFirst = true;
	BaseFunction baseFunction;
	String urlFinally = "";
	/**
	 * When this is "1", a back press with WebView history calls exitExeByH5 before going back.
	 */
	String loadURLType = "1";
	/**
	 * Read once in onCreate: "1" requests landscape and any other value portrait, so the current
	 * "2" gives portrait.
	 */
	String screen = "2";   // 1 横屏  2 竖屏
	private CloseActivityBListener closeActivityBListener;
	
	/**
	 * Finishes the activity when a broadcast with the matching action arrives; registered in
	 * onCreate and unregistered in onDestroy, and the two calls must stay paired.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.example.CLOSE_ACTIVITY_B".equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// A window feature must be requested before setContentView, which happens later in
		// setContentViews.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		IntentFilter filter = new IntentFilter("com.example.CLOSE_ACTIVITY_B");
		// From API 33, a receiver for non-system broadcasts must be registered with an explicit
		// export flag; RECEIVER_EXPORTED lets broadcasts from other apps reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(closeReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(closeReceiver, filter);
		}
		if ("1".equals(screen)) {
			//设置横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			//设置竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Creating a WebView can throw NoClassDefFoundError when the system WebView is
		// unavailable; here the error is only logged.
		try {
			pWebView = new WebView(mActivity);
		} catch (NoClassDefFoundError error) {
			Log.i("test", "webview error:" + error.getMessage());
		}
		// Order matters: the view must be in the layout before its height is edited, and the
		// clients must be installed before loadForURL issues the first load; the SDK callbacks
		// registered in between may trigger later reloads.
		setContentViews();
		initWebView();
		initYinHuSDK();
		loadForURL();
		GameFreeTopUt.showXuanFu(this);
		GameFreeTopUt.initFireBase(this);
		GameFreeTopUt.setFireBaseMsgCallback();
	}


	private void initYinHuSDK() {
		Log.i("test", "main===>oncreate()");
		QuickGameManager.getInstance().init(this, ContactApi.QKCODE, new QuickGameManager.SDKCallback() {
			@Override
			public void onLoginResult(QGUserHolder holder, Account account) {
				// A state code of 1 with a non-null account is taken as success; any other result
				// leaves the session fields unchanged and skips the reload.
				if (holder.getStateCode() == 1 && account != null) {
					sdkUid = account.getUserId();
					sdkUName = account.getUserName();
					sdkToken = account.getToken();
					sdkOpenType = account.getLoginType();
					loadForURL();
				}
			}

			@Override
			public void onLogout() {
				// Clearing the fields makes loadForURL fall back to the guest URL with user_id=1.
				sdkUid = "";
				sdkUName = "";
				sdkToken = "";
				sdkOpenType = "";
				loadForURL();
			}
		});
	}

	private void setContentViews() {
		LinearLayout mLayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mLayout.setLayoutParams(mParams);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setGravity(Gravity.CENTER);
		// addView without params gives the WebView default vertical LinearLayout params
		// (match-parent width, wrap-content height), which editWebViewHeight then casts and edits,
		// so it must run after this.
		mLayout.addView(pWebView);
		mLayout.setBackgroundColor(Color.BLACK);
		setContentView(mLayout);
		editWebViewHeight();

	}


	/**
	 * Sets the WebView height to the window height reported by PhoneWindowManagerUtils, replacing
	 * the wrap-content default.
	 */
	private void editWebViewHeight() {
		PhoneWindowManagerUtils phoneWindowManagerUtils = PhoneWindowManagerUtils.getInstance(mActivity);
		int height = phoneWindowManagerUtils.getWindowHeight();
		LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) pWebView.getLayoutParams();
		mParams.height = height;
		pWebView.setLayoutParams(mParams);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface" })
	private void initWebView() {
		pWebView.getSettings().setSafeBrowsingEnabled(false);
		pWebView.setBackgroundColor(Color.WHITE);
		pWebView.getSettings().setRenderPriority(RenderPriority.HIGH);
		pWebView.getSettings().setJavaScriptEnabled(true);

		pWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		pWebView.getSettings().setTextZoom(100);
		pWebView.getSettings().setLoadWithOverviewMode(true);

		pWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		pWebView.setVerticalScrollBarEnabled(false);
		pWebView.getSettings().setDomStorageEnabled(true);
		pWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		pWebView.getSettings().setRenderPriority(RenderPriority.HIGH);

		pWebView.getSettings().setUseWideViewPort(true);
		pWebView.getSettings().setSupportZoom(true);
		pWebView.getSettings().setBuiltInZoomControls(true);
		pWebView.getSettings().setDisplayZoomControls(false);
		pWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		pWebView.getSettings().supportMultipleWindows();
		pWebView.getSettings().setAllowFileAccess(true);
		pWebView.getSettings().setNeedInitialFocus(true);
		pWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		pWebView.getSettings().setLoadsImagesAutomatically(true);
		pWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

		pWebView.setVerticalScrollBarEnabled(false);
		pWebView.setHorizontalScrollBarEnabled(false);
		pWebView.setFocusable(true);
		pWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception err) {
					Log.e("test", err.getMessage());
				}
			}
		});
		// Exposes the bridge to page scripts as window.wst; only methods annotated with
		// @android.webkit.JavascriptInterface are callable from JavaScript.
		pWebView.addJavascriptInterface(new JavascriptInterface(mActivity), "wst");
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int mDensity = metrics.densityDpi;
		// Picks the default zoom from screen density: 240 dpi gets FAR, 160 dpi gets MEDIUM, and
		// every other value, for example 480 dpi, gets CLOSE.
		if (mDensity == DisplayMetrics.DENSITY_HIGH)
			pWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		else if (mDensity == DisplayMetrics.DENSITY_MEDIUM)
			pWebView.getSettings().setDefaultZoom(
					WebSettings.ZoomDensity.MEDIUM);
		else
			pWebView.getSettings().setDefaultZoom(
					WebSettings.ZoomDensity.CLOSE);

		baseFunction = new BaseFunction();

		pWebView.setWebViewClient(new WebViewClient() {
			private void handleFbProtocol(String url) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					pWebView.loadData("Facebook app is not installed.", "text/html", "utf-8");
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Replaces the failed page with a plain text message in the same WebView.
				view.loadData("Page Load Error", "text/html", "utf-8");
			}

			// for api below 24
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Routes by scheme: weixin and alipays links open their apps, and if none is
				// installed a toast is shown and the activity finishes; http and https return
				// false so the WebView loads them itself; any other scheme, for example mailto:,
				// is opened only if some activity resolves it and is otherwise dropped. Returning
				// true stops the WebView from loading the URL.
				if (url.startsWith("weixin:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(mActivity, "请先安装微信后再支付！", Toast.LENGTH_LONG).show();
						finish();
					}
				} else if (url.startsWith("alipays://platformapi")) {
					try {
						Intent alipay = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(alipay);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(mActivity, "请先安装支付宝后再支付！", Toast.LENGTH_LONG).show();
						finish();
					}
				} else  if (url.startsWith("fb://")) { // 处理 fb:// 链接
					handleFbProtocol(url);
				} else if (url.startsWith("http://") || url.startsWith("https://")) {
					return false; // 普通网页链接留在 WebView 中加载
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent); // 隐式调用
					}
				}
				return true;
			}

			// for api >= 24
			@SuppressWarnings("deprecation")
			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
													WebResourceRequest request) {
				// 处理deeplink、自定义scheme
				String url = request.getUrl().toString();
				if (url.startsWith("fb://")) { // 处理 fb:// 链接
					handleFbProtocol(url);
				} else {
					return shouldOverrideUrlLoading(view, url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					// Hides the loading dialog opened in onPageStarted; exceptions are logged so a
					// failure here doesn't break page handling.
					baseFunction.hideProgressDialog(mActivity);
					afterPageFinished();
				} catch (Exception e) {
					Loge.eee(e.getMessage());
				}
			}

			private void afterPageFinished() {
				// isFirst limits the posted work to the first finished page.
				if (isFirst) {
					pWebView.post(new Runnable() {
						@Override
						public void run() {
						}
					});
					isFirst = false;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try {
					super.onPageStarted(view, url, favicon);
					// A new Timer is created for each page start and hides the dialog after 4000
					// ms even if the page never finishes. The task runs on the Timer's own thread
					// and checks baseFunction because onDestroy sets it to null.
					baseFunction.showProgressDialog(mActivity, "努力加载中…");
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (baseFunction != null) {
								baseFunction.hideProgressDialog(mActivity);
							}
						}
					}, 4000);
				} catch (Exception e) {
					Loge.eee(e.getMessage() + " -");
				}

			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				try {
					if (baseFunction != null) {
						// Hides the loading dialog, then chooses a message from the primary SSL
						// error, keeping the generic text for unlisted codes.
						baseFunction.hideProgressDialog(mActivity);
					}
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mActivity);
					String message = "A generic error occurred"; // 证书错误信息
					switch (error.getPrimaryError()) {
						case SslError.SSL_UNTRUSTED:
							message = "證書頒發機構不受信任，請點擊[Continue]繼續遊戲";
							break;
						case SslError.SSL_EXPIRED:
							message = "The certificate has expired.";
							break;
						case SslError.SSL_IDMISMATCH:
							message = "The certificate Hostname mismatch.";
							break;
						case SslError.SSL_NOTYETVALID:
							message = "The certificate is not yet valid.";
							break;
						case SslError.SSL_DATE_INVALID:
							message = "The date of the certificate is invalid";
							break;
					}
					message += " Do you want to continue anyway?";
					builder.setTitle("SSL Certificate Error");
					builder.setMessage(message);
					builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i("test", "load https...");
							handler.proceed(); // 忽略错误，继续访问
						}
						});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel(); // 取消加载页面
						}
						});
					AlertDialog alertDialog = builder.create();
					// The superclass call applies WebViewClient's default handling of the error.
					super.onReceivedSslError(view, handler, error);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		pWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		pWebView.setWebChromeClient(webChromeClient);
	}

	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				@NonNull JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setMessage(message).setPositiveButton("确定", null);
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
			result.confirm();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Loge.iii("onReceivedTitle:" + title);
		}

	};

	/**
	 * Builds the start URL: the guest form with user_id=1 when sdkUid is empty, otherwise the user
	 * id, token, name and login type, each passed through Uri.encode, for example a token "a b"
	 * becomes token=a%20b. The log masks the token by replacing its encoded form with "***". Any
	 * exception shows an error toast instead of loading.
	 */
	private void loadForURL() {
		try {
			if (TextUtils.isEmpty(sdkUid)) {
				urlFinally = "https://sdk.example/api/h5sdk/init/110/lvzhoufmfantiv2?type=1&user_id=1";
			} else {
				urlFinally = "https://sdk.example/api/h5sdk/init/110/lvzhoufmfantiv2?type=1&user_id=" + Uri.encode(sdkUid) + "&token=" + Uri.encode(sdkToken)
						+ "&username=" + Uri.encode(sdkUName) + "&openXType=" + Uri.encode(sdkOpenType);
			}
			// 日志中不输出 token
			Loge.iii("=>urlFinally:" + (TextUtils.isEmpty(sdkToken) ? urlFinally : urlFinally.replace(Uri.encode(sdkToken), "***")));
			pWebView.loadUrl(urlFinally);
		} catch (Exception error) {
			Loge.eee("" + error.getMessage());
			Toast.makeText(getApplicationContext(), "提示：出错,请及时联系相关客服人员", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// baseFunction is set to null after hiding the dialog so a pending Timer task skips its
		// hide call; the WebView is destroyed before the static reference is dropped.
		if (pWebView != null) {
			baseFunction.hideProgressDialog(mActivity);
			baseFunction = null;
			pWebView.destroy();
			pWebView = null;
		}
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Parses the role report JSON with getInt and getString, which throw on a missing key and jump
	 * to the catch. Fields read before the failure keep their values and the rest stay empty, yet
	 * toSDKSubmit still runs. Example: JSON lacking "vip" sets roleId, roleName and rolePower,
	 * leaves serverId, serverName and level empty, and sends no Firebase event. Type 0 logs a
	 * "sign_up" event, type 2 a "login" event, and other types log none.
	 */
	protected void sendExtraDatas(String conf) {
		Loge.iii("-->上报start");
		String level = "";
		String roleName = "";
		String rolePower = "";
		String serverId = "";
		String roleId = "";
		String serverName = "";
		String professionId = "";
		String vip = "";
		try {
			JSONObject jsonObject = new JSONObject(conf);
			int type = jsonObject.getInt("type");
			roleId = jsonObject.getString("roleId");
			roleName = jsonObject.getString("roleName");
			rolePower = jsonObject.getString("rolePower");
			vip = jsonObject.getString("vip");
			serverId = jsonObject.getString("serverId");
			serverName = jsonObject.getString("serverName");
			level = jsonObject.getString("level");
			professionId = jsonObject.getString("professionId");
			Loge.iii("-->上报end");
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next();
				try {
					Object value = jsonObject.get(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			Log.i("test", "shangbao------->");
			if (type == 0) {
				Loge.iii("-->注册");
				Bundle bundle = new Bundle();
				bundle.putString("id", "123");
				bundle.putInt("value", 0);
				QuickGameManager.getInstance().getFirebaseManager(this).logCustomEvent("sign_up", bundle);
			} else if (type == 2) {
				Loge.iii("-->登录");
				Bundle bundle = new Bundle();
				bundle.putString("id", "123");
				bundle.putInt("value", 2);
				QuickGameManager.getInstance().getFirebaseManager(this).logCustomEvent("login", bundle);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Loge.iii("-->上报start" + roleId);
		Loge.iii("-->上报start" + level);
		GameFreeTopUt.toSDKSubmit(roleId, level, roleName, serverName, vip, serverId);
	}

	/**
	 * WebView invokes bridge methods on a background thread, so methods that touch the UI post
	 * their work with runOnUiThread.
	 */
	public class JavascriptInterface  {

		@SuppressLint("UseRequireInsteadOfGet")
		@android.webkit.JavascriptInterface
		public void loadPayBox(final String json) {
			if (context == null) {
				return;
			}
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Loge.iii("loadPayBox----------->json: " + json);
						JSONObject jo = new JSONObject(json);
						String pay_money = jo.optString("pay_money");
						String role_id = jo.optString("role_id");
						String role_name = jo.optString("role_name");  //角色名称
						String server_id = jo.optString("server_id");  //区服id
						String server_name = jo.optString("server_name");  //区服名称
						String params = jo.optString("params");
						String product_desc = jo.optString("product_desc");  //产品描述
						String product_name = jo.optString("product_name");  //产品名称
						String item_id = jo.optString("item_id");
						String params2 = jo.optString("params");
						String role_level = jo.optString("role_level");  //角色等级
						if (role_level == null) {
							role_level = "1";
						}
						Loge.iii("loadPayBox----------->   msg: " + pay_money);
						Loge.iii("loadPayBox----------->   msg: " + role_id);
						Loge.iii("loadPayBox----------->   msg: " + server_id);
						Loge.iii("loadPayBox----------->   msg: " + product_name);
						Loge.iii("loadPayBox----------->   msg: " + product_desc);
						Loge.iii("loadPayBox----------->   msg: " + item_id);
						Loge.iii("loadPayBox----------->   msg: " + params2);
						if (TextUtils.isEmpty(item_id)) {
							item_id = "1";
						}
						paySdk(pay_money, role_id, role_name, role_level,
								server_id, server_name, product_name,
								params, product_desc, item_id, "1", params2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		private Activity context;

		public JavascriptInterface(Activity context) {
			this.context = context;
		}

		/**
		 * Leaves context null, so every bridge method that checks it returns without doing
		 * anything.
		 */
		public JavascriptInterface() {

		}

		@Keep
		@android.webkit.JavascriptInterface
		public void back2Game() {
			if (context == null) {
				return;
			}
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(X5CoolWView.this, "T", Toast.LENGTH_LONG).show();
					finish();
				}
			});
		}

		@Keep
		@android.webkit.JavascriptInterface
		public void share() {
		}

		@Keep
		@android.webkit.JavascriptInterface
		public void login1go() {
			if (context == null) {
				return;
			}
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.w("test", "lg...");
					login();
				}
			});
		}

		@Keep
		@android.webkit.JavascriptInterface
		public void loadPayBox() {
			if (context == null) {
				return;
			}
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e("test", "---->不支持");
				}
			});
		}

		@Keep
		@android.webkit.JavascriptInterface
		public void closeIframe() {
			Log.i("test", "dinghao------->");
			GameFreeTopUt.dingHaoLogout(X5CoolWView.this);
		}

		@Keep
		@android.webkit.JavascriptInterface
		public void submitDataA(final String json) {
			Log.i("test", "shangbao------->");
			sendExtraDatas(json);
		}
	}


	/**
	 * Two calls within 2000 ms exit: the first records the time and toasts. Since exitTime starts
	 * at 0, the first call always toasts; calls at t=0 and t=1500 exit, while t=0 and t=2500 toast
	 * again.
	 */
	public void exitApp() {
		if ((System.currentTimeMillis() - exitTime) >= 2000) {
			exitTime = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//确认是返回键
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// With history, goBack sits in finally so it runs even if the loadURLType branch
			// throws, and the key is consumed. Without history, the first press sets a flag, shows
			// a toast and schedules a reset after 2000 ms; a second press inside that window
			// finishes this activity and those below it in the task.
			if (pWebView.canGoBack()) {
				try {
					Log.i("test", "关闭返回");
					Log.i("test", "关闭返回" + loadURLType.trim());
					if (loadURLType.trim().equals("1")) {
						Log.i("test", "关闭返回1");
						exitExeByH5();
					} else {
						Log.i("test", "关闭返回2");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					pWebView.goBack();
				}
				return true;
			} else {
				if (doubleBackToExitPressedOnce) {
					ActivityCompat.finishAffinity(this);
					return true;
				}
				doubleBackToExitPressedOnce = true;
				CustomToast.showExitToastBlack(this);
				handler.postDelayed(resetDoubleBack, 2000);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private long exitTime = 0L;
	private boolean doubleBackToExitPressedOnce = false;
	/**
	 * Created during construction on the main thread, so resetDoubleBack runs on the main looper.
	 */
	private Handler handler = new Handler();
	private Runnable resetDoubleBack = new Runnable() {
		@Override
		public void run() {
			doubleBackToExitPressedOnce = false;
		}
	};


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i("test", "=>APK permission result........");
	}



	@Override
	public void onClick(final View v) {
		// Any click routed to this listener finishes the activity.
		finish();
	}

	public void exitExeByH5() {
		Log.i("test", "退出");
	}


	/**
	 * Payment starts only when sdkUid is set. Double.valueOf turns the amount, for example "6.99",
	 * into 6.99, and throws NumberFormatException for an empty or non-numeric amount, which
	 * loadPayBox's JSONException handler doesn't catch. extras is passed in both extras positions
	 * and extras2 isn't forwarded.
	 */
	private void paySdk(String amount, String roleId, String roleName, String roleLevel, String serverId, String serverName, String productName, String extras,
			String productDesc, String goodsId, String count, String extras2) {
		if (!TextUtils.isEmpty(sdkUid)) {
			GameLogUt.log("准备支付V2");
			GameFreeTopUt.gotoPurchase(goodsId, productName, sdkUid, serverId, roleId, roleLevel, count, roleName, serverName, extras,
					Double.valueOf(amount), extras);
		} else {
			GameLogUt.log("取消支付，非法登录");
		}
	}

	private void login() {
		// runOnUiThread runs the call at once when already on the UI thread, as it is when reached
		// from login1go.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				QuickGameManager.getInstance().login(mActivity);
			}
		});
	}
}
