/*
 * Exposes Kwai login through the plugin user interfaces by forwarding each call to KwaiSDK's
 * static methods. Login outcomes are reported to AllInServer by KwaiSDK, and the boolean returns
 * only say whether a call was handed on.
 */
package com.kwai.sdk;

import com.kwai.opensdk.allin.client.enums.UserLoginType;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.plugins.IUserImpl;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IUser;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IUserV2;

public class KwaiUser extends IUserImpl implements IUser, IUserV2 {
	private static final String TAG = "KwaiUser";

	// 声明支持的方法，写入父类的 methods
	static {
		// Names the operations this plugin supports; the array is stored in the inherited methods
		// field when the class loads.
		methods = new String[]{"login", "logoff", "login-v2","REFRESH_TOKEN"
				,"AUTO_LOGIN"};
	}

	@Override
	public void login() {

		Flog.d(TAG, "login begin");
		KwaiSDK.login();
	}

	@Override
	public void logoff() {
		Flog.d(TAG, "login off begin");
		KwaiSDK.logoff();
	}

	@Override
	public boolean login(AllInUserListener listener, UserLoginType type,
			boolean needCheckPermission) {
		Flog.d("login ", "type:" + type + " needCheckPermission:"
				+ needCheckPermission);
		// Only CHANNEL and PHONE start a login and return true, matching isSupportLoginWithoutUi;
		// any other type returns false and does nothing.
		if (type == UserLoginType.CHANNEL || type == UserLoginType.PHONE) {
			KwaiSDK.loginV2(type);
			return true;
		}
		return false;
	}

	@Override
	public boolean isSupportLoginWithoutUi(UserLoginType type) {
		return type == UserLoginType.CHANNEL || type == UserLoginType.PHONE;
	}

	@Override
	public void realNameRegister() {
		Flog.v(TAG, "  realNameRegister not support");
	}

	/**
	 * Returns true even when KwaiSDK.autoLogin reports a failure, because that failure goes to
	 * AllInServer instead.
	 */
	@Override
	public boolean autoLogin(AllInUserListener allInUserListener) {
		KwaiSDK.autoLogin();
		return true;
	}

	@Override
	public boolean refreshToken(AllInUserListener callback) {
		KwaiSDK.refreshToken();
		return true;
	}
}
