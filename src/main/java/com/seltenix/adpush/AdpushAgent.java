/*
 * Drives two WebView dialogs in a cocos2d-x activity, a promotion dialog and an exit-confirmation
 * dialog, both showing a cached HTML page looked up by the page id that AdpushLoader reports. init
 * must run first, because it creates the static dialogs that the display methods use. When a page
 * is available, neither display method shows its dialog directly. It loads the page into the
 * dialog's WebView, and that WebView's client shows the dialog from onPageFinished. Navigations
 * made from the page after it loads are sent to the device browser.
 */
package com.seltenix.adpush;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seltenix.lib.R;
import com.seltenix.toolkit.HtmlStorageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AdpushAgent
{
	/**
	 * Created on first use by getInstance; the dialogs are static, so repeated init calls reuse
	 * them.
	 */
	private static AdpushAgent instance = null;
	
	private static ExitappDialog exitappDialog = null;
	public static AdpushDialog adpushDialog = null;
	
	public static AdpushAgent getInstance()
	{
		if (instance == null)
			instance = new AdpushAgent();
		return instance;
	}
	
	public void init()
	{
		if (adpushDialog == null)
		{
			// adpush dialog
			final Activity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
			AdpushDialog.Builder builder = new AdpushDialog.Builder(activity);
			builder.setNegativeButton(R.string.adpush_dialog_button1, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.adpush_dialog_button2, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					((AdpushDialog)dialog).openLink(activity);
				}
			});
			adpushDialog = builder.create();
			adpushDialog.getWebView().setWebViewClient(new WebViewClient()
			{
				// Per-client flag, set on the first finished page and never reset.
				private boolean isLoaded = false;
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Navigations before the page has finished loading are swallowed; later ones,
					// i.e. user clicks, open in the external browser.
					if (true == isLoaded)
						com.seltenix.lib.WebView.openNativeBrowser(activity, url);
					return true;
				}
				@Override
				public void onPageFinished(WebView view, String url)
				{
					isLoaded = true;
					adpushDialog.show();
				}
			});
		}

		if (exitappDialog == null)
		{
			// exitapp dialog
			final Activity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
			ExitappDialog.Builder builder = new ExitappDialog.Builder(Cocos2dxActivity.getContext());
			builder.setTitle(R.string.exitapp_dialog_title);
			builder.setPositiveButton(R.string.exitapp_dialog_button1, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					activity.finish();
				}
			});
			builder.setNegativeButton(R.string.exitapp_dialog_button2, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
				}
			});
			exitappDialog = builder.create();
			exitappDialog.getWebView().setWebViewClient(new WebViewClient()
			{
				private boolean isLoaded = false;
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					if (true == isLoaded)
						com.seltenix.lib.WebView.openNativeBrowser(Cocos2dxActivity.getContext(), url);
					return true;
				}
				@Override
				public void onPageFinished(WebView view, String url)
				{
					isLoaded = true;
					exitappDialog.show();
				}
			});
		}
		AdpushLoader.getInstance().load();
	}
	
	/**
	 * Returns false when the dialog is already up, when there is no page id or cached page, when
	 * the file can't be read, or when it has no href link. A true result only means a load has
	 * started, because showing waits for onPageFinished.
	 */
	public boolean displayAdpush()
	{
		if (true == adpushDialog.isShowing())
			return false;

		// check page is in cache
		AdpushLoader.getInstance().load();
		String pageid = AdpushLoader.getInstance().getAdpushPageid();
		if (pageid != null)
		{
			final String url = HtmlStorageHelper.getInstance().getHtmlByPageid(pageid);
			if (url != null)
			{
				String filepath;
				if (url.startsWith("file://"))
					filepath = url.substring("file://".length());
				else
					filepath = url;

				
				// check link is available
				String htmlCode = null;
				try
				{
					File file = new File(filepath);
					if (file != null)
					{
						try (FileInputStream fis = new FileInputStream(file)) {
							byte[] buffer = new byte[fis.available()];
							fis.read(buffer);
							htmlCode = EncodingUtils.getString(buffer, "UTF-8");
						}
					}
					Pattern pattern = Pattern.compile("(?<=href=\")[^\"]+(?=\")");
					Matcher matcher = pattern.matcher(htmlCode);
					if (true == matcher.find())
						adpushDialog.setLink(matcher.group(0));
					else
						return false;
				}
				catch (FileNotFoundException e) { return false; }
				catch (IOException e) { return false; }


				((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						adpushDialog.getWebView().loadUrl(url);
					}
				});
				return true;
			}
		}
		return false;
	}
	
	public void displayExitapp()
	{
		if (true == exitappDialog.isShowing())
			return ;

		// check page is in cache
		AdpushLoader.getInstance().load();
		String pageid = AdpushLoader.getInstance().getAdpushPageid();
		if (pageid != null)
		{
			final String url = HtmlStorageHelper.getInstance().getHtmlByPageid(pageid);
			if (url != null)
			{
				exitappDialog.getWebView().setVisibility(View.VISIBLE);
				// When the WebView already holds this URL, onPageFinished won't fire again, so the
				// dialog is shown directly; a different URL is loaded, and the dialog is shown
				// when the load finishes.
				if (!url.equals(exitappDialog.getWebView().getUrl()))
					exitappDialog.getWebView().loadUrl(url);
				else
					exitappDialog.show();
				return ;
			}
		}
		// With no cached page the WebView is hidden, so the exit prompt still appears, without
		// page content.
		exitappDialog.getWebView().setVisibility(View.GONE);
		exitappDialog.show();
	}
}
