package com.caldavo.lib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the intro video full screen. Finishing it returns RESULT_OK; back skips it with
 * RESULT_CANCELED unless is_no_skip is 1.
 */
public class CVideoPlayer extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    private VideoView mVideoView;
    private boolean mNoSkip;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        mNoSkip = getIntent( ).getIntExtra( "is_no_skip", 0 ) == 1;
        mVideoView = new VideoView( this );
        setContentView( mVideoView );
        mVideoView.setOnCompletionListener( this );
        mVideoView.setOnErrorListener( this );
        String path = getIntent( ).getStringExtra( "video_path" );
        if ( path != null )
        {
            mVideoView.setVideoURI( Uri.parse( path ) );
        }
        mVideoView.start( );
    }

    @Override
    public void onCompletion( MediaPlayer mp )
    {
        setResult( RESULT_OK );
        finish( );
    }

    /**
     * A video that can't be played ends the intro as if it had finished.
     */
    @Override
    public boolean onError( MediaPlayer mp, int what, int extra )
    {
        onCompletion( mp );
        return true;
    }

    @Override
    public void onBackPressed( )
    {
        if ( mNoSkip )
        {
            return;
        }
        setResult( RESULT_CANCELED );
        finish( );
    }
}
