/*
 * Connects to Google Play Games through a GoogleApiClient and passes sign-in results and game data
 * between the game and the service. The static native-prefixed methods fetch the activity's
 * manager and forward to it, and results return through the declared native callbacks, posted to
 * the GL thread. A login runs connect on the UI thread; then either onConnected reports success,
 * or onConnectionFailed starts a resolution activity. That activity's result must be forwarded to
 * onActivityResult, which reconnects or ends the attempt, and mIntentInProgress keeps to one
 * resolution at a time.
 */
package com.caldavo.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

public class GooglePlusManager  implements  GoogleApiClient.ConnectionCallbacks,
                                    GoogleApiClient.OnConnectionFailedListener {


	/**
	 * Stays null when Play services was unavailable at construction. Most methods touch it inside
	 * try blocks, so that case is logged and treated as not signed in.
	 */
	private GoogleApiClient mGoogleApiClient;

	private int start_state = 0; // set to 1 when achievements or leaderboards are opened

	private Activity mActivity;
	
	/**
	 * Builds the client only when Play services reports success, and does not connect it. A
	 * recoverable error shows the error dialog instead, and any other result is only logged.
	 */
	public GooglePlusManager(Activity in_activity) {
		super();
		try

	    {
			mActivity = in_activity;
			
			// Check that the device supports Play services
			int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
			if (resp == ConnectionResult.SUCCESS) {
				mGoogleApiClient = new GoogleApiClient.Builder(mActivity).addConnectionCallbacks(this)
	                    .addOnConnectionFailedListener(this).addApi(Games.API)
	                    .addApi(Plus.API).addScope(Games.SCOPE_GAMES).build();
			} else if (GooglePlayServicesUtil.isUserRecoverableError(resp)) {
	    		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resp, mActivity, Constants.PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.show();
	        } else {
	            // Google Play services is unavailable and cannot be recovered; only log the issue.
	            Log.e(Constants.TAG, "This device is not supported.");
	        }

	    }catch(Exception e){
	    	e.printStackTrace();
	    }
    }
	
	/**
	 * Implemented in native code. The login, logout and connection paths below call
	 * nativeOnEndLogin last, after nativeOnDidLogin or nativeOnDidLogout where one applies.
	 */
	public static native void nativeOnEndLogin();
	public static native void nativeOnDidLogin(String accountName);
	public static native void nativeOnDidFailedLogin();
	public static native void nativeOnDidLogout();
	
	/**
	 * Each static bridge looks up the manager held by the activity and forwards to it. None
	 * catches an exception, so a missing activity or manager throws to the caller.
	 */
	public static int nativeIsSessionValid(){
		return Cocos2dxActivityExtension.shared().getGooglePlusManager().isSessionValid();
	}
	
	public static void nativeLogin(){
		Cocos2dxActivityExtension.shared().getGooglePlusManager().login();
	}
	
	public static void nativeLogout(){
		Cocos2dxActivityExtension.shared().getGooglePlusManager().logout();
	}
	
	public static String nativeGetAccountName(){
		return Cocos2dxActivityExtension.shared().getGooglePlusManager().getAccountName();
	}
	
	public static void nativeOpen(){
		Cocos2dxActivityExtension.shared().getGooglePlusManager().open();
	}
	
	public static void nativeOpenAchievement(){
		Cocos2dxActivityExtension.shared().getGooglePlusManager().openAchievements();
	}
	
	public static void nativeOpenLeaderboard(){
		Cocos2dxActivityExtension.shared().getGooglePlusManager().openLeaderboard();
	}
	public static void nativeSendAchievementProgress(String achievementId, int percent){
		Cocos2dxActivityExtension.shared().getGooglePlusManager().sendAchievementProgress(achievementId, percent);
	}
	
	public static void nativeSendLeaderboardProgress(String leaderboardId, int score){
		Cocos2dxActivityExtension.shared().getGooglePlusManager().sendLeaderboardProgress(leaderboardId, score);
	}
	
	//---------------------------------methods--------------------------------
	
	public int isSessionValid(){
		// Returns 1 only while the client is connected. A null client throws inside the try and
		// yields 0.
		try {
			if(mGoogleApiClient.isConnected()){
				return 1;
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public String getAccountName(){
		try {
			// The name is read only when connected; otherwise, or if the read throws, an empty
			// string is returned.
			if( isSessionValid() == 1 ){
				return Games.getCurrentAccountName(mGoogleApiClient);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public void login(){
		// When already connected, the attempt ends at once on the calling thread, without
		// nativeOnDidLogin.
		if(isSessionValid() == 1){
			nativeOnEndLogin();
			return;
		}

		Cocos2dxActivityExtension.shared().runOnUiThread( new Runnable() {
			public void run() 
			{	

				try {
				   // connect returns before the outcome is known. onConnected or
				   // onConnectionFailed carries the login on, and only a throw here ends it
				   // directly.
				   mGoogleApiClient.connect();
				} catch (Exception e) {
					e.printStackTrace();
					
					Cocos2dxActivityExtension.shared().runOnGLThread( new Runnable() {					
						public void run() 
						{	
							try {
								nativeOnEndLogin();										   
							} catch (Exception e) {
								e.printStackTrace();
							}					
						}
					});
					
				}
			}
		});
	}

	/**
	 * Signs out and disconnects on the UI thread, then reports logout and the end of login on the
	 * GL thread whether or not those calls threw. If signOut throws, disconnect is skipped.
	 */
	public void logout(){
		
		Cocos2dxActivityExtension.shared().runOnUiThread( new Runnable() {
			public void run() 
			{	

				try {
					Games.signOut(mGoogleApiClient);
					mGoogleApiClient.disconnect();
					
					Cocos2dxActivityExtension.shared().runOnGLThread( new Runnable() {					
						public void run() 
						{	
							try {
								nativeOnDidLogout();
								
								nativeOnEndLogin();
								
							} catch (Exception e) {
								e.printStackTrace();
							}					
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
					Cocos2dxActivityExtension.shared().runOnGLThread( new Runnable() {					
						public void run() 
						{	
							try {
								nativeOnDidLogout();
								nativeOnEndLogin();
							} catch (Exception e) {
								e.printStackTrace();
							}					
						}
					});
					
				}
			}
		});
	}
	
	public void disconnect(){
		
		Cocos2dxActivityExtension.shared().runOnUiThread( new Runnable() {
			public void run() 
			{	

				try {
					// Unlike logout, a failed signOut is caught on its own, so disconnect still
					// runs.
					try {
						Games.signOut(mGoogleApiClient);
						
					} catch (Exception e) {
						e.printStackTrace();
					}

			       	mGoogleApiClient.disconnect();
				   	
			       	Cocos2dxActivityExtension.shared().runOnGLThread( new Runnable() {					
						public void run() 
						{	
							try {									   	
								nativeOnDidLogout();										   	
								nativeOnEndLogin();
								
							} catch (Exception e) {
								e.printStackTrace();
							}					
						}
					});     	
					
			       	
				} catch (Exception e) {
					e.printStackTrace();

			       	Cocos2dxActivityExtension.shared().runOnGLThread( new Runnable() {					
			       		public void run() 
			       		{	
			       			try {
			       				
			       				nativeOnDidLogout();
			       				nativeOnEndLogin();
								
							} catch (Exception e) {
								e.printStackTrace();
							}					
			       		}
			       	});     	
				}
			}
		});
	}
		
    public void open(){

    	// Shows the same achievements screen as openAchievements but leaves start_state unchanged.
    	// When not connected it only starts a login, and the screen does not open by itself
    	// afterwards.
    	if(isSessionValid() == 1){
    		
	    	Cocos2dxActivityExtension.shared().runOnUiThread( new Runnable() {
				public void run() 
				{	
					try {
			        	Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
			        	Cocos2dxActivityExtension.shared().startActivityForResult(intent, 87878);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
    	}else{
    		login();
    	}
	}
	
	public void openAchievements(){
		
    	if(isSessionValid() == 1){
    		start_state = 1;
    		Cocos2dxActivityExtension.shared().runOnUiThread( new Runnable() {
				public void run() 
				{	
					try {
			        	Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
			        	Cocos2dxActivityExtension.shared().startActivityForResult(intent, 87878);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
    	}else{
    		login();
    	}
	}
	
	public void openLeaderboard(){
		
    	if(isSessionValid() == 1){
    		start_state = 1;
    		Cocos2dxActivityExtension.shared().runOnUiThread( new Runnable() {
				public void run() 
				{	
					try {
			        	Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
			        	// Every screen started in this class uses the same request code 87878.
			        	Cocos2dxActivityExtension.shared().startActivityForResult(intent, 87878);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
    	}else{
    		login();
    	}
	}
	
	public void sendAchievementProgress(String achievementId, int percent){
		try {
			Log.e(Constants.TAG, "sendAchievementProgress 1   " + percent);
			if( isSessionValid() == 1 ){
				Log.e(Constants.TAG, "sendAchievementProgress 1_1" );
				// Only a full value unlocks: 99 sends nothing, while 100 or 150 unlocks. There is
				// no partial progress, and calls made while not connected are dropped.
				if(percent >= 100){
					Log.e(Constants.TAG, "sendAchievementProgress 1_3" );
					Games.Achievements.unlock(mGoogleApiClient, achievementId);
				}
				Log.e(Constants.TAG, "sendAchievementProgress 1_2" );
			}
			Log.e(Constants.TAG, "sendAchievementProgress 2" );
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e(Constants.TAG, "sendAchievementProgress 3" );
	}
	
	public void sendLeaderboardProgress(String leaderboardId, int score){
		try {
			if( isSessionValid() == 1 ){
				// The int score widens to the long the API takes. A score sent while not connected
				// is dropped, not queued.
				Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardId, score);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Package-private, so the activity must forward results here. It does not check requestCode,
	 * and clearing mIntentInProgress lets a later failure start a new resolution.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data) {

        mIntentInProgress = false;
        
        Log.e(Constants.TAG, GooglePlayServicesUtil.getErrorString(resultCode));
        // Reconnects when the resolution activity succeeded; onConnected or onConnectionFailed then
        // ends the login. Otherwise the login ends here.
        if (resultCode == Cocos2dxActivityExtension.RESULT_OK) {
            mGoogleApiClient.connect();
        } else {
       	Cocos2dxActivityExtension.shared().runOnGLThread( new Runnable() {					
			public void run() 
			{	
				nativeOnEndLogin();
			}
		});
        }
    }

	/**
	 * Set in onConnectionFailed before a resolution launches, and cleared in onActivityResult or
	 * when launching fails. So a second failure in the meantime ends the login instead of starting
	 * another resolution.
	 */
	private boolean mIntentInProgress; // true while a connection resolution activity is running

	
	public void onResume(){

		// Calls connect only while a connection is already in progress. An idle or connected
		// client is left alone, and without Play services there is no client.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnecting()) {
	        mGoogleApiClient.connect();
	    }
	}
	
	public void onStop(){
		
	}
	
	public void onStart(){

	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {

		boolean hasResolution = result.hasResolution();

		// A failure with no resolution, or one that arrives while a resolution is already showing,
		// ends the login on the GL thread.
		if (!mIntentInProgress && hasResolution) {

	        try {

	            mIntentInProgress = true;

	            // The outcome returns through the activity's onActivityResult with request code
	            // RC_SIGN_IN.
	            result.startResolutionForResult(mActivity, Constants.RC_SIGN_IN);

	        } catch (IntentSender.SendIntentException e) {

	            // The intent was canceled before it was sent.  Return to the default
	            // state and attempt to connect to get an updated ConnectionResult.
	            mIntentInProgress = false;

	            mGoogleApiClient.connect();

	        }

	    }else{		    	    	

    		Cocos2dxActivityExtension.shared().runOnGLThread( new Runnable() {					
				public void run() 
				{	
					try {
						nativeOnEndLogin();										   
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			});
	    	
	    }

		// The toast appears for every failure, including those that go on to a resolution.
		Toast.makeText(Cocos2dxActivityExtension.shared(), "onConnectionFailed", 10).show();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		
		// The account name is read on the GL thread just before it is reported, and the attempt is
		// closed after that.
		Cocos2dxActivityExtension.shared().runOnGLThread( new Runnable() {					
			public void run() 
			{	
				try {									   	
					nativeOnDidLogin(getAccountName());
			       	nativeOnEndLogin();
				} catch (Exception e) {
					e.printStackTrace();
				}					
			}
		});     	
	}

	@Override
	public void onConnectionSuspended(int cause) {

		// The connection has been interrupted.
	}	

}
