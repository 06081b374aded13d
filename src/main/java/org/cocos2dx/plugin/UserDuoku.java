/*
 * Adapts a game SDK to the plugin user interface. The constructor stores the Activity and this
 * instance in static fields and initializes the SDK singleton. Each action is posted to the main
 * thread through PluginWrapper. Results go back to the game through UserWrapper.onActionResult
 * with numeric codes: 0 for login success, 1 for login failure, cancel or logout, and 3 or 4 for
 * payment results. Payment reads its order fields from a JSON object, builds order parameters and
 * calls doPay.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkProCallbackListener;
import com.tortatix.common_duoku.Duoku;
import com.tortatix.common_duoku.DuokuOrderParams;
import com.tortatix.sdk.core.task.LoginTask;
import com.tortatix.sdk.core.task.PayTask;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDuoku implements InterfaceUser {

	private static final String LOG_TAG = "UserXimi";
	/**
	 * These statics are overwritten by each construction, so callbacks always report the most
	 * recently created instance. go2star and the account methods need the constructor to have run
	 * first.
	 */
	private static Activity mContext = null;
	private static UserDuoku mUserDuoku = null;
	/**
	 * LogD prints only when this is true, and setDebugMode leaves it unchanged.
	 */
	private static boolean bDebug = false;

	private Duoku mSdk;

	public UserDuoku(Context context) {
		mContext = (Activity) context;
		mUserDuoku = this;

		mSdk = Duoku.getInstance();
		mSdk.init(mContext);

	}

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("initDeveloperInfo invoked " + cpInfo.toString());
		// The logout listener is registered on the main thread; a logout is reported to the game
		// as code 1 with "User canceled".
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				 DkPlatform.getInstance().dkSetOnUserLogoutListener(new DkProCallbackListener.OnUserLogoutLister() {
			
							@Override
							public void onUserLogout() {
								// 用户注销
								UserWrapper.onActionResult(mUserDuoku, 1, "User canceled");
							}
				});

			}
		});

	}

	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Each login call gets a fresh listener, which maps the SDK result codes in
				// onLoginResult.
				mSdk.doLogin(Duoku.getLoginParams(), new MyLoginListener());
			}
		});
	}

	@Override
	public void logout() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Duoku.getInstance().doLogout();
			}
		});
	}

	@Override
	public boolean isLogined() {
		return true;
	}

	@Override
	public String getSessionID() {
		// The session id is the SDK token, as returned by getToken.
		return mSdk.getToken();
	}

	@Override
	public void setDebugMode(boolean debug) {

	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}

	public String loginUin() {
		return mSdk.getUserId();
	}

	public String nickName() {
		return mSdk.getUserId();
	}

	public void NdSwitchAccount() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				DkPlatform.getInstance().dkAccountManager(mContext);
			}
		});
	}

	public void NdEnterAccountManage() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				DkPlatform.getInstance().dkAccountManager(mContext);
			}
		});
	}

	public void payForProduct(JSONObject productInfo) {

		PluginWrapper.runOnMainThread(new Runnable() {


			@Override
			public void run() {
				try {
					String cooOrderSerial = productInfo.getString("cooOrderSerial");
					// needPayCoins and zoneId arrive as strings. A non-numeric value throws
					// NumberFormatException and, like a missing field, pays nothing.
					int needPayCoins = Integer.parseInt(productInfo.getString("needPayCoins"));
					String payDescription = productInfo.getString("payDescription");
					productInfo.getString("appName");
					String productName = productInfo.getString("productName");
					String roleId = productInfo.getString("roleId");
					int serverId = Integer.parseInt(productInfo.getString("zoneId"));
					// The arguments are, in order: amount, order serial, zone id, product name,
					// description, 10, role id.
					DuokuOrderParams orderParams = Duoku.getDongleOrderParams(needPayCoins, cooOrderSerial, serverId, productName, payDescription, 10, roleId);
					Log.d(LOG_TAG, "cooOrderSerial:" + cooOrderSerial + ",needPayCoins:" + needPayCoins + ",serverId:" + serverId);

					mSdk.doPay(orderParams, new PayTask.PayListener() {
						@Override
						public void onPayResult(int resultCode, String resultInfo, String orderId) {
							Log.d(LOG_TAG, "code: " + resultCode + " msg: " + resultInfo + " orderId:" + orderId + ",userid:" + mSdk.getUserId());
							// Result 0 is reported as code 4 and result 20 as code 3, both with
							// "recharge success"; any other result is not reported to the game.
							switch (resultCode) {
							case 0:
								UserWrapper.onActionResult(mUserDuoku, 4, "recharge success");
								break;
							case 20:
								UserWrapper.onActionResult(mUserDuoku, 3, "recharge success");
								break;
							default:
								break;
							}
						}
					});
				} catch (JSONException | NumberFormatException e) {
					// A missing or malformed field stops the payment before doPay and reports
					// nothing to the game.
					e.printStackTrace();
				}
			}

		});
	}

	public void go2star(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// Opens the URL with whichever app handles ACTION_VIEW, started from the stored Activity.
		mContext.startActivity(it);
	}

	private class MyLoginListener implements LoginTask.LoginListener {
		@Override
		public void onLoginResult(int resultCode, String resultInfo) {
			Log.d(LOG_TAG, "code: " + resultCode);
			Log.d(LOG_TAG, "msg: " + resultInfo);
			Log.d(LOG_TAG, "userId: " + mSdk.getUserId());
			// Codes 1 and 2 both report 1 to the game and differ only in their message; any other
			// code reports nothing.
			switch (resultCode) {
			case 0:
				UserWrapper.onActionResult(mUserDuoku, 0, "User login succeed");
				break;
			case 1:
				UserWrapper.onActionResult(mUserDuoku, 1, "User login failed");
				break;
			case 2:
				UserWrapper.onActionResult(mUserDuoku, 1, "User canceled");
				break;
			default:
				break;
			}
		}
	}

}
