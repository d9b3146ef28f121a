/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the dialog hands the link
 * on in an ACTION_SEND intent that the activity starts.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<?> contentType) {
		return ShareLinkContent.class.equals(contentType);
	}

	public void show(ShareLinkContent content) {
		condividi(activity, content);
	}

	/**
	 * Sends the title and URL as plain text through ACTION_SEND, where the SDK shows its own share
	 * dialog.
	 */
	static void condividi(Activity activity, ShareLinkContent content) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
		send.putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString());
		activity.startActivity(send);
	}
}
