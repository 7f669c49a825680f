/*
 * Turns Facebook login outcomes into native callbacks that run on the game's GL thread. The SDK
 * calls it both as the login-flow callback and as the login-status callback, and FacebookHelper
 * calls handleLogout after logging out. Every handler builds an anonymous FBRunnable, stores the
 * delegate id in its int slot 0 and queues it on the activity's GL view, so native code never runs
 * on the SDK's calling thread. Cancel maps to nativeFbDidNotLogin with 1, every error or failure
 * with 0, and both success paths to nativeFbDidLogin.
 */
package com.caldavo.facebook;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginResult;
import com.caldavo.lib.Cocos2dxActivityExtension;

class FBLoginDelegate implements LoginStatusCallback, FacebookCallback<LoginResult> {
	
	/**
	 * Native handle passed back in every callback; it is 0 until setDelegate runs.
	 */
	private int mIdDelegate;

	public void handleLogout(){

		FBRunnable r = new FBRunnable(){
			 public void run() {
				 FBLoginDelegate.nativeFbDidLogout(mIntParams[0]);
			 }
		 }; 
	 
	 // Inside run(), mIntParams is the inherited FBRunnable field, because this local is declared
	 // later; setIntParams must therefore store the array before the event is queued.
	 int[] mIntParams = {mIdDelegate};
	 r.setIntParams(mIntParams);
	 Cocos2dxActivityExtension.shared().getGlView().queueEvent( r );
	 
		
	}
	
	
	@Override
	public void onCancel() {
		FBRunnable r = new FBRunnable(){
			 public void run() {
				 FBLoginDelegate.nativeFbDidNotLogin(1, mIntParams[0]);
			 }
		 }; 
	 
	 int[] mIntParams = {mIdDelegate};
	 r.setIntParams(mIntParams);
	 Cocos2dxActivityExtension.shared().getGlView().queueEvent( r );
		 
	}

	@Override
	public void onCompleted(AccessToken accessToken) {
		FBRunnable r = new FBRunnable(){
			 public void run() {
				 FBLoginDelegate.nativeFbDidLogin(mIntParams[0]);
			 }
		 }; 
	 
	 int[] mIntParams = {mIdDelegate};
	 r.setIntParams(mIntParams);
	 // The token travels with the event in mStringParams[0]; accessToken must not be null here.
	 String[] mStringParams = {accessToken.getToken()};
	 r.setStringParams(mStringParams);
	 Cocos2dxActivityExtension.shared().getGlView().queueEvent( r );
	 
	}

	@Override
	public void onError(Exception error) {
		 FBRunnable r = new FBRunnable(){
			 public void run() {
				 // The first argument is the cancelled flag; error and failure paths pass 0.
				 FBLoginDelegate.nativeFbDidNotLogin(0, mIntParams[0]);
			 }
	 }; 
		 
		 int[] mIntParams = {mIdDelegate};
		 r.setIntParams(mIntParams);
		 Cocos2dxActivityExtension.shared().getGlView().queueEvent( r );
		 
	}

	@Override
	public void onFailure() {
		 FBRunnable r = new FBRunnable(){
			 public void run() {
				 FBLoginDelegate.nativeFbDidNotLogin(0, mIntParams[0]);
			 }
	 }; 
		 
		 int[] mIntParams = {mIdDelegate};
		 r.setIntParams(mIntParams);
		 Cocos2dxActivityExtension.shared().getGlView().queueEvent( r );
		 
	}

	@Override
	public void onSuccess(LoginResult loginResult) {
		FBRunnable r = new FBRunnable(){
			 public void run() {
				 FBLoginDelegate.nativeFbDidLogin(mIntParams[0]);
			 }
	 }; 
		 
		 int[] mIntParams = {mIdDelegate};
		 r.setIntParams(mIntParams);
		 // The token is stored with the event, but run() passes only the delegate id to native
		 // code.
		 String[] mStringParams = {loginResult.getAccessToken().getToken()};
		 r.setStringParams(mStringParams);
		 Cocos2dxActivityExtension.shared().getGlView().queueEvent( r );
	}

	@Override
	public void onError(FacebookException error) {
		 FBRunnable r = new FBRunnable(){
			 public void run() {
				 FBLoginDelegate.nativeFbDidNotLogin(0, mIntParams[0]);
			 }
	 }; 
		 
		 int[] mIntParams = {mIdDelegate};
		 r.setIntParams(mIntParams);
		 Cocos2dxActivityExtension.shared().getGlView().queueEvent( r );
		 
	}
	
	/**
	 * Called by FacebookHelper right after construction and before the callback is registered with
	 * the SDK.
	 */
	void setDelegate(int aDelegate){
		mIdDelegate = aDelegate;
	}
	
	static native void nativeFbDidLogin(int aDelegate);
	 static native void nativeFbDidNotLogin(int cancelled, int aDelegate);
	 static native void nativeFbDidLogout(int aDelegate);
	 static native void nativeFbSessionInvalidated(int aDelegate);
 

}
