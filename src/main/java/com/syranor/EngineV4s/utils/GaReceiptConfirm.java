/*
 * Sends purchase data and its signature to a server address as a form POST on a background thread,
 * then reports the outcome to the app. doInBackground builds an HTTP client, posts the fields and
 * returns the response body only for status 200. For other statuses it shows a toast and marks the
 * payment failed on the UI thread, and returns null. onPostExecute treats a null or empty body as
 * failure; otherwise it parses the body as JSON and marks success only when "err" is "0000".
 */
package com.syranor.EngineV4s.utils;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.syranor.EngineV4s.GaApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes exactly three arguments: the address, the data and the signed data; fewer than three throw
 * ArrayIndexOutOfBoundsException in doInBackground.
 */
public class GaReceiptConfirm extends AsyncTask<String, Void, String> {
	private static final String TAG = "GaReceiptConfirm";
	/**
	 * Written on the background thread before the Runnable is posted, and read by that Runnable on
	 * the UI thread.
	 */
	String msg;
	GaApp app;
	
	public GaReceiptConfirm(GaApp _app) {
		app = _app;
	}

	@Override
	protected String doInBackground(String... params) {
		if (GaApp.debug)
			Log.i("JDOE", "doInBackground to request to verify receipt.");
		if (GaApp.debug)
			Log.i("JDOE", "doInBackground params[0]:" + params[0]);
		if (GaApp.debug)
			Log.i("JDOE", "doInBackground params[1]:" + params[1]);
		if (GaApp.debug)
			Log.i("JDOE", "doInBackground params[2]:" + params[2]);
		
		// Lets HTTPS sessions be resumed across connections; needs GaApp._myActivity to be set
		// before execute.
		SSLSessionCache sessionCache = new SSLSessionCache(GaApp._myActivity);
		// HttpParams
	    HttpParams httpParams = new BasicHttpParams();
	    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
	    // Connect and read timeouts are both 10000 ms, and the SSL factory below also gets a 10000
	    // ms handshake timeout.
	    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
	    HttpConnectionParams.setSoTimeout(httpParams, 10000);

	    // The body is sent straight after the headers instead of waiting for a 100 Continue reply.
	    httpParams.setBooleanParameter("http.protocol.expect-continue", false);

	    // Register the HTTP and HTTPS protocols
	    SchemeRegistry supportedSchemes = new SchemeRegistry();

	    supportedSchemes.register(new Scheme("http",
	            PlainSocketFactory.getSocketFactory(), 80));
	    
	    SSLSocketFactory socketFactory =
	        SSLCertificateSocketFactory.getHttpSocketFactory(10000, sessionCache);
	    socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	    supportedSchemes.register(new Scheme("https", socketFactory, 443));
	    
	    ClientConnectionManager cm =
	        new ThreadSafeClientConnManager(httpParams, supportedSchemes);
	    // Create an HttpClient with the ThreadSafeClientConnManager.
	    // This connection manager must be used if more than one thread will
	    // be using the HttpClient.
	    HttpClient httpclient = new DefaultHttpClient(cm, httpParams);

		String addr = params[0];
		HttpPost httppost = new HttpPost(addr);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			// A null field is left out of the form, so params[2] == null sends only "data".
			if( params[1] != null ) nameValuePairs.add(new BasicNameValuePair("data", params[1]));
			if( params[2] != null ) nameValuePairs.add(new BasicNameValuePair("signed_data", params[2]));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	        HttpResponse response = httpclient.execute(httppost);
			// Only 200 counts as success, so a 204 or any other status takes the error branch.
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					try {
						String body = GaUtil.convertStreamToString(entity.getContent());
						return body;
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				msg = "서버 에러입니다. 에러코드:"+response.getStatusLine().getStatusCode();
				// The toast and setPaidResult run on the UI thread because this method runs on a
				// worker thread.
				GaApp._myActivity.runOnUiThread(new Runnable() {
					public void run() {
						GaUtil.ShowToast(GaApp._myActivity.getApplicationContext(),msg);
						app.setPaidResult(false);
					}
				});
			}		
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Reached after any caught exception, a 200 with no entity, or a non-200 status, and
		// onPostExecute then reports failure again.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {

		// Covers both the null return and an empty body.
		if (TextUtils.isEmpty(result)) {
			GaUtil.ShowToast(GaApp._myActivity.getApplicationContext(),"웹서버로 부터 전송 결과가 없습니다.");
			app.setPaidResult(false);
		} else {
			try {
				if (GaApp.debug)
					Log.i(TAG, "onPostExecute result:" + result);
				JSONObject json = new JSONObject(result);
				// getString throws JSONException when "err" is absent.
				String err = json.getString("err");
				
				// Exact string match, so "0001" shows the failure toast with code 0001.
				if (err.equals("0000")) {
					GaUtil.ShowToast(GaApp._myActivity.getApplicationContext(),"결제에 성공 했습니다.");
					app.setPaidResult(true);
				} else {
					String failMsg = "결제에 실패 했습니다. 에러코드:"+err;
					GaUtil.ShowToast(GaApp._myActivity.getApplicationContext(),failMsg);
					app.setPaidResult(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
