/* Stand-in for Play services' task listener (Play Store service, not rebuilt). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
