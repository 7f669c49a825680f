/*
 * Opens Game with the data URI of the intent that started this activity, and
 * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing Game instance in the task.
 */
package com.caldavo.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caldavo.columbus.Game;

public class NewsDetailActivity extends Activity{
	protected void onCreate(Bundle savedInstanceState) {         
		super.onCreate(savedInstanceState); 
		Intent intent = new Intent(this,Game.class);
		intent.setData(getIntent().getData());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent); 
    } 
}
