/*
 * Base Runnable whose int and string arrays are filled before queueing and read by anonymous
 * subclasses in run().
 */
package com.caldavo.facebook;

class FBRunnable implements Runnable {
	 protected int[] mIntParams;
	 protected String[] mStringParams;
	 
	public void run() {
		
    }
	public void setIntParams(int[] aIntParams){
		mIntParams = aIntParams;
	} 
	public void setStringParams(String[] aStringParams){
		mStringParams = aStringParams;
	} 
}
