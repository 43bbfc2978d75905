package com.umeng.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens the system share sheet with a text, and an image file when one is given.
 */
public class UMSocial {

	public static void openShare(Context context, String shareContent) {
		// Text only, so the share goes out as text/plain.
		openShare(context, shareContent, null);
	}

	public static void openShare(Context context, String shareContent, String shareImage) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		if (shareImage != null) {
			intent.setType("image/*");
			// Uri.fromFile gives a file URI of the path exactly as passed.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImage)));
		} else {
			intent.setType("text/plain");
		}
		// A chooser with no title makes the user pick the target app every time.
		context.startActivity(Intent.createChooser(intent, null));
	}
}
