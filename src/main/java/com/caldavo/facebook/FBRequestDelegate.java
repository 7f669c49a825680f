/*
 * Receives the response of one Graph API request and hands it to native code on the GL thread. A
 * response without a JSON object goes to nativeFbRequestOnFail with the raw response text;
 * otherwise nativeFbRequestOnComplete gets the JSON serialized as a string. Any exception while
 * building the event is printed and no callback is queued.
 */
package com.caldavo.facebook;

import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.caldavo.lib.Cocos2dxActivityExtension;

class FBRequestDelegate implements GraphRequest.Callback{
 
	private int mIdDelegate;
	private int mIdRequest;
	
	
     public void onCompleted(GraphResponse response) {
     	try{
     		Log.d("FBRequestDelegate", "onCompleted GraphResponse: >>"+ response.getRawResponse() +"<<");
     		
     		// Without a JSON object the request failed; native code gets the raw response as the failure.
     		final boolean failed = response.getJSONObject() == null;
     		FBRunnable r = new FBRunnable(){
     			 public void run() {
     				 if (failed)
     					 FBRequestDelegate.nativeFbRequestOnFail(mIntParams[1], mIntParams[0], mStringParams[0]);
     				 else
     					 FBRequestDelegate.nativeFbRequestOnComplete(mIntParams[1], mIntParams[0], mStringParams[0]);
     			 }
     	 }; 
     	 String[] mStringParams = {failed ? response.getRawResponse() : response.getJSONObject().toString()};
     	 r.setStringParams(mStringParams);
     	 
     	 // Slot 0 holds the delegate id and slot 1 the request id; the native calls take the
     	 // request id first, hence mIntParams[1] before mIntParams[0].
     	 int[] mIntParams = {mIdDelegate, mIdRequest};
     	 r.setIntParams(mIntParams);
     	 Cocos2dxActivityExtension.shared().getGlView().queueEvent( r );
     	 
     	}catch(Exception e){
     		e.printStackTrace();
     	}
     	 
    }
     public void setDelegate(int aDelegate){
    	 mIdDelegate = aDelegate;
     }
     
     public void setIdRequest(int aIdRequest){
    	 mIdRequest = aIdRequest;
     }
     
     public static native void nativeFbRequestOnComplete(int anId, int aIdDelegate, String aResponce);
     public static native void nativeFbRequestOnFail(int anId, int aIdDelegate, String aResponce);
 };
