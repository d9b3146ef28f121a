/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): as ShareDialog, for a message.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {

	/**
	 * Starts a plain ACTION_SEND intent here, not the SDK's own message dialog.
	 */
	public static void show(Activity activity, ShareLinkContent content) {
		ShareDialog.condividi(activity, content);
	}
}
