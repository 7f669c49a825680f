/*
 * Holds the log tag, debug switch, activity request codes and key strings that other classes read
 * as static members, plus one query answered by native code.
 */
package com.caldavo.lib;

public class Constants {
    public static final String TAG = "Island Empire";
    public static final boolean IS_APP_DEBUG = false;

    public static int CODE_FACEBOOK_ACTIVITY = 102;
    public static int CODE_PURCHASES_ACTIVITY = 101;
    public static int CODE_VIDEO_PLAYER_ACTIVITY = 100;
    
    /**
     * GooglePlusManager uses the first for the Play services error dialog and the second when it
     * starts a sign-in resolution.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 979510;
    public static final int RC_SIGN_IN = 5453;

    public static final String MRGS_APP_ID = "YOUR_MRGS_APP_ID";
    public static final String MRGS_CLIENT_KEY = "YOUR_MRGS_CLIENT_KEY";
    public static final String MRGS_MY_TRACKER_SDK_KEY = "YOUR_MY_TRACKER_SDK_KEY";

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    public static final String APPSFLYER_APPID = "YOUR_APPSFLYER_APP_ID";
    public static final String DEVTODEV_APPID = "YOUR_DEVTODEV_APP_ID";
    public static final String DEVTODEV_SECRET_KEY = "YOUR_DEVTODEV_SECRET_KEY";

    public static final int OFFERWALL_REQUEST_CODE = 879510;

    public static final String APPSFLYER_APPID_AMAZON = "YOUR_APPSFLYER_APP_ID";
    public static final String DEVTODEV_APPID_AMAZON = "";
    public static final String DEVTODEV_SECRET_KEY_AMAZON = "";


    public static final String BILLING_LICENSE_KEY = "YOUR_BILLING_LICENSE_KEY";

    /**
     * Implemented in native code, so the library that defines it must be loaded before the first
     * call, or the call throws UnsatisfiedLinkError.
     */
    public static native int isAmazonDefine();

       //analytics
	public static final String GOOGLE_ANALYTICS_TRAKING_ID = "YOUR_GOOGLE_ANALYTICS_TRACKING_ID";
	
}
