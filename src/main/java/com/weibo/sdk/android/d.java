/*
 * Shows a full-screen translucent dialog holding a WebView that loads an authorization URL, and
 * turns the redirect to the callback address into a platform login. WebClient watches page starts
 * and hands a URL with the callback prefix to handleUrl. handleUrl parses the URL's values and
 * branches to handleAuthResult, onAccessDenied or handleError. handleAuthResult calls
 * requestLogin, whose success callback dismisses the dialog and shows a welcome message. A loading
 * dialog is shown while pages load and is hidden when a page finishes, a login attempt ends or the
 * dialog closes.
 */
package com.weibo.sdk.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.DkProCallbackListener;
import com.duoku.platform.l.b;
import com.duoku.platform.ui.h;
import com.duoku.platform.util.m;
import com.duoku.platform.util.o;

public class d extends Dialog {

	/**
	 * One static layout-params object is shared by every instance and is applied to each new
	 * WebView.
	 */
	static FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	private static int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
	private String url;
	private c listener;
	private WebView webView;
	private RelativeLayout rootLayout;
	private a accessToken;
	private RelativeLayout webContainer;
	private boolean redirecting = false;
	// 加载动画Dialog
	private com.duoku.platform.view.e loadingDialog;
    protected com.duoku.platform.l.a loginManager;
	private Activity activity;

	public d(Context context, String url, c listener) {
		super(context, theme);
		// The context must be an Activity, or the cast throws ClassCastException; showWelcome
		// later needs the Activity.
		activity = (Activity) context;
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loginManager is set before the WebView starts loading, because later page events and the
		// loading dialog's listeners call it.
		loginManager = com.duoku.platform.l.e.a();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		// rootLayout must exist before initWebView, which adds the web container to it.
		rootLayout = new RelativeLayout(getContext());
		initWebView();
		addContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	protected void closeDialog() {
		// Errors during cleanup are swallowed so that dismiss always runs.
		try {
			loginManager.a();
			hideLoading();
			if (webView != null) {
				webView.stopLoading();
				webView.destroy();
			}
		} catch (Exception e) {
		}
		dismiss();
	}

	private void initWebView() {
		webContainer = new RelativeLayout(getContext());
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebClient());
		webView.loadUrl(url);
		webView.setLayoutParams(fillParams);
		// The WebView stays invisible until onPageFinished first runs, so the half-loaded page is
		// not shown.
		webView.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		rootLayout.setBackgroundColor(Color.TRANSPARENT);

		webContainer.addView(webView, webParams);

		webContainer.setGravity(Gravity.CENTER);

		// Landscape uses margins of 100 left and right and 22 top and bottom; any other
		// orientation uses 22 and 50.
		if (DkPlatform.getInstance().getGameSettings().getmOrient() == DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE) {
			rlParams.leftMargin = 100;
			rlParams.topMargin = 22;
			rlParams.rightMargin = 100;
			rlParams.bottomMargin = 22;
		} else {
			rlParams.leftMargin = 22;
			rlParams.topMargin = 50;
			rlParams.rightMargin = 22;
			rlParams.bottomMargin = 50;
		}

		rootLayout.addView(webContainer, rlParams);

	}

	private class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			boolean ret = true;

			// An sms: link opens the SMS composer instead of loading; for example "sms:12345"
			// gives the address "12345". Other links get the base class result, so the WebView
			// loads them itself.
			if (url.startsWith("sms:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("address", url.replace("sms:", ""));
				intent.setType("vnd.android-dir/mms-sms");
				getContext().startActivity(intent);
			} else {
				ret = super.shouldOverrideUrlLoading(webview, url);
			}

			return ret;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// 回调接口作错误提示
			listener.a(new e(description, errorCode, failingUrl));
			dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// 跳转到回调地址时解析授权结果
			if (url.startsWith(com.weibo.sdk.android.b.c)) {
				// The flag tells onPageFinished that this load was the stopped callback redirect.
				// loadUrl is not used for it, so the callback page never renders.
				redirecting = true;
				handleUrl(view, url);
				view.stopLoading();
			} else {
				super.onPageStarted(view, url, favicon);
				showLoading(getContext().getResources().getString(m.b(getContext(), "dk_xinlang_weibo_progress_info")));
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// After a callback redirect, the flag is only reset and the loading dialog is not
			// touched here; on other pages the loading dialog is hidden.
			if (redirecting)
				redirecting = false;
			else
				hideLoading();
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Every SSL error cancels the load, so pages with certificate problems never show.
			handler.cancel();
		}
	}

	private void handleUrl(WebView view, String url) {
		Bundle values = com.weibo.sdk.android.b.a.a(url);
		String error = values.getString("error");
		String error_code = values.getString("error_code");
		// With neither error nor error_code present, the result counts as a success.
		// "access_denied" counts as a refusal. Any other error goes to handleError with its parsed
		// code, or 0 when no code is given; for example error_code "21330" becomes 21330.
		if (error == null && error_code == null) {
			handleAuthResult(values);
		} else if ("access_denied".equals(error)) {
			// 用户或授权服务器拒绝授予数据访问权限
			onAccessDenied();
		} else {
			if (error_code == null) {
				handleError(new f(error, 0));
			} else {
				handleError(new f(error, Integer.parseInt(error_code)));
			}
		}
	}

	protected void showLoading(String messages) {
		// A new loading dialog is made only when none is showing, so repeated page starts do not
		// stack dialogs.
		if ((loadingDialog == null) || !loadingDialog.isShowing()) {
			loadingDialog = new com.duoku.platform.view.e(getContext());
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Any key event reaching the loading dialog closes this whole dialog.
					// Returning false lets normal key handling go on.
					d.this.closeDialog();
					return false;
				}

			});
			loadingDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					loginManager.a();
				}
			});
			loadingDialog.a(messages);
		}
	}

	protected void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void requestLogin(String uid, String token, int loginType) {
		// The uid goes as the first argument and the token as the second, with login type 3.
		loginManager.a(uid, token, loginType, new b() {
			@Override
			public void a(int status, Object obj) {
				DkProCallbackListener.onLoginProcess(1021);
				// On success the loading view is hidden and the dialog dismissed before the
				// welcome message is shown. On failure only the loading view is hidden, and the
				// web page stays open.
				hideLoading();
				dismiss();
				h.a().b();
				showWelcome();
			}

			@Override
			public void a(int status, int errCode, String errString) {
				hideLoading();
			}

		});
	}

	private void handleAuthResult(Bundle values) {
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String uid = values.getString("uid");
		accessToken = new a(token, expires_in);
		// The token and uid are passed on for storage only when accessToken.a() returns true, but
		// the login request is sent either way.
		if (accessToken.a()) {
			com.duoku.platform.util.a.a(getContext(), accessToken);
			com.duoku.platform.util.a.a(getContext(), uid);
		}
		requestLogin(uid, token, 3);
	}

	private void onAccessDenied() {
		clearLoginState();
	}

	private void handleError(f e) {
		clearLoginState();
	}

	private void clearLoginState() {
		// Both refusal and error paths store false under "dk_remember_login_state".
		o.a(getContext()).a("dk_remember_login_state", false);
	}

	@Override
	public void onBackPressed() {
		// Back steps through page history first; only with no history left does it count as a
		// refusal and close the dialog.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			onAccessDenied();
			dismiss();
		}
	}

	private void showWelcome() {
		com.duoku.platform.service.a.a().a(activity);
		// The welcome text is the value from c.a().b() followed by " , " and the localized welcome
		// string.
		com.duoku.platform.view.o.a(getContext(), com.duoku.platform.l.c.a().b() + " , ", getContext().getString(m.b(getContext(), "dk_user_welcome_back_info")));
	}
}
