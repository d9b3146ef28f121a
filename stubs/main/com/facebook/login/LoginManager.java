/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here). A login starts the SDK's
 * login screen for a result, as the SDK does; nothing here answers it. The result that comes back
 * goes to the registered callback: RESULT_OK to onSuccess, RESULT_CANCELED to onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

	public static final String ACTION_LOGIN = "com.facebook.LOGIN";
	public static final int REQUEST_CODE = 0xFB0;

	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		Intent login = new Intent(ACTION_LOGIN);
		login.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(login, REQUEST_CODE);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManager.Registro) callbackManager).registra(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				// This stub ignores data and builds an empty LoginResult, whereas the SDK reads
				// the login outcome, with its access token, from the returned intent.
				if (resultCode == Activity.RESULT_OK)
					callback.onSuccess(new LoginResult());
				else if (resultCode == Activity.RESULT_CANCELED)
					callback.onCancel();
				else
					callback.onError(new FacebookException("login result " + resultCode));
				return true;
			}
		});
	}
}
