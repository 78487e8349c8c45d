package de.ralsalia.android.common.ui.web;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.ralsalia.android.common.Intents;

/**
 * Extends WebViewClient by a few very commonly used actions
 */
public class ConfigurableWebViewClient extends WebViewClient {
	
	private final Context context;
	
	private boolean openUrlsInSystemBrowser;
	
	public ConfigurableWebViewClient(Context context) {
		this.context = context;
	}
	
	public void setOpenUrlsInSystemBrowser(boolean openExternalUrlsInSystemBrowser) {
		this.openUrlsInSystemBrowser = openExternalUrlsInSystemBrowser;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// mailto: links are always handed to a mail app
		if (url == null) return false;
		// The lowercased copy is used only for the scheme checks.
		String lowerUrl = url.toLowerCase();		
		// A bare "mailto:" with nothing after it is not handled here. It fails the "http" check as
		// well and so returns false.
		if (lowerUrl.startsWith("mailto:") && lowerUrl.length() > 7) {			
			Intents.mailTo(context, url.substring(7)).showChooser();
			return true;			
		}
		
		// Any URL whose lowercased form starts with "http" (http and https) goes to the browser,
		// using the original-case url.
		if (openUrlsInSystemBrowser && lowerUrl.startsWith("http")) {
			Intents.openInBrowser(context, url);
			return true;
		}
		
		// Returning false lets the WebView load the URL itself.
		return false;
	}

}
