/*
 * Wraps the Facebook SDK for native code: login with permissions, token and session checks,
 * logout, app-event logging and Graph path requests. initWithSessionDelegate must run first, since
 * it creates the CallbackManager and the FBLoginDelegate that turn login results into native
 * callbacks, and onActivityResult feeds activity results into that manager. Graph requests run on
 * the UI thread, each tagged with a counter id that is returned at once so native code can match
 * the later callback.
 */
package com.caldavo.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.caldavo.lib.Cocos2dxActivityExtension;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper{

	private Cocos2dxActivityExtension mActivity = null;
	private int mSessionDelegate = -1;
	private FBLoginDelegate mDelegate = null;
	private CallbackManager mCallbackManager = null;
	private String mAppId = "";
	private int mRequestCounter = 0;
	
	public FacebookHelper(Cocos2dxActivityExtension aActivity){
		mActivity = aActivity;
	}

	public void authorize(String[] anArr){
		List<String> permissionNeeds = Arrays.asList(anArr);
		LoginManager.getInstance().logIn(Cocos2dxActivityExtension.shared(), permissionNeeds);
	}
	public String getToken(){
		return AccessToken.getCurrentAccessToken().getToken();
	}
	public void initWithSessionDelegate(String appId, int aDelegate){
		mAppId = appId;
		mCallbackManager = CallbackManager.Factory.create();
		mSessionDelegate = aDelegate;
		mDelegate = new FBLoginDelegate();
		mDelegate.setDelegate(mSessionDelegate);
		LoginManager.getInstance().registerCallback(mCallbackManager, mDelegate);
		// The status check runs on the UI thread and reports through mDelegate's
		// LoginStatusCallback methods.
		Cocos2dxActivityExtension.shared().runOnUiThread(new Runnable() {
            public void run() {
            	LoginManager.getInstance().retrieveLoginStatus(Cocos2dxActivityExtension.shared(), mDelegate);
            }
        });
		
	}
	
	/**
	 * 1 only when a token exists and has not expired; 0 for a missing or expired one.
	 */
	public int isSessionValid(){
		AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
		if(currentAccessToken == null){
			return 0;
		}else{
			if(currentAccessToken.isExpired()){
				return 0;
			}else{
				return 1;
			}
		}
		
		
	}
	
	
	/**
	 * Commands: 0 activates the app, 1 logs a level event with aParam parsed as a double ("5"
	 * gives 5.0), 2 logs tutorial completion, and 3 logs a purchase from JSON such as
	 * {"price":0.99,"currencyCode":"USD"}; other values do nothing. Only JSONException is caught,
	 * so a non-numeric aParam for command 1 propagates to the caller.
	 */
	public void logEvent(int aCommand, String aParam){
		AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
		try {
			switch (aCommand) {
			case 0:
				AppEventsLogger.activateApp(mActivity.getApplication(),  mAppId);
				break;
			case 1:
			{
				double param = Double.parseDouble(aParam);
				logger.logEvent("fb_mobile_level_achieved", param);
				break;
			}
			case 2:
				logger.logEvent("fb_mobile_tutorial_completion");
				break;
			case 3:
				JSONObject json = new JSONObject(aParam);
				double price = json.getDouble("price");
				String currencyCode = json.getString("currencyCode");
				logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currencyCode));
				break;
			default:
				break;
			}

		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void logout(){
		LoginManager.getInstance().logOut();
		
		// handleLogout tells native code about the logout; before initWithSessionDelegate there is
		// no delegate and no callback is sent.
		if (mDelegate != null) {
			mDelegate.handleLogout();
		}
	}
	
	public void onActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData) {
		if(mCallbackManager != null)
			mCallbackManager.onActivityResult(aRequestCode, aResultCode, aData);

	}
	
	
	 public int requestWithGraphPath(final String aGraphPath, final int aDelegate ){
			return requestWithGraphPath(aGraphPath, null, null, aDelegate);
	 }
	 public int requestWithGraphPath(final String aGraphPath, final String aKey, final String aVal, final int aDelegate ){
			// The id is taken on the calling thread before posting, so the value returned here
			// matches the one the delegate reports later; the first request gets 1.
			final int idRequest = ++mRequestCounter;
			try{
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						FBRequestDelegate delegate = new FBRequestDelegate();
						delegate.setDelegate(aDelegate);
						delegate.setIdRequest(idRequest);
						 GraphRequest request = GraphRequest.newGraphPathRequest(
								  AccessToken.getCurrentAccessToken(),
						 aGraphPath,
						 (GraphRequest.Callback)delegate);
						 // At most one parameter; a null key sends the request without parameters.
						 if (aKey != null) {
							 Bundle parameters = new Bundle();
							 parameters.putString(aKey, aVal);
							 request.setParameters(parameters);
						 }
						 request.executeAsync();
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return idRequest;
			
	 }
	
}
