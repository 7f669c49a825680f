/* Stand-in for Play Billing's purchase (billing service, not rebuilt): none is ever made here. */
package com.android.billingclient.api;

public class Purchase {
}
