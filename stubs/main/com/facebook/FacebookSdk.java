/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members Web
 * calls, which set nothing up; it makes no network call and holds no key.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	/**
	 * Does nothing in this stub, whereas the Facebook SDK initialises itself here for the given
	 * context.
	 */
	public static void sdkInitialize(Context context) {
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
	}

	public static void setApplicationId(String applicationId) {
	}
}
