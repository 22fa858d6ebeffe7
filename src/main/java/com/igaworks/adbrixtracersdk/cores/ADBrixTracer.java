/*
 * Sends tracking, campaign-complete, demographic and referrer requests to the tracking server as
 * form POSTs, each on its own daemon thread, and hands every response back through a Handler to
 * the callback for its request type. The trackingForADBrix, completeCallForADBrix,
 * demographicCallForADBrix and referrerCallForADBrix methods take parameters from
 * ATRequestParameter, encrypt them with its hash key and start an HttpThreadForPostTracking. That
 * thread chooses timeouts and form fields by request type, then posts a Message holding the
 * response body and, for tracking and complete, the activity list. The callbacks then update
 * SharedPreferences stores or ATRequestParameter, and complete responses also set the shared
 * campaign list and the live-campaign state.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADBrixTracer extends AdPOPcornTracer2 {

	private final String TAG = "ADBrixTracer";
	private final String TRACKING_REQUEST_URL_FOR_ADBrix	= "http://api.tracker.example/v1/tracking";
	private final String DEMOGRAPHIC_REQUEST_URL_FOR_ADBrix	= "http://api.tracker.example/v1/tracking/SetUserDemographic";
	private final String COMPLETE_REQUEST_URL_FOR_ADBrix	= "http://staging.vendor.example/campaign/2/api/mobile/mobileservice.svc/eventcomplete";
	private final String REFERRER_REQUEST_URL_FOR_ADBrix	= "http://api.tracker.example/v1/conversion/GetReferral";

	private final String RESULT													= "Result";
	private final String DATA													= "Data";
	
	private final String CONVERSION_KEY_LIST									= "conversion_key_list";
	private final String REFERRALKEY											= "referralKey";
	private final String ADBRIX_USER_NO											= "user_no";
	
	private final int TRACKING_CALLBACK			= 0;
	private final int COMPLETE_CALLBACK			= 1;
	private final int DEMOGRAPHIC_CALLBACK		= 2;
	private final int REFERRER_CALLBACK			= 5;
	
	private final int NETWORK_ERROR				= 3;
	private final int RESPONSE_ERROR			= 4;
	

	private final int LIVE														= 100;		//활성화된 캠페인이 있을때
	private final int NO_LIVE													= 101;		//활성화된 캠페인이 없을때
	private	final int UNKNOWN													= 102;		//싱태 알 수 없을때
	/**
	 * Static, so every instance shares one list; it stays null until a successful complete
	 * response reports campaign activity, and each such response replaces it.
	 */
	private static List<String> completeCampaignList							= null;
	private static ATLogger adv_Log												= new ATLogger();

	/**
	 * Holds LIVE, NO_LIVE or UNKNOWN; only a successful complete response moves it out of UNKNOWN,
	 * and a false result or any exception on the complete path puts it back.
	 */
	private int isLiveCampaign;

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the tracer; every callback therefore runs on that thread, never on the HTTP
	 * thread. The what value picks the callback, and obj is always a String set by the thread.
	 */
	Handler HttpThreadHandler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case TRACKING_CALLBACK :
				// The "save" flag is true only when the HTTP thread failed, which tells the
				// tracking callback to cache the activities even though no server answer exists.
				callbackTrackingADBrix(msg.obj.toString()
						, msg.getData().getStringArrayList("data")
						, msg.getData().getBoolean("save"));
				break;				
			case COMPLETE_CALLBACK :
				callbackCompleteADBrix(msg.obj.toString(), msg.getData().getStringArrayList("data"));
				break;				
			case DEMOGRAPHIC_CALLBACK :
				callbackDemographicADBrix(msg.obj.toString());
				break;
			case REFERRER_CALLBACK :
				callbackReferrerADBrix(msg.obj.toString());
				break;
			}
		}
		
		
	};
	
	public ADBrixTracer(String userId, String appKey, String hashKey, boolean debugMode, boolean testMode, Context c) {	
		super(userId, appKey, hashKey, debugMode, testMode, c);
		// The state stays unknown until the first complete response has been handled.
		setIsLiveCampaign(UNKNOWN);
	}

	@SuppressWarnings("unchecked")
	private ATCampaignJsonParser parsingCompleteActivityJSON(String jsonString) throws Exception, JSONException {
		ATCampaignJsonParser parser = new ATCampaignJsonParser(jsonString);
		parser.AnalyzeCampaignActivityResponse();
		
		return parser;
	}

	public static void setCompleteCampaignList(List<String> completeCampaignList) {
		ADBrixTracer.completeCampaignList 		= completeCampaignList;
	}
	
	/**
	 * ADBrix 컴플릿 콜백 함수
	 * @param responseResult
	 * @param activityList
	 */
	public void callbackCompleteADBrix(String responseResult, ArrayList<String> activityList) {
		try {
			// Throwing here sends a null response into the catch below, which resets the state to
			// UNKNOWN like any parse failure.
			if (responseResult == null)
				throw new Exception("responseResult null Error");
			adv_Log.Logging(TAG, "responseResult " + responseResult, 3);
			ATCampaignJsonParser parser = parsingCompleteActivityJSON(responseResult);
			// A false result skips the list update, the cache cleanup and the popup alike.
			if(parser.getResult())
			{
				// 설정된 결과 (true) 일떄
				
				if(parser.getCampaignActivity() != null && parser.getCampaignActivity().size() > 0){
					// 활성화된 캠페인이 있을때 [Complete 리스트 체크]
					this.setCompleteCampaignList(parser.getCampaignActivity());
					setIsLiveCampaign(LIVE);
				}else{
					setIsLiveCampaign(NO_LIVE);
				}
				
				// Complete가 성공했으므로 컴플릿리스트에서 해당 액티비티 지운다.
				if(activityList != null && activityList.size() > 0) {
					SharedPreferences sp = context.getSharedPreferences("activityForComplete", Context.MODE_PRIVATE);
					SharedPreferences.Editor spEditor = sp.edit();
					for(int index = 0; index < activityList.size(); index++) {
						String temp = activityList.get(index);
						
						if(sp.contains(temp))
						{
							spEditor.remove(temp);
						}
					}
					
					spEditor.commit();
				}
				
				// 팝업표시 할 것인지 판별
				boolean isPopup = parser.getIsPopUp();
				
				// 팝업에 사용될 텍스트
				String tMessage = parser.getMessage();
				String tTitle = parser.getTitle();
				
				// 팝업에 사용될 스텝 수치
				int tMaxStep = parser.getMaxStep();
				int tCurrentStep = parser.getCurrentStep();
				
				// The popup title, message and step counts are read whether or not the popup is
				// shown, but they are only used when the flag is true.
				if(isPopup)
					this.makeToastPopup(isPopup, tTitle, tMessage, tMaxStep, tCurrentStep);
			}
			else
			{
				// 설정된 결과가 false 일때
				setIsLiveCampaign(UNKNOWN);
			}
		} catch(Exception e) {
			setIsLiveCampaign(UNKNOWN);
			e.printStackTrace();
			// The logged trace is taken from a fresh Throwable, so it shows this method's call
			// stack rather than where the exception was thrown.
			StackTraceElement[] st 					= new Throwable().getStackTrace();
			adv_Log.Logging(TAG, st, e.getMessage(), 0);
		} 
	}
	
	/**
	 * ADBrix 들모그라픽 콜백 함수
	 * @param responseString
	 */
	public void callbackDemographicADBrix(String responseString) {
		try {
			if (responseString == null)
				throw new Exception("responseResult null Error");
			
			JSONObject result = new JSONObject(responseString);
			// getBoolean throws when "Result" is missing or is not a boolean; the catch then only
			// logs, and the cache is left as it was.
			boolean isSuccess = result.getBoolean(RESULT);
			
			if(isSuccess) {
				SharedPreferences sp 
					= context.getSharedPreferences("demoForTracking", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				// On success every entry in the "demoForTracking" store is cleared, not only the
				// values that were sent.
				edit.clear();
				edit.commit();
			} else {
				// 실패 시 로그만 남긴다.
				adv_Log.Logging(TAG , "callbackDemographicADBrix " + " false", 3);
			}
		} catch(Exception e) {
			e.printStackTrace();
			StackTraceElement[] st 					= new Throwable().getStackTrace();
			adv_Log.Logging(TAG, st, e.getMessage(), 0);
		} 
	}
	
	/**
	 * ADBrix 리퍼러 콜백 함수
	 * @param responseString
	 */
	public void callbackReferrerADBrix(String responseString) {
		try {
			if (responseString == null) {
				throw new Exception("responseResult null Error");
			}
			
			Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > responseString : " + responseString);
			
			ATRequestParameter reqParam = ATRequestParameter.getATRequestParameter(context);
			
			JSONObject result = new JSONObject(responseString);
			boolean isSuccess = result.getBoolean(RESULT);
			
			if (isSuccess) {
				// isNull is true both for a missing "Data" key and for a JSON null, and in either
				// case nothing is stored.
				if (!result.isNull(DATA)) {
					// "Data" is read as a string and parsed again, so it may arrive either as a
					// nested object or as a string containing JSON.
					JSONObject data = new JSONObject(result.getString(DATA));
					
					// The conversion key list is read the same way. "-1" entries are skipped, so
					// ["12","-1"] caches only "12".
					String conversionList = data.getString(CONVERSION_KEY_LIST);
					JSONArray convListArray = new JSONArray(conversionList);
					for (int i = 0; i < convListArray.length(); i++) {
						String key = convListArray.getString(i);
						Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > key : " + key);
						if (!key.equals("-1")) {
							reqParam.setConversionCache(key);						
						}
					}
					
					String referralKey = data.getString(REFERRALKEY);
					Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > referralKey : " + referralKey);
					
					// A "-1" key is never stored, so referrerCallForADBrix keeps sending the
					// referral request while the saved key is still "unknown" or "-1".
					if (!referralKey.equals("-1")) {
						reqParam.setADBrixUserInfo_ReferralKey(referralKey);						
					}
					
					String adbrix_user_no = data.getString(ADBRIX_USER_NO);
					Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > adbrix_user_no : " + adbrix_user_no);
					// The user number is stored together with the current time, whatever its
					// value, "-1" included.
					reqParam.setADBrixUserInfo(adbrix_user_no, System.currentTimeMillis());
				}
			} else {
				// 실패 시 로그만 남긴다.
				adv_Log.Logging(TAG , "callbackReferrerADBrix " + " false", 3);
			}
		} catch(Exception e) {
			e.printStackTrace();
			StackTraceElement[] st 					= new Throwable().getStackTrace();
			adv_Log.Logging(TAG, st, e.getMessage(), 0);
		} 
	}

	/**
	 * ADBrix 트랙킹 콜백함수
	 * @param responseString
	 * @param activityList
	 * @param isException 
	 */
	public void callbackTrackingADBrix(String responseString, ArrayList<String> activityList, boolean isException) {
		try {
			// An empty string is what the HTTP thread sends when the request failed, so both null
			// and "" take this branch.
			if (responseString == null || responseString.equals("")) {
				// 네트웍 에러가 났을 경우에도 캐시를 시켜야 함.				
				if(isException) {
					SharedPreferences sp 
						= context.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					for(int index = 0; index < activityList.size(); index++) {
						String temp = activityList.get(index);
						edit.putString(temp, temp);
					}
					edit.commit();
				}
				
				throw new Exception("responseResult null Error");
			}
			JSONObject result = new JSONObject(responseString);
			boolean isSuccess = result.getBoolean(RESULT);
			
			// When the server accepts the batch, nothing is cached.
			if(isSuccess) {
				
			} else {

				// A rejected batch goes into the same "activityForTracking" store as network
				// failures.
				if(activityList != null && activityList.size() != 0) {
					// 실패한 활동 목록을 캐시한다.
					adv_Log.Logging(TAG , "responseResult " + responseString, 3);

					SharedPreferences sp 
					= context.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					for(int index = 0; index < activityList.size(); index++) {
						String temp = activityList.get(index);
						edit.putString(temp, temp);
					}
					
					edit.commit();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			StackTraceElement[] st 					= new Throwable().getStackTrace();
			adv_Log.Logging(TAG, st, e.getMessage(), 0);
		} 
	}
	
	/**
	 * ADBrix 컴플릿 콜 함수
	 */
	public void completeCallForADBrix(ATRequestParameter reqParam, Context c, ArrayList<String> activityList) {
		try {
			// ADBrix  parameter
			Log.d(TAG, "completeCallForADBrix");
			// Complete requests use encrypt_hashkey, while tracking and demographic requests use
			// encrypt.
			HttpThreadForPostTracking wHttpThread = 
					new HttpThreadForPostTracking(
								COMPLETE_REQUEST_URL_FOR_ADBrix, 
								ATAESGetTrackParam.encrypt_hashkey(reqParam.getCompleteParameterForADBrix(activityList),
										reqParam.getHashkey()), 
								reqParam.getAppkey(),
								activityList,
								COMPLETE_CALLBACK
					);
			
			wHttpThread.setDaemon(true);
			wHttpThread.start();
		} catch (Exception e) {
			// A failure while building or starting the request also resets the campaign state to
			// UNKNOWN.
			setIsLiveCampaign(UNKNOWN);
			e.printStackTrace();
			StackTraceElement[] st 					= new Throwable().getStackTrace();
			adv_Log.Logging(TAG, st, e.getMessage(), 0);
		}
	}
	
	/**
	 * ADBrix 디모그라픽 콜 함수
	 */
	public void demographicCallForADBrix(ATRequestParameter reqParam, Context c) {
		try {
			// ADBrix  parameter
			HttpThreadForPostTracking wHttpThread 
				= new HttpThreadForPostTracking(
							DEMOGRAPHIC_REQUEST_URL_FOR_ADBrix, 
							ATAESGetTrackParam.encrypt(
								reqParam.getDemographicParameter(),
								reqParam.getHashkey()),
								reqParam.getAppkey(),
								null,
								DEMOGRAPHIC_CALLBACK
					);
			wHttpThread.setDaemon(true);
			wHttpThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			StackTraceElement[] st 					= new Throwable().getStackTrace();
			adv_Log.Logging(TAG, st, e.getMessage(), 0);
		} 
	}
	
	public List<String> getCompleteCampaignList() {
		return ADBrixTracer.completeCampaignList;
	}
	
	public int getIsLiveCampaign() {
		return isLiveCampaign;
	}
	
	public void referrerCallForADBrix(ATRequestParameter reqParam, Context c, ArrayList<String> activityList) {
		try {
			Log.d("ADBrixTracer", "referrerCallForADBrix");
			// ADBrix  parameter
			// 저장된 referral key가 없을 때만 콜
			String encryptedTrackingParam = ATAESGetTrackParam.encrypt_hashkey(
					reqParam.getReferrerTrackingParameter(activityList),
					reqParam.getHashkey());
			
			// The request goes out only while no usable referral key is stored, meaning the stored
			// value is "unknown" or "-1".
			if(reqParam.getReferralKey().equals("unknown") || reqParam.getReferralKey().equals("-1")) {
				Log.d("IGAW_QA", "referrerCallForADBrix > referral call send.");
				HttpThreadForPostTracking wHttpThread 
				= new HttpThreadForPostTracking(
								REFERRER_REQUEST_URL_FOR_ADBrix, 
								encryptedTrackingParam, 
								reqParam.getAppkey(),
								activityList,
								REFERRER_CALLBACK
						);
				wHttpThread.setDaemon(true);
				wHttpThread.start();
			} else {
				Log.d("IGAW_QA", "ADBrixTracer > referrerCallForADBrix() : referral call info already saved.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			StackTraceElement[] st 					= new Throwable().getStackTrace();
			adv_Log.Logging(TAG, st, e.getMessage(), 0);
		}
	}
	
	public void setIsLiveCampaign(int isLiveCampaign) {
		this.isLiveCampaign = isLiveCampaign;
	}
	
	
	/**
	 * ADBrix 트랙킹 콜함수
	 */
	public void trackingForADBrix(ATRequestParameter reqParam, Context c, ArrayList<String> activityList) {
		try {
			Log.d(TAG, "trackingForADBrix");
			// ADBrix  parameter
			HttpThreadForPostTracking wHttpThread 
				= new HttpThreadForPostTracking(
							TRACKING_REQUEST_URL_FOR_ADBrix, 
							ATAESGetTrackParam.encrypt(reqParam.getTrackingParameterForADBrix(activityList),
									reqParam.getHashkey()), 
									reqParam.getAppkey(),
									activityList,
									TRACKING_CALLBACK
					);
			wHttpThread.setDaemon(true);
			wHttpThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			StackTraceElement[] st 					= new Throwable().getStackTrace();
			adv_Log.Logging(TAG, st, e.getMessage(), 0);
		} 
	}

	/**
	 * One thread is created per request. The requestType, given as one of the callback codes,
	 * chooses the timeouts, the extra form field and the shape of the Message sent back to the
	 * handler.
	 */
	class HttpThreadForPostTracking extends Thread {

		private String url 					= "";
		private String param 				= "";
		private String appkey				= "";
		/**
		 * This starts as "", so a tracking request that gets no entity reports an empty body,
		 * which the callback treats as a failure.
		 */
		private String httpResponseString 	= "";
		private int requestType				= 0;
		private ArrayList<String> activity_info_list;
		
		public HttpThreadForPostTracking(
				String url, String param, 
				String appkey,
				ArrayList<String> activity_info_list,
				int requestType
			) 
		{
			this.url 						= url;
			this.param 						= param;
			this.requestType				= requestType;
			this.appkey						= appkey;
			this.activity_info_list			= activity_info_list;
		}
		
		public void run() {
			HttpClient httpClient 				= null;
			try {
				BasicHttpParams httpParams = new BasicHttpParams();
				// The connect and read timeouts are 10 s for tracking, 20 s for referrer, and 5 s
				// for complete and demographic.
				if(requestType == TRACKING_CALLBACK) {
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpConnectionParams.setSoTimeout(httpParams, 10000);					
				} else if(requestType == REFERRER_CALLBACK) {
					HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
					HttpConnectionParams.setSoTimeout(httpParams, 20000);										
				} else {
					HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
					HttpConnectionParams.setSoTimeout(httpParams, 5000);					
				}
				httpClient 						= new DefaultHttpClient(httpParams);
				HttpPost httpPost 				= new HttpPost(url);
				List<NameValuePair> params 		= new ArrayList<NameValuePair>();
				
				// Complete requests add "appkey" and referrer requests add "k". Every request
				// carries the encrypted payload as "j", so tracking and demographic send "j"
				// alone, UTF-8 form-encoded.
				if(requestType == COMPLETE_CALLBACK)
					params.add(new BasicNameValuePair("appkey", appkey));
				else if(requestType == REFERRER_CALLBACK)
					params.add(new BasicNameValuePair("k", appkey));
					
				params.add(new BasicNameValuePair("j", param));
				Log.d("IGAW_QA", "ADBrix HTTP thread > param : " + param);
				
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response 			= httpClient.execute(httpPost);

				HttpEntity httpEntity 			= response.getEntity();

				// The HTTP status is not checked, so any response with a body reaches its callback
				// as text.
				if (httpEntity != null) {
					httpResponseString 	= EntityUtils.toString(httpEntity);
					Log.d("IGAW_QA", TAG + ", HTTP_thread > requestType : " + requestType + " (0: tracking, 2: demo, 5: referrer)");
					Log.d("IGAW_QA", TAG + ", HTTP_thread > responseResult : " + httpResponseString);
					if(requestType == TRACKING_CALLBACK) {
						Message msg 			= new Message();
						msg.what				= requestType;
						msg.obj					= httpResponseString;
						Bundle data 			= new Bundle();
						data.putStringArrayList("data", this.activity_info_list);
						// The server answered, so save stays false and the callback decides about
						// caching from "Result".
						data.putBoolean("save", false);
						msg.setData(data);
						HttpThreadHandler.sendMessage(msg);
					} else if(requestType == DEMOGRAPHIC_CALLBACK) {
						Message msg 			= new Message();
						msg.what				= requestType;
						msg.obj					= httpResponseString;
						HttpThreadHandler.sendMessage(msg);
					} else if(requestType == COMPLETE_CALLBACK) {
						Message msg 			= new Message();
						msg.what				= requestType;
						msg.obj					= httpResponseString;
						Bundle data 			= new Bundle();
						data.putStringArrayList("data", this.activity_info_list);
						msg.setData(data);
						HttpThreadHandler.sendMessage(msg);
					} else if(requestType == REFERRER_CALLBACK) {
						Message msg 			= new Message();
						msg.what				= requestType;
						msg.obj					= httpResponseString;
						HttpThreadHandler.sendMessage(msg);
					}
				} else {
					Log.d(TAG, "HttpThreadForPostTracking >> httpEntity == null");
					// When there is no entity, only tracking requests report back, with save=true
					// and an empty body. The other request types end without calling their
					// callback.
					if(requestType == TRACKING_CALLBACK) {

						//네트워크 에러처리.
						Message msg 			= new Message();
						msg.what				= requestType;
						msg.obj					= httpResponseString;
						Bundle data 			= new Bundle();
						data.putStringArrayList("data", this.activity_info_list);
						data.putBoolean("save", true);
						msg.setData(data);
						HttpThreadHandler.sendMessage(msg);
					}
				}

			} catch (SocketTimeoutException se) {
				if(se != null) {
					se.printStackTrace();
					StackTraceElement[] st 					= new Throwable().getStackTrace();
					adv_Log.Logging(TAG, st, se.getMessage(), 0);
				}

				sendTrackingFailure();

			} catch(ConnectTimeoutException cto) {
				if(cto != null) {
					cto.printStackTrace();
					StackTraceElement[] st 					= new Throwable().getStackTrace();
					adv_Log.Logging(TAG, st, cto.getMessage(), 0);
				}

				sendTrackingFailure();

			} catch (Exception ex){
				if(ex != null) {
					ex.printStackTrace();
					StackTraceElement[] st 					= new Throwable().getStackTrace();
					adv_Log.Logging(TAG, st, ex.getMessage(), 0);
				}
				
				sendTrackingFailure();
			} finally {
				// Each request has its own client: release its connections whatever the outcome.
				if(httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}
		}

		/**
		 * A tracking request that fails on the network, a timeout included, has its activities
		 * cached (save=true) through the tracking callback. Other requests send nothing.
		 */
		private void sendTrackingFailure() {
			if(requestType == TRACKING_CALLBACK) {

				//네트워크 에러처리.
				Message msg 			= new Message();
				msg.what				= requestType;
				// An empty string rather than null keeps msg.obj.toString() in the handler working
				// and sends the callback down its caching path.
				msg.obj					= "";
				Bundle data 			= new Bundle();
				data.putStringArrayList("data", this.activity_info_list);
				data.putBoolean("save", true);
				msg.setData(data);
				HttpThreadHandler.sendMessage(msg);
			}
		}

	}	
}
