/* Stand-in for Play in-app review's flow token (Play Store service, not rebuilt). */
package com.google.android.play.core.review;

public final class ReviewInfo {
}
