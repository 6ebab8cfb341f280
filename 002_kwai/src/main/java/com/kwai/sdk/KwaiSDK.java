/*
 * Adapts the Kwai open SDK to the ISdk plugin interface. onInit configures KwaiAPIFactory with a
 * config listener, a logger and HTTP and JS-bridge proxies, creates the shared API object and
 * registers one login listener. The static entry points start work on that shared API, and the
 * listener forwards success as JSON and failures as translated codes to AllInServer. The API
 * object and listener are static, and login, loginV2, logoff and requestLive use sApi without a
 * null check, so onInit or getVersion must have run first.
 */
package com.kwai.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import com.kwai.opensdk.IKwaiAPI;
import com.kwai.opensdk.ILiveListener;
import com.kwai.opensdk.ILoginListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.KwaiLoginListenerType;
import com.kwai.opensdk.allin.client.enums.KwaiGameAccountType;
import com.kwai.opensdk.allin.client.enums.UserLoginType;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.log.SDKReport;
import com.kwai.opensdk.allin.internal.manager.ActivityLifeCycleManager;
import com.kwai.opensdk.allin.internal.manager.ConfigManager;
import com.kwai.opensdk.allin.internal.manager.HttpProxyImpl;
import com.kwai.opensdk.allin.internal.manager.TitleBarListener;
import com.kwai.opensdk.allin.internal.manager.WebViewJsBridgeProxyManager;
import com.kwai.opensdk.allin.internal.plugins.interfaces.ISdk;
import com.kwai.opensdk.allin.internal.server.AllInServer;
import com.kwai.opensdk.allin.internal.utils.Constant;
import com.kwai.opensdk.allin.internal.utils.DataUtil;
import com.kwai.opensdk.allin.internal.utils.NoneUtil;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.common.globalconfig.GlobalConfigListener;
import com.kwai.opensdk.common.globalconfig.HttpProxy;
import com.kwai.opensdk.common.globalconfig.JSBridgeProxy;
import com.kwai.opensdk.common.globalconfig.WebViewTitleBarListener;
import com.kwai.opensdk.common.util.ILog;
import com.kwai.opensdk.login.KwaiLoginType;

import java.util.Collection;
import java.util.Map;

import org.json.JSONObject;

public class KwaiSDK implements ISdk {
	private static final String TAG = "KwaiSDK";
	private static final String CHANNEL = "ks";
	/**
	 * Shared by every callback of mJSBridgeProxy, which forward web view events to it with the
	 * same arguments, except that the title bar listener is swapped for the wrapper.
	 */
	private WebViewJsBridgeProxyManager manager = new WebViewJsBridgeProxyManager();

	@Override
	public void onSetAppId() {
		// Sets the app id on the factory; initKwaiSDK later passes the same DataUtil.getAppId()
		// value again to init.
		KwaiAPIFactory.setAppId(DataUtil.getAppId());
	}

	/**
	 * Does nothing; all Kwai setup runs from onInit through initKwaiSDK.
	 */
	@Override
	public void initSDK(Application application) {

	}

	/**
	 * Static so the static entry points can reach it. It is assigned at most once, by initKwaiSDK
	 * or getVersion, whichever runs first, and is never cleared.
	 */
	private static IKwaiAPI sApi;

	private void initKwaiSDK() {
		Flog.d(TAG, "initSDK");
		// Most answers of this config listener read ConfigManager, DataUtil or Constant each time
		// they are called, so later changes there are seen. needFollowing is fixed at false.
		KwaiAPIFactory.init(GlobalData.getContext(), DataUtil.getAppId(),
				false, mLog, new GlobalConfigListener() {
					@Override
					public boolean isUE4Engine() {
						return ConfigManager.isUE4Engine();
					}

					@Override
					public boolean isCertForce() {
						return ConfigManager.isCertForce();
					}

					@Override
					public boolean isCertRequired() {
						return ConfigManager.isCertRequired();
					}

					@Override
					public boolean needFollowing() {
						return false;
					}

					@Override
					public Collection<String> getTempScope() {
						return ConfigManager.getTempScope();
					}

					@Override
					public boolean needAntiAddiction() {
						return ConfigManager.needAntiAddiction();
					}

					@Override
					public String getAllInSDKVersion() {
						return DataUtil.getSDKVersion();
					}

					@Override
					public void onGetAdultResult(int result) {

					}

					@Override
					public boolean isTestEnv() {
						return Constant.isUserTest;
					}

					@Override
					public String getDeviceId() {
						return DataUtil.getDeviceId();
					}

					@Override
					public void onStatistics(String event,
							Map<String, String> map) {
						SDKReport.report(event, map);
					}

					// These return instance fields, which are already set when initKwaiSDK runs
					// because field initializers run during construction.
					@Override
					public JSBridgeProxy getJsBridgeProxy() {
						return mJSBridgeProxy;
					}
					@Override
					public HttpProxy getHttpProxy() {
						return mHttpProxy;
					}
				});
		// Keeps an API already created by getVersion or an earlier init instead of replacing it.
		if (sApi == null) {
			sApi = KwaiAPIFactory.createKwaiAPI();
		}
		Flog.d(TAG, "kwai-version :" + sApi.getSdkVersion());
		// Rebuilt on each initKwaiSDK call; the new instance is registered at the end of the
		// method.
		sLoginListener = new ILoginListener() {

			@Override
			public void onSuccess(final GameToken data,
					KwaiLoginListenerType kwaiLoginListenerType) {
				Flog.d(TAG, " loginResult " + data.getGameId() + " tourist "
						+ data.isTourist() + " isRefresh:"
						+ data.isLoginByRefreshToken()
						+ " loginType " + data.getLoginType());
				// Builds the payload that AllInServer.checkUserInfo receives as a string; result
				// is fixed at 1 on this success path.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("loginByRefreshToken",
							data.isLoginByRefreshToken());
					jsonObject.put("game_id", data.getGameId());
					jsonObject.put("game_token", data.getGameToken());
					jsonObject.put("token_sign", data.getTokenSign());
					jsonObject.put("result", 1);
					// Maps the token's login type to an account type ordinal: H5 gives Mobile, and
					// any other value gives App.
					jsonObject.put(
							"loginType",data.getLoginType() == KwaiLoginType.H5.ordinal()
									? KwaiGameAccountType.Mobile.ordinal()
									: KwaiGameAccountType.App.ordinal());
					jsonObject.put("open_id", data.getOpenId());
					// The two flags tell AllInServer whether this success came from a token
					// refresh or an auto login; a plain login passes false, false.
					AllInServer.getInstance()
							.checkUserInfo(CHANNEL,
									KwaiLoginListenerType.REFRESH
											.equals(kwaiLoginListenerType),
									KwaiLoginListenerType.AUTO_LOGIN
											.equals(kwaiLoginListenerType),
									jsonObject.toString());
				} catch (Exception e) {
					// A failure while building the JSON or calling the server is only logged, so
					// no failure reaches AllInServer for this login.
					Flog.e(TAG, "login onSuccess " + e.getMessage());
				}
			}

			@Override
			public void onFail(int errorCode, String errorMsg,
					KwaiLoginListenerType kwaiLoginListenerType) {
				// The code is translated once for the log and again for the report, and both calls
				// give the same value. For example, 1008 becomes -1005.
				Flog.v(TAG, " login onFail " + errorCode + " "
						+ ErrorCodeUtils.toAllInErrorCode(errorCode) + " " + errorMsg);
				AllInServer.getInstance().onLoginFail(
						KwaiLoginListenerType.REFRESH
								.equals(kwaiLoginListenerType),
						KwaiLoginListenerType.AUTO_LOGIN
								.equals(kwaiLoginListenerType),
						ErrorCodeUtils.toAllInErrorCode(errorCode), errorMsg);
			}
		};
		sApi.registerLoginListener(sLoginListener);
	}

	@Override
	public void onInit() {
		initKwaiSDK();
	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}

	private static ILoginListener sLoginListener;

	/**
	 * Prefers the last tracked activity and falls back to the main activity. Only when both are
	 * invalid is -1002 reported, with both flags false.
	 */
	public static void login() {
		Activity lastActivity = ActivityLifeCycleManager.getInstance()
				.getLastActivity();
		if (!NoneUtil.isValidActivity(lastActivity)) {
			lastActivity = GlobalData.getMainActivity();
		}
		if (!NoneUtil.isValidActivity(lastActivity)) {
			Flog.v(TAG, " login cancel , lastActivity is null" + lastActivity);
			AllInServer.getInstance().onLoginFail(false, false, -1002,
					"activity is null");
			return;
		}
		Flog.v(TAG, " show loginActivity");
		sApi.login(lastActivity);
	}

	public static void logoff() {
		// The logoff call and the logout notice run off the calling thread, in that order. The log
		// line below can therefore print before logoff has happened.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				Flog.d(TAG, "login off 调用");
				sApi.logoff();
				AllInServer.getInstance().onLoginOut();
			}
		});
		Flog.v(TAG, " logoff end");
	}

	public static void requestLive(Activity activity, String gameId,
			String gameToken, ILiveListener liveListener) {
		// A null listener skips registration, but the live request is still sent.
		if (liveListener != null) {
			sApi.registerLiveListener(liveListener);
		}
		sApi.requestLive(activity, gameId, gameToken);
	}

	/**
	 * PHONE maps to H5 and CHANNEL maps to APP. Any other type leaves kwaiLoginType null and skips
	 * the app check below.
	 */
	public static void loginV2(UserLoginType userLoginType) {
		KwaiLoginType kwaiLoginType = null;
		if (userLoginType == UserLoginType.PHONE) {
			kwaiLoginType = KwaiLoginType.H5;
		} else if (userLoginType == UserLoginType.CHANNEL) {
			kwaiLoginType = KwaiLoginType.APP;
		}
		// If the Kwai app is missing or lacks API support, CHANNEL falls back to H5. If
		// ConfigManager disables mobile login, -1007 is reported instead and no login starts.
		if (kwaiLoginType == KwaiLoginType.APP) {
			if (!sApi.isKwaiAppInstalled() || !sApi.isKwaiAppSupportAPI()) {
				if (ConfigManager.isDisableMoblieLogin()) {
					AllInServer.getInstance().onLoginFail(false, false, -1007,
							"kwai app not install");
					return;
				}
				kwaiLoginType = KwaiLoginType.H5;
			}
		}
		Activity lastActivity = ActivityLifeCycleManager.getInstance()
				.getLastActivity();
		// Unlike login, this has no fallback to the main activity; a null or finishing activity
		// fails with -1002.
		if (lastActivity == null || lastActivity.isFinishing()) {
			AllInServer.getInstance().onLoginFail(false, false, -1002,
					"activity is null");
			return;
		}
		sApi.login(lastActivity, kwaiLoginType);
	}

	/**
	 * Creates the API lazily so the version can be read before onInit.
	 */
	@Override
	public String getVersion() {
		if (sApi == null) {
			sApi = KwaiAPIFactory.createKwaiAPI();
		}
		return sApi.getSdkVersion();
	}

	/**
	 * Failures here set the refresh flag (true, false), matching how the listener marks REFRESH
	 * results. -1001 is sent when sApi is null, and -1002 when there is no valid activity.
	 */
	public static void refreshToken() {
		Flog.d(TAG, "call refresh token");
		if (sApi != null) {
			Activity lastActivity = ActivityLifeCycleManager.getInstance()
					.getLastActivity();
			if (NoneUtil.isValidActivity(lastActivity)) {
				sApi.refreshToken(lastActivity);
			} else {
				AllInServer.getInstance().onLoginFail(true, false, -1002,
						"activity is null");
			}
		} else {
			AllInServer.getInstance().onLoginFail(true, false, -1001,
					" kwai api init fail");
		}
	}

	/**
	 * Failures are reported with the AUTO_LOGIN flag (false, true), as the listener reports them.
	 */
	public static void autoLogin() {
		Flog.d(TAG, "autoLogin");
		if (sApi != null) {
			Activity lastActivity = ActivityLifeCycleManager.getInstance()
					.getLastActivity();
			if (NoneUtil.isValidActivity(lastActivity)) {
				sApi.autoLogin(lastActivity);
			} else {
				AllInServer.getInstance().onLoginFail(false, true, -1002,
						"activity is null");
			}
		} else {
			AllInServer.getInstance().onLoginFail(false, true, -1001,
					" kwai api init fail");
		}
	}

	/**
	 * Wraps manager for the web views and substitutes its own TitleBarListener. Title bar calls
	 * then reach whichever WebViewTitleBarListener was passed most recently to jsParser or
	 * onPageLoaded.
	 */
	private JSBridgeProxy mJSBridgeProxy = new JSBridgeProxy() {
		private TitleBarListener mTitleBarListener = new TitleBarListener() {
			@Override
			public void setRightBtnText(String text, View.OnClickListener clickListener) {
				// Null until jsParser or onPageLoaded supplies a listener; calls made before that
				// are dropped.
				if(null != mOpensdkListener) {
					mOpensdkListener.setRightBtnText(text,clickListener);
				}

			}

			@Override
			public void setRightRedDotVisible(boolean show) {
				if(null != mOpensdkListener) {
					mOpensdkListener.setRightRedDotVisible(show);
				}
			}
		};

		private WebViewTitleBarListener mOpensdkListener;

		@Override
		public boolean jsParser(final WebView webView, final WebViewTitleBarListener listener, final Activity activity, String func, String json) {
			// Stored before delegating so that title bar updates triggered while parsing already
			// reach this listener.
			mOpensdkListener = listener;
			return	manager.jsParser(webView,mTitleBarListener,activity,func,json);
		}

		@Override
		public void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data) {
			manager.onActivityResult(webView, activity, requestCode, resultCode, data);
		}

		@Override
		public void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions, int[] grantResults) {
			manager.onRequestPermissionsResult(webView,activity,requestCode,permissions,grantResults);
		}

		@Override
		public void onDestory(String url) {
			manager.onDestory(url);
		}

		public void syncCookie(String url){
			manager.syncCookie(url, true);
		}

		@Override
		public void onBackPressed(WebView webView, Activity activity) {
			manager.onBackPress(webView,activity);
		}

		@Override
		public void onPageLoaded(WebView webView,final WebViewTitleBarListener listener) {
			mOpensdkListener = listener;
			manager.onPageLoaded(webView, mTitleBarListener);
		}
	};


	/**
	 * Each of the four methods forwards the request to the matching HttpProxyImpl method with the
	 * same arguments and returns its response string.
	 */
	private  HttpProxy mHttpProxy = new HttpProxy() {

		@Override
		public String get(String url, Map<String, String> params, Map<String, String> headers) {
			return HttpProxyImpl.get(url, params, headers);
		}

		@Override
		public String postData(String url, Map<String, String> params, String headers, Map<String, String> data) {
			return HttpProxyImpl.postData(url, params, headers, data);
		}

		@Override
		public String postFrom(String url, Map<String, String> params, Map<String, String> data) {
			return HttpProxyImpl.postFrom(url, params, data);
		}

		@Override
		public String postFormJSON(String url, Map<String, String> params, Map<String, String> data) {
			return HttpProxyImpl.postFormJSON(url, params, data);
		}
	};


	/**
	 * Routes each log level from the Kwai SDK to the matching Flog method with the caller's tag.
	 */
	private ILog mLog = new ILog() {

		@Override
		public void v(String tag, String msg) {
			Flog.v(tag, msg);
		}

		@Override
		public void d(String tag, String msg) {
			Flog.d(tag, msg);
		}

		@Override
		public void i(String tag, String msg) {
			Flog.i(tag, msg);
		}

		@Override
		public void w(String tag, String msg) {
			Flog.w(tag, msg);

		}

		@Override
		public void e(String tag, String msg) {
			Flog.e(tag, msg);
		}
	};
}
