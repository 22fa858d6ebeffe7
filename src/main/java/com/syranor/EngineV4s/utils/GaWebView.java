/*
 * Manages one app-wide popup WebView that posts form data to a URL and is placed over the
 * activity, using static fields shared by the calling thread and the UI thread.
 * openWebViewPopupWithPostParam stores the request, closes any existing popup and builds the view
 * on the UI thread. When the page finishes loading, the view is either attached at once or, if
 * wait_for_show was set, left for ShowWebView to attach. The close button, the page's "webview"
 * JavaScript bridge and an "anbcmd:close" link all close the popup, and other "anbcmd" links go to
 * the native callback.
 */
package com.syranor.EngineV4s.utils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;
import com.syranor.EngineV4s.R;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@SuppressLint("SetJavaScriptEnabled")
public class GaWebView {
	static String TAG = "GaWebView";
	
	public static WebView webView = null;
	public static String webView_url;
	public static String webView_param;
	public static int webView_w;
	public static int webView_h;
	public static long webView_close_ID = 0;
	public static long webView_open_ID = 0;
			
	public static boolean webView_wait_for_show = false;
	
	public static boolean webView_ready_to_show = false;
	public static boolean	webView_show = false;
	public static boolean	webView_wait_create = false;
	
	
	/**
	 * A popup counts as active from the moment its creation is queued until the view is cleared,
	 * so callers see it before the UI thread has built it.
	 */
	public static boolean IsActiveWebViewPopup()
	{
		if(webView != null || webView_wait_create)
			return true;
		return false;
	}
	
	public static boolean IsShowWebViewPopup()
	{
		return webView_show;
	}	
	
	/**
	 * Returns true only when it queues an attach: the popup must be active, not yet shown, and its
	 * page must have finished loading. The runnable checks the state again because it may change
	 * before the runnable runs.
	 */
	public static boolean ShowWebView()
	{
		if(!IsActiveWebViewPopup())
			return false;
	
		if(IsShowWebViewPopup())
			return false;
		
		if(!webView_ready_to_show)
			return false;
		
		GaApp._myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!webView_show && webView != null && webView_wait_for_show)
				{
					GaApp._myActivity.addContentView(GaWebView.webView, GaWebView.webView.getLayoutParams());
					webView_show = true;
					webView_wait_for_show = false;
				}			
			}
		});
		
		return true;
	}
	
	public static void closeWebViewPopup() 
	{
		if(GaApp.debug) Log.i(TAG, "closeWebViewPopup()");
		
		// The counter rises even when there is no view, and the next open takes its ID from above
		// it.
		webView_close_ID++;
		
		if(webView == null)
			return;
		
		// The view is detached and destroyed on the UI thread, which is where it was built.
		GaApp._myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An earlier close may already have run.
				if(webView == null)
					return;
				webView.setVisibility(View.GONE);
				// A popup still waiting to be shown has no parent, so removeView is only called
				// when the view is attached.
				if(webView.getParent() != null)
					((ViewGroup) webView.getParent()).removeView(webView);
				webView.destroy();
				webView = null;
				webView_show = false;
			}
		});
		
	}	
	
	public static void openWebPage(String url)
	{
		if(GaApp.debug) Log.i(TAG, "===========openWebPage()========== ::" + url);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
        Log.i(TAG, "intent i:" + i);
        GaApp._myActivity.startActivity(i);
	}
	
	/**
	 * w and h become the view's layout width and height. With wait_for_show true, the view is not
	 * attached when the page loads but waits for ShowWebView.
	 */
	public static void openWebViewPopupWithPostParam(String url, String param, int w, int h, boolean wait_for_show)
	{
		if(GaApp.debug) Log.i(TAG, "===========openWebViewPopupWithPostParam()========== ::" + url+ "["+param+"] ["+w+","+h+"]");
					
		webView_url = url;
		webView_param = param;
		webView_w = w;
		webView_h = h;
		webView_wait_for_show = wait_for_show;
		
		// A popup that is shown, or still waits to be shown, is closed first.
		if(webView_show || webView != null)
		{
			if(GaApp.debug) Log.i(TAG, "openWebViewPopupWithPostParam closeWebViewPopup");
			closeWebViewPopup();
		}
		
		// Keeps each open ID above every close so far. For example, open ID 2 and close ID 5 give
		// an open ID of 6.
		if(webView_open_ID < webView_close_ID)
			webView_open_ID = webView_close_ID;
		
		webView_open_ID++;
		// These are set before the runnable is queued, so IsActiveWebViewPopup reports true in the
		// gap and ShowWebView refuses until the new page has finished.
		webView_wait_create = true;
		webView_ready_to_show = false;
		
		if(GaApp.debug) Log.i(TAG, "webView_open_ID ::" + webView_open_ID + "["+webView_close_ID+"]");		
			
				
		GaApp._myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView = new WebView(GaApp._myActivity.getApplicationContext());
				webView_wait_create = false;
				webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setSupportZoom(false);
				webView.getSettings().setBuiltInZoomControls(false);
				
				webView.getSettings().setJavaScriptEnabled(true);
				// Exposed to page JavaScript as "webview". It lets the page open a URL in an
				// outside app, close the popup, or remove all cookies.
				webView.addJavascriptInterface(new Object() {
					public void openURL(String url)
					{
						if(GaApp.debug) Log.i(TAG, "WebViewBridge openURL");
						openWebPage(url);
					}
					public void close()
					{
						if(GaApp.debug) Log.i(TAG, "WebViewBridge close");
						
						closeWebViewPopup();
					}
					public void cookieDEL()
					{
						if(GaApp.debug) Log.i(TAG, "WebViewBridge cookieDEL");
						
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.removeAllCookie();
					}
				}, 
			    "webview");
				
				webView.requestFocus();
				
				webView.setLayoutParams(new LinearLayout.LayoutParams(webView_w, webView_h, Gravity.CENTER));
				
				webView.setEnabled(false);
				
				webView.setOnTouchListener(null);
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(false);
				
				// The button sits in a full-size layout with top-right gravity, added as a child
				// of the WebView, so it appears in the popup's top-right corner.
				ImageButton btn = new ImageButton(GaApp._myActivity);
				btn.setId(1);
				btn.setImageResource(R.drawable.close);
				btn.setBackgroundDrawable(null);
				btn.setAdjustViewBounds(true);
				
				LinearLayout subLay = new LinearLayout(GaApp._myActivity.getApplicationContext());
				subLay.setGravity(Gravity.TOP | Gravity.RIGHT);
				subLay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				subLay.addView(btn);
				webView.addView(subLay);
				
				
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(GaApp.debug) Log.i(TAG, "clsoe btn click listner");
						closeWebViewPopup();
					}
				});
				
				webView.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						
						if(GaApp.debug) Log.i(TAG, "onPageFinished webView_show:" + webView_show);
						
						// Only a finish while the popup is not yet shown counts. Once shown, later
						// loads do not attach the view again.
						if(!webView_show && webView != null)
						{
							webView_ready_to_show = true;
							
							if(!webView_wait_for_show) {
								GaApp._myActivity.addContentView(webView, webView.getLayoutParams());
								webView_show = true;
							}
						}
					}
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						
						if(GaApp.debug) Log.i(TAG, "onReceivedError webView_show:" + webView_show + ", errorCode:"+errorCode + ", description" + description);
						// A failed load before the popup is shown drops the reference, so the page
						// is never attached and the popup stops counting as active.
						if(!webView_show && webView != null)
						{
							webView =null;
						}
					}
					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						// Cancelling the handler stops the load rather than going on past the
						// certificate error.
						handler.cancel();
						if(GaApp.debug) Log.i(TAG, "onReceivedSslError webView_show:" + webView_show + ", error:"+error);
						if(!webView_show && webView != null)
						{
							webView =null;
						}
					}
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						
						
						boolean retVal = true;
						// The URL is decoded before the prefix test, so "anbcmd%3Aclose" decodes
						// to "anbcmd:close" and matches.
						String cmdStr = URLDecoder.decode(url);
						if(GaApp.debug) Log.i(TAG, "shouldOverrideUrlLoading webView_show:" + webView_show + ", cmdStr:"+cmdStr);
						
						// "anbcmd" URLs are commands for the app and are not loaded
						if(cmdStr.startsWith("anbcmd"))
						{
							if(cmdStr.startsWith("anbcmd:close"))
							{
								if(GaApp.debug) Log.i(TAG, "shouldOverrideUrlLoading closeWebViewPopup");
								closeWebViewPopup();
							}
							else
							{								
								try {
									if(GaApp.debug) Log.i(TAG, "nativeWebviewCommandCB");
									// The whole decoded string, prefix included, is handed over as
									// UTF-8 bytes.
									GaJNI.nativeWebviewCommandCB(cmdStr.getBytes("UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
						else
						{
							  
							// Any URL that is not a command keeps the default WebViewClient
							// handling.
							retVal = super.shouldOverrideUrlLoading(view, url);
						}
						
						return retVal;
					}
				});
				// A '+' in the stored parameter is replaced with '!'. For example, "a+b" becomes
				// "data=a!b&encoding_type=0", which is posted as the body to webView_url.
				String param = "data="+webView_param.replace('+', '!')+"&encoding_type=0";
				webView.postUrl(webView_url, EncodingUtils.getBytes(param, "BASE64"));
			}
		});
	
	}	
}
