/*
 * Runs the game activity: onCreate builds the platform helpers and publishes the instance for the
 * static methods that native code calls, and lifecycle callbacks are passed on to those helpers.
 * Calls from native code move to the UI thread with runOnUiThread for dialogs, intents and image
 * saving, while results go back to native code on the GL thread through runOnGLThread.
 * onActivityResult lets the Facebook helper see every result before dispatching on the request
 * code. Most steps sit in try blocks that print the exception and carry on.
 */
package com.caldavo.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;

import com.devtodev.analytics.external.DTDLogLevel;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.analytics.DTDAnalyticsConfiguration;
import com.ironsource.mediationsdk.IronSource;
import com.caldavo.columbus.OpenUDID_manager;
import com.caldavo.facebook.FacebookHelper;
import com.caldavo.purchases.PurchasesHalper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Game activity that owns the platform helpers. The newest instance is kept in a static field and
 * reached through shared().
 */
public class Cocos2dxActivityExtension extends Cocos2dxActivity
{
    /**
     * Set by each onCreate, so a later instance replaces an earlier one.
     */
    private static Cocos2dxActivityExtension inst;

    protected GooglePlusManager mGooglePlusManager = null;
    protected FacebookHelper mFacebook = null;
    protected String mVersion = "";
    /**
     * Created in onCreateView; the Facebook delegates queue their native callbacks on this view,
     * so it must exist before any login or request completes.
     */
    protected Cocos2dxGLSurfaceView mGlView = null;
    protected CVideoPlayer mIntroPlayer = null;
    protected PurchasesHalper mPurchaseHelper = null;
    protected StatisticsManager mStatisticManager = null;
    protected OfferwallManager mOfferwallManager = null;
    protected ObbHelper mObbHelper = null;

    /**
     * Returns 1 when the screen diagonal is at least 7 inches, computed from pixel size over
     * densityDpi; for example 1200x1920 at 240 dpi gives 5 by 8 inches, about 9.43 diagonal, so 1,
     * while 1080x1920 at 480 dpi gives about 4.59, so 0. Any exception yields 0.
     */
    public static int getIsTable(){
    	 try{
    		 Display display = shared().getWindowManager().getDefaultDisplay();
    	        
    	        
    	         DisplayMetrics metrics = new DisplayMetrics();
    	         display.getMetrics(metrics);
    	 	 	
    	         int width = metrics.widthPixels;  // ширина в пикселях
    	         int height = metrics.heightPixels; // высота в пикселях
    	         int density = metrics.densityDpi;  // плотность DPI
    	        
    	         double x = (double) width / density;  // приведение ширины к дюймам
    	         double y = (double) height / density; // приведение высоты к дюймам
    	         double screenInches = Math.sqrt(x*x + y*y);
    	         return screenInches >= 7? 1 : 0;
   
    	   }catch(Exception e){
    		   e.printStackTrace();
    	   }
    	   
    	   return 0;
    }
    
    
    public static String nativeGetCurrentLanguage()
    {
        return shared( ).getCurrentLanguage( );
    }

    public FacebookHelper getFacebook()
    {
        return mFacebook;
    }

    public static void nativePlayIntro(String aVideo, int aNoSkip)
    {
        shared( ).playIntro( aVideo, aNoSkip );
    }

    public static void nativePause( )
    {
    }

    public static void nativePostPhoto(byte[] anArr, int len, int w, int h, int aX, int aY)
    {
    	JNIHelperExtension.getBitmapFromCppByteArray(anArr, w, h);
    }

    public static void nativeResume( )
    {
    }

    public static void openUrl( final String aPath )
    {
        shared( ).runOnUiThread( new Runnable( )
        {
            @Override
            public void run( )
            {
                try
                {
                    String path = aPath;
                    if ( !( path.startsWith( "http://" ) || path.startsWith( "https://" ) ) )
                        path = "http://" + path;
                    Intent myIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( path ) );
                    shared( ).startActivityForResult( myIntent, 1111111 );
                }
                catch ( Exception e )
                {
                    e.printStackTrace( );
                }
            }
        } );
    }

    /**
     * Only hops to the UI thread; the bitmap conversion and gallery insert happen in
     * SaveImageRunnable.run, which prints rather than throws on failure.
     */
    public static void saveImageToGallery(byte[] anArr, int w, int h)
    {
        try
        {
            final SaveImageRunnable saveImageRun = new SaveImageRunnable( ).setPhotoByte( anArr ).setW( w ).setH( h );
            shared( ).runOnUiThread( saveImageRun );
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
        }
    }

    static native void nativeOnBackClick( );
    
    public static native void nativeEndIntroVideo( );

    /**
     * Get current instance & context.
     *
     * @return the current cocos instance.
     */
    public static Cocos2dxActivityExtension shared( )
    {
        // Null until the first onCreate has run.
        return inst;
    }

    /**
     * Back is handled on release: the press is always consumed so the default back action never
     * starts, and the release sends nativeOnBackClick on the GL thread and returns true. With
     * Device.mIsLockBackBtn set, the release returns false and native code is not told, so back
     * does nothing. Other keys, and any exception, fall through to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent( KeyEvent event )
    {
        try
        {
            if ( event.getAction( ) == KeyEvent.ACTION_UP )
            {
                if ( event.getKeyCode( ) == KeyEvent.KEYCODE_BACK )
                {
                    if ( Device.mIsLockBackBtn )
                    {
                        return false;
                    }

                    runOnGLThread( new Runnable( )
                    {
                        @Override
                        public void run( )
                        {
                            nativeOnBackClick( );
                        }
                    } );
                    return true;
                }
            }
            else if ( event.getAction( ) == KeyEvent.ACTION_DOWN )
            {
                switch ( event.getKeyCode( ) )
                {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
        }
        return super.dispatchKeyEvent( event );
    }

    public String getCurrentLanguage( )
    {
        // Language code of the current configuration locale, as returned by Locale.getLanguage.
        return getResources( ).getConfiguration( ).locale.getLanguage( );
    }

    public Cocos2dxGLSurfaceView getGlView( )
    {
        return mGlView;
    }

    public GooglePlusManager getGooglePlusManager( )
    {
        return mGooglePlusManager;
    }

    public ObbHelper getObbHelper( )
    {
        return mObbHelper;
    }

    public OfferwallManager getOfferwallManager( )
    {
        return mOfferwallManager;
    }

    public PurchasesHalper getPurchasesHalper( )
    {
        return mPurchaseHelper;
    }

    public StatisticsManager getStatisticManager( )
    {
        return mStatisticManager;
    }

    public String getVersion( )
    {
        return mVersion;
    }

    /**
     * The Facebook helper sees every result first, whatever the request code, then one branch
     * handles the code; an exception in either is printed and super.onActivityResult still runs.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        Log.e("Columbus", "onActivityResult 1");
        try
        {
            getFacebook( ).onActivityResult( this, requestCode, resultCode, data );
            if ( requestCode == Constants.CODE_VIDEO_PLAYER_ACTIVITY )
            {
            	// Both a normal finish and a cancel of the video player end the intro in native
            	// code; other result codes send nothing.
            	if ( resultCode == RESULT_OK )
                {
                    runOnGLThread( new Runnable( )
                    {
                        @Override
                        public void run( )
                        {
                            nativeEndIntroVideo( );
                        }
                    } );
                }
                else if ( resultCode == RESULT_CANCELED )
                {
                    runOnGLThread( new Runnable( )
                    {
                        @Override
                        public void run( )
                        {
                            nativeEndIntroVideo( );
                        }
                    } );
                }
            }
            else if ( requestCode == Constants.CODE_PURCHASES_ACTIVITY )
            {
                mPurchaseHelper.mHelper.handleActivityResult( requestCode, resultCode, data );
            }
            else if ( requestCode == Constants.CODE_FACEBOOK_ACTIVITY )
            {
                // already handled by the Facebook helper above
            }
            else if ( requestCode == Constants.OFFERWALL_REQUEST_CODE )
            {
                // Any result under the offerwall code triggers a reward check, whatever resultCode
                // says.
                mOfferwallManager.checkReward( );
            }
            else if ( requestCode == Constants.RC_SIGN_IN )
            {
                mGooglePlusManager.onActivityResult( requestCode, resultCode, data );
            }
            else if ( requestCode == 87878 ) { 
	               Log.w( "Island Empire", "onActivityResult" ); 
	               Log.w( "Island Empire", "onActivityResult 1" ); 
	               if ( resultCode == 10001 ) 
	           { 
	           	Log.w( "Island Empire", "onActivityResult 2" ); 
	            mGooglePlusManager.disconnect();
	           	Log.w( "Island Empire", "onActivityResult 3" );
	           } 
		        GooglePlusManager.nativeOnEndLogin();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
        }
        Log.e("Columbus", "onActivityResult 2");
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onBackPressed( )
    {
        super.onBackPressed( );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Each new instance becomes the one shared() returns and sets up its own helpers, so a
        // recreated or relaunched activity does not leave shared() on a destroyed one.
        inst = this;
        // One try covers all setup, so a throw stops it early and leaves that helper and every one
        // after it null; for example a failed version lookup leaves mFacebook null. onStart,
        // onStop and onResume null-check the helpers they use.
        try
        {
            // Version name of the installed package, later returned by getVersion.
            mVersion = getPackageManager( ).getPackageInfo( inst.getPackageName( ), 0 ).versionName;

            mFacebook = new FacebookHelper( this );

            mObbHelper = new ObbHelper( this );

            mStatisticManager = new StatisticsManager( this );

            DTDAnalyticsConfiguration config = new DTDAnalyticsConfiguration();
            config.setLogLevel(DTDLogLevel.Error);

            // The build flag from Constants.isAmazonDefine chooses which key the analytics SDK is
            // initialized with.
            if(Constants.isAmazonDefine() == 0)
            	DTDAnalytics.INSTANCE.initialize( "YOUR_DEVTODEV_APP_KEY", config, this );
            else{
            
            	DTDAnalytics.INSTANCE.initialize( "", config, this );
            }

            // openUDID
            OpenUDID_manager.sync( getContext( ) );
            Device.getIsConnect( );

            mOfferwallManager = new OfferwallManager( );

            checkForCrashes( );
            checkForUpdates( );
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView( )
    {
        mGlView = new Cocos2dxGLSurfaceView( this );
        // Arguments are red, green, blue, alpha, depth and stencil bits: an RGB565 surface with no
        // alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        mGlView.setEGLConfigChooser( 5, 6, 5, 0, 16, 8 );

        return mGlView;
    }

    @Override
    public void onDestroy( )
    {
        try
        {
            super.onDestroy( );
            mPurchaseHelper.onDestroy( );
            mStatisticManager.onDestroy( );
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
        }
    }

    @Override
    public void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        try
        {
            // Replaces the launch intent so later getIntent calls see this one.
            setIntent( intent );
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
        }
    }

    @Override
    public void onPause( )
    {
        try
        {
        	Log.e("Columbus", "onPause 1");
        	
            super.onPause( );
            Log.e("Columbus", "onPause 2");
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
        }
        
        // Outside the try, so IronSource is paused even if super.onPause throws.
        IronSource.onPause (this);
    }

    @Override
    public void onResume( )
    {
        try
        {
        	Log.e("Columbus", "onResume 1");
        	super.onResume( );
            Log.e("Columbus", "onResume 2");
            if ( mGooglePlusManager != null )
            {
                mGooglePlusManager.onResume( );
            }
            
            Log.e("Columbus", "onResume 3");
            IronSource.onResume (this);
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
        }
    }

    @Override
    protected void onStart( )
    {
        super.onStart( );
        	
        try
        {
            // onCreate may have stopped before creating the OBB helper, hence the check here and
            // in onStop.
            if ( mObbHelper != null ){
            	
            	mObbHelper.onStart( );
            	
            }
                
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
            
        }
        
        
    }

    @Override
    protected void onStop( )
    {
        super.onStop( );
        try
        {
            if ( mObbHelper != null ){
            	mObbHelper.onStop( );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
        }
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged( hasFocus );

        Log.e("Columbus", "onWindowFocusChanged");
    }

    /**
     * Starts CVideoPlayer with the video path and skip flag as extras; its result returns under
     * CODE_VIDEO_PLAYER_ACTIVITY, where onActivityResult turns it into nativeEndIntroVideo.
     */
    public void playIntro( final String aVideo, final int aNoSkip )
    {
        runOnUiThread( new Runnable( )
        {
            @Override
            public void run( )
            {
                Intent introPlayer = new Intent( Cocos2dxActivityExtension.this, CVideoPlayer.class );
                introPlayer.putExtra( "video_path", aVideo );
                introPlayer.putExtra( "is_no_skip", aNoSkip );
                shared( ).startActivityForResult( introPlayer, Constants.CODE_VIDEO_PLAYER_ACTIVITY );
            }
        } );
    }

    /**
     * Shows a one-button alert on the UI thread; pressing the button sends
     * nativeWindowClickDelegate(aDelegate) on the GL thread. Because the dialog is cancelable,
     * dismissing it with back sends no callback.
     */
    public static void nativeOpenNativeWindow(final int aDelegate, final String aTitleStr, final String aDicrStr, final String aBtnFirst){
    	try{
    	  shared()
    	                    .runOnUiThread( new Runnable()
    	                    {
    	                        public void run()
    	                        {

    								AlertDialog.Builder builder = new AlertDialog.Builder(shared());
    								builder.setMessage(aDicrStr);
    								builder.setTitle(aTitleStr);
    								builder.setCancelable(true);

    								builder.setPositiveButton(aBtnFirst,
    										new DialogInterface.OnClickListener() {
    											public void onClick(DialogInterface dialog,
    													int which) {
    												shared()
    												.runOnGLThread( new Runnable()
    					                            {
    					                                public void run()
    					                                {
    					                                	 // Posted to the GL thread so the native handler runs
    					                                	 // where the other native callbacks run.
    					                                	 nativeWindowClickDelegate(aDelegate);
    					                                }
    					                            });
    												
    											}
    										});

    								AlertDialog alert = builder.create();
    								alert.show();
    	                           

    	                        }
    	                    } );
    	   
    	   }catch(Exception e){
    		   e.printStackTrace();
    	   }
    }
    
    static native void nativeWindowClickDelegate( int aDelegate);
    
    /**
     * Holds the raw pixel bytes and size for one gallery save; the setters return this so
     * saveImageToGallery can chain them before posting the runnable.
     */
    public static class SaveImageRunnable implements Runnable
    {
        public int w;
        public int h;
        public byte[] mPhotoByte;

        @Override
        public void run( )
        {
            try
            {
                Bitmap bitmap = JNIHelperExtension.getBitmapFromCppByteArray( mPhotoByte, w, h );

                // Inserts the bitmap into the media store under the title Columbus, using the
                // current activity's content resolver.
                MediaStore.Images.Media.insertImage( shared( ).getContentResolver( ), bitmap, "Columbus", "" );
            }
            catch ( Exception e )
            {
                e.printStackTrace( );
            }
        }

        public SaveImageRunnable setH( int h )
        {
            this.h = h;
            return this;
        }

        public SaveImageRunnable setPhotoByte( byte[] mPhotoByte )
        {
            this.mPhotoByte = mPhotoByte;
            return this;
        }

        public SaveImageRunnable setW( int w )
        {
            this.w = w;
            return this;
        }
    }

    /**
     * Empty hooks called at the end of onCreate.
     */
    private void checkForCrashes( )
    {
    }

    private void checkForUpdates( )
    {
    }
}
