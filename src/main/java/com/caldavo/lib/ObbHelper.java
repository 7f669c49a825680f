package com.caldavo.lib;

import android.app.Activity;
import android.util.Log;

public class ObbHelper {
    private Activity mActivity = null;

    private int mProgress = 0;
    private int mState = 0;

    public static void nativeStartDownload() {
        Log.d(TAG, ">> nativeStartDownload...");
    }

    public static int nativeGetDownloadProgress() {
        return 1;
    }

    public static int nativeGetState() {
        return  1;
    }

    public int getState() {
        return 1;
    }

    /**
     * Describes one expected expansion file: main or patch, the version code it was uploaded
     * against, and its exact size in bytes.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    private static final String TAG = "ObbHelper";

    /**
     * One main file of 242162398 bytes, about 231 MiB.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true signifies a main file
                    17, // the version of the APK that the file was uploaded
                    // against
                    242162398L // the length of the file in bytes
            )
    };

    /**
     * Writes only when the state actually changes.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
        }
    }

    public ObbHelper(Activity mainActivity) {
        mActivity = mainActivity;
    }

    protected void onStop() {}

    protected void onStart() {}

    /**
     * Expansion files are always treated as delivered.
     *
     * @return true
     */
    boolean expansionFilesDelivered() {
        Log.d(TAG, ">> expansionFiles Delivered check...");
        return true;
    }
}
