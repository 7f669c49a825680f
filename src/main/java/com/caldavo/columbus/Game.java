package com.caldavo.columbus;

import android.os.Bundle;

import com.caldavo.lib.Cocos2dxActivityExtension;
import com.caldavo.lib.GooglePlusManager;
import com.caldavo.purchases.PurchasesHalper;

/**
 * Main activity. The base class sets up the shared helpers; this adds the purchases and Play Games
 * helpers that the base leaves to the game.
 */
public class Game extends Cocos2dxActivityExtension
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Only the instance that shared() returns owns the helpers.
        if ( shared( ) == this )
        {
            mPurchaseHelper = new PurchasesHalper( this );
            mGooglePlusManager = new GooglePlusManager( this );
        }
    }
}
