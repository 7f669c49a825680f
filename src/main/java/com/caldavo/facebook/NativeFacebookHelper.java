/*
 * Static entry points for native code, each forwarding to the FacebookHelper that the current
 * activity created in onCreate, reached through shared().getFacebook(). The dialog, photo and Open
 * Graph entries have empty bodies, and nativeRequestWithMethodName returns 0 without sending
 * anything; since graph request ids start at 1, 0 never matches a real request.
 */
package com.caldavo.facebook;

import com.caldavo.lib.Cocos2dxActivityExtension;

class NativeFacebookHelper {

	public static void nativeAuthorize(String[] appPermissions) {
		Cocos2dxActivityExtension.shared().getFacebook().authorize(appPermissions);
	}

	public static void nativeDialog(String action, int aDelegate) {
	}

	public static void nativeDialog(String action, String params, int aDelegate) {
	}

	public static String nativeGetToken() {
		return Cocos2dxActivityExtension.shared().getFacebook().getToken();
	}

	/**
	 * Must be called before authorization or requests so that login results reach native code.
	 */
	public static void nativeInitWithSessionDelegate(String appId, int aDelegate) {
		 
		Cocos2dxActivityExtension.shared().getFacebook().initWithSessionDelegate(appId, aDelegate);
	}

	 public static int nativeIsSessionValid() {
		 return Cocos2dxActivityExtension.shared().getFacebook().isSessionValid();
	
	}
	 
	 public static void nativeLogEvent(int anCommand, String anParam){
		 Cocos2dxActivityExtension.shared().getFacebook().logEvent(anCommand, anParam);
	 }

	public static void nativeLogout() {

		Cocos2dxActivityExtension.shared().getFacebook().logout();
	}
	
	public static void nativePostPhoto(byte[] photo, int len, int w, int h) {
    }
	
	public static void nativePostOGObject(String OGAction, String OGPath, int aDelegate) {
      }

	/**
	 * Returns the request id that the later completion or failure callback carries.
	 */
	public static int nativeRequestWithGraphPath(String action, int aDelegate) {

		return Cocos2dxActivityExtension.shared().getFacebook().requestWithGraphPath(action, aDelegate);
	}

	public static int nativeRequestWithGraphPath(String action, String aKey, String aVal, int aDelegate) {

		 return Cocos2dxActivityExtension.shared().getFacebook().requestWithGraphPath(action, aKey, aVal, aDelegate);
	}
	
	public static int nativeRequestWithMethodName(String methodName, String aKey, String aVal, int aDelegate){
		return 0;
	}

}
