/*
 * Answers device and app queries through static methods (identifiers, locale, time zone, model, OS
 * version, uptime, MAC address, network and expansion-file state) and can open an email chooser or
 * an in-app review. Most methods reach the running activity through
 * Cocos2dxActivityExtension.shared(), so that instance must exist first. Most catch any exception
 * and return a fixed default instead of throwing. The only cross-call state is mLastConnectState,
 * written by getIsConnect's worker thread and read by its next call.
 */
package com.caldavo.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.caldavo.columbus.OpenUDID_manager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class Device {
    /**
     * Result of the last finished connectivity check: 1 for connected or connecting, 0 otherwise.
     * It stays 0 until a check completes.
     */
    static int mLastConnectState = 0;
	
    /**
     * Starts true; the only change in this class is unlockBackBtn setting it to false, and nothing
     * here sets it back.
     */
    static Boolean mIsLockBackBtn = true;
    
	public Device(){ super(); }
	
    public static String getPushId(){
    	return "";
    }
    public static void startPushInit(){
    }
    public static String getUDID(){
    	String retVal = "";
    	try	{	
    		retVal = Settings.Secure.getString(Cocos2dxActivityExtension.shared().getContentResolver(), Settings.Secure.ANDROID_ID);
    	}
    	catch ( Exception e	){
    		e.printStackTrace();
    	}
    	return retVal;
    }
    
    public static String getRegistrationId(){
    	String retVal = "";
    	try	{
    		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(Cocos2dxActivityExtension.shared());
    		// register blocks until registration finishes. Any failure, including a network error,
    		// leaves the empty string.
    		retVal = gcm.register("YOUR_GCM_SENDER_ID");
    	}
    	catch ( Exception e	){
    		e.printStackTrace();
    	}
    	return retVal;
    }
    public static String getIDTelefonia(){
    	return "";
    }
    /**
     * Gives false when there is no telephony service or package manager, true on any release
     * before Eclair, and otherwise the package manager's answer. Any error or a non-Boolean result
     * also gives false.
     */
    public static boolean hasTelephony(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
         if (tm == null)
             return false;
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
                 return true;
         PackageManager pm = context.getPackageManager();
         if (pm == null)
                 return false;
         try {
                 // this is all for a single call to
                 // "return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);"
                 Method hasSystemFeatureMethod = pm.getClass().getMethod("hasSystemFeature", new Class[] { String.class });
                 Object telephonyResult = hasSystemFeatureMethod.invoke(pm, new Object[] { "android.hardware.telephony" });
                 if (telephonyResult instanceof Boolean)
                         return (Boolean) telephonyResult;
         } catch (Exception e) {
         }
         return false;
    }

    public static void unlockBackBtn() {
    	mIsLockBackBtn = false;
    }
    
    /**
     * Falls back to "1.0.0" both when getVersion returns null, which is logged, and when it
     * throws, which is not.
     */
    public static String getAppVersion(){
    	String retValue = "1.0.0";
    	try	{
	        retValue = Cocos2dxActivityExtension.shared().getVersion();
	        if ( retValue == null ) {
	        	retValue = "1.0.0";
                    Log.e(Constants.TAG, "getAppVersion NULL error");
	        }
    	}
    	catch (	Exception e ) {
            
    	} 
        return retValue;
    }
    
    public static String getSysLocale(){
    	String retVal = "en";
    	try	{
    		// Only the language part is kept, so a default locale of en_US gives "en". The
    		// fallback "en" appears only if this throws.
    		retVal = java.util.Locale.getDefault().getLanguage();
    	}
    	catch (	Exception e	){
    		e.printStackTrace();
    	} 
    	return retVal;
    }

    public static String getTimeZone(){
    	String retVal = "";
    	try	{
    		TimeZone tz = TimeZone.getDefault();
    	    retVal = tz.getID();
    	    
    	}
    	catch (	Exception e	){
    		e.printStackTrace();
    	} 
    	return retVal;
    } 

    public static String getDeviceModel(){
    	String retVal = "";
    	try	{
    		retVal = getDeviceName();
    	}
    	catch (	Exception e	){
    		e.printStackTrace();
    	}    	
    	return retVal;
    }

    public static String getOS(){
    	String retVal = "";
    	try	{
    		retVal = android.os.Build.VERSION.RELEASE;
    	}
    	catch (	Exception e	){
    		e.printStackTrace();
    	}
    	return retVal;
    }

    public static String getOpenUDID(){
    	String retVal = "";
    	try	{
	        String openUDID = OpenUDID_manager.getOpenUDID(); // no need to pass a Context parameter here
	        if ( openUDID != null ) {
	        	retVal = openUDID;
	        }
    	}
    	catch (	Exception e	){
    		e.printStackTrace();
		}	
    	return retVal;
    }
    
    public static String getAdvertisingId(){
    	String retVal = "";
    	try	{    		
    		Cocos2dxActivityExtension act = Cocos2dxActivityExtension.shared();
	        StatisticsManager statManager = act.getStatisticManager();
	        // Reads the value the StatisticsManager holds at call time instead of querying for it,
	        // so an early call returns whatever that field holds then.
	        retVal =  statManager.mAdvertisingId;
    	}
    	catch (	Exception e	){
    		e.printStackTrace();
		}	
    	return retVal;
    }

    public static long getLastRebootTime(){
    	long retVal = 0;
    	try	{
    		// Seconds since boot, not a clock time. elapsedRealtime also counts sleep, and integer
    		// division drops the remainder, so 93,500 ms gives 93.
    		retVal = SystemClock.elapsedRealtime() / 1000; 
    	}
    	catch (	Exception e	){
    		e.printStackTrace();
    	}      	
    	return retVal;
    }

    /**
     * Formats each interface's hardware address and keeps the one with the highest priority.
     * Interfaces without an address are skipped, and an exception keeps whatever was chosen before
     * it, or the empty string.
     */
    public static String getMacAddress(){
    	String retVal = "";
    	try	{
    		Iterator<NetworkInterface> it = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
    		// Starting below every priority means the first interface with an address is always
    		// taken. Because the test is strictly greater, the first of equal priority wins.
    		int bestPriority = -1;
    		while ( it.hasNext() ) {
    			NetworkInterface ni = it.next();
    			byte[] mac = ni.getHardwareAddress();
    			if ( mac == null )
    				continue;
    			StringBuilder sb = new StringBuilder();
    			int priority = 0;
    			for ( int i = 0; i < mac.length; i++ ) {
    				// For a byte argument, %X prints the unsigned value, so byte -1 becomes "FF".
    				// Bytes 0x0A and 0x1B build "0A:1B:" before the trailing colon is removed.
    				sb.append(String.format("%02X:", mac[i]));
    			}
    			if ( sb.length() > 0 )
    				sb.deleteCharAt(sb.length() - 1);
    			// prefer wlan0, then eth0, then any other interface
    			if ( ni.getName().compareTo("wlan0") == 0 ) {
    				priority = 2;
    			} else if ( ni.getName().compareTo("eth0") == 0 ) {
    				priority = 1;
    			}
    			if ( priority > bestPriority ) {
    				retVal = sb.toString();
    				bestPriority = priority;
    			}
    		}
    	}
    	catch (	Exception e	){
    	}
    	Log.d("cocos2dx", "mac address: " + retVal);
    	return retVal;
    }
    
    /**
     * If the model name already begins with the manufacturer name (case-sensitive), only the
     * capitalised model is returned. Otherwise the two are joined, so "samsung" and "SM-G960F"
     * give "Samsung SM-G960F".
     */
    public static String getDeviceName(){
    	String retVal = "";
    	try	{
    	  String manufacturer = Build.MANUFACTURER;
    	  String model = Build.MODEL;
    	  if (model.startsWith(manufacturer)) {// Some custom devices don't consider manufacturer at all.
    	    return capitalize(model);
    	  } else{ // General case
    		  retVal = capitalize(manufacturer) + " " + model;
    	  }
    	}
    	catch (	Exception e	){
    		e.printStackTrace();
    	} 
    	return retVal;
    }

    /**
     * Uppercases only the first character and leaves the rest as given. Null or empty input gives
     * an empty string.
     */
    private static String capitalize(String s) {
    	if (s == null || s.length() == 0) {
    		return "";
    	}
    	char first = s.charAt(0);
    	if (Character.isUpperCase(first)) {
    		return s;
    	}
    	else {
    		return Character.toUpperCase(first) + s.substring(1);
    	}
    } 
    
    /**
     * Returns at once with the state stored by an earlier check while a new thread refreshes it.
     * So the first call returns 0, and a change shows up only on a later call.
     */
    public static int getIsConnect() {
    	new Thread(new Runnable() {
    	    public void run() {
    	    	
    	    	try {
					ConnectivityManager conMgr = (ConnectivityManager)Cocos2dxActivityExtension.shared().getSystemService(Cocos2dxActivityExtension.shared().CONNECTIVITY_SERVICE);
					// Indices 0 and 1 are mobile connected and connecting, 2 and 3 the same for
					// Wi-Fi, and 4 and 5 are mobile and Wi-Fi disconnected. A missing network type
					// counts as false.
					Boolean states [] = {
							 ( !( conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ) ? ( conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ) : false ), 
							 ( !( conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ) ? ( conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING ) : false ),
							 ( !( conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ) ? ( conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ) : false ), 
							 ( !( conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ) ? ( conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING ) : false ),
							 ( !( conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ) ? ( conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED ) : false ),
							 ( !( conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ) ? ( conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED ) : false ), 
					};
					if ( states[0] == true || states[1] == true || states[2] == true || states[3] == true){
						mLastConnectState = 1;
					} else
					if ( states[4] == true || states[5] == true){
						mLastConnectState = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					mLastConnectState = 0;
				}
    	    }
    	  }).start();
    	return mLastConnectState;
    	
    }
    
    /**
     * Returns 1 when the expansion files are delivered, else 0. Unlike most methods here it has no
     * try, so an error reaches the caller.
     */
    public static int getIsObbDownloaded() {
    	int allow = 0;
        if ( Cocos2dxActivityExtension.shared().getObbHelper().expansionFilesDelivered() )
        	allow = 1;
        return allow;
    }

    /**
     * Expects JSON with "mail", "subject" and "body"; a missing key throws and is caught, so
     * nothing is sent. The body is written to device_info.txt at the external storage root,
     * replacing any earlier copy, and goes out only as that attachment.
     */
    public static void openEmail(String i_cmd) {
		try {
	           JSONObject obj = new JSONObject( i_cmd );
			String mail = obj.getString("mail");
			String subject = obj.getString("subject");
			String body = obj.getString("body");		

			String ES = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			File file = new File(ES, "device_info.txt");
			if ( file.isFile() )
				file.delete();
			file.createNewFile();
			byte[] fileBytes = body.getBytes();
			// Closed also when writing or flushing throws.
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(fileBytes);
				fos.flush();
			} catch (Exception e) {
				// A failed write is only logged. The chooser still opens with the file attached,
				// possibly empty.
				e.printStackTrace();
			}

			final Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			emailIntent.setType("vnd.android.cursor.item/email");			
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,			
					new String[] { mail});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					subject);
			emailIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(file));
			Cocos2dxActivityExtension.shared().startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * Requests review info, then launches the review flow with it. Neither success nor failure is
     * reported to the caller.
     */
    public static void openMarketWithRate() {
        final Activity activity = Cocos2dxActivityExtension.shared();
        final ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Launch the review flow; its result is ignored
                reviewManager.launchReviewFlow(activity, task.getResult()).addOnCompleteListener(result -> {
                });
            } else {
                String reviewErrorMessage = task.getException().getLocalizedMessage();
            }
        });
    }
}
