package com.caldavo.columbus;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps one open device id per install: made on the first sync and read back from preferences on
 * later ones.
 */
public class OpenUDID_manager
{
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";

    private static String sOpenUDID = null;

    public static void sync( Context context )
    {
        SharedPreferences prefs = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
        String id = prefs.getString( PREF_KEY, null );
        if ( id == null )
        {
            id = UUID.randomUUID( ).toString( ).replace( "-", "" );
            prefs.edit( ).putString( PREF_KEY, id ).apply( );
        }
        sOpenUDID = id;
    }

    /**
     * Null until sync has run.
     */
    public static String getOpenUDID( )
    {
        return sOpenUDID;
    }
}
