/*
 * Turns bytes holding RGBA pixels into an ARGB_8888 Bitmap. convert packs each four bytes into one
 * int, and RGBA2ARGB moves alpha from the low byte to the top. getBitmapFromCppByteArray keeps the
 * result in shared static fields guarded by the class lock, and a Timer task clears them 10
 * seconds later.
 */
package com.caldavo.lib;

import android.graphics.Bitmap;

import java.util.Timer;
import java.util.TimerTask;

public class JNIHelperExtension {

    public static Bitmap image = null;
    /**
     * Only ever 0 or 1: it is 1 while a bitmap is cached and is reset to 0 by the timer task.
     */
    public static int countUse = 0;

    public static Timer mTimer = new Timer();

    public static Bitmap RGBA2ARGB(int data[], int width, int height) {
        try {
            int size = width*height;
            int[] pixels = new int[size];

            for (int i = 0; i<size; i++) {
                int p = data[i];

                int a = p & 0xff;
                // Example: 0x11223344 (R 11, G 22, B 33, A 44) becomes 0x44112233. The unsigned
                // shift keeps red's sign bit from spilling into the alpha byte once red is shifted
                // back up.
                int r = (p & 0xff000000) >>> 24;
                int g = (p & 0xff0000) >> 16;
                int b = (p & 0xff00) >> 8;

                p = (a << 24) | (r << 16) | (g << 8) | b;
                pixels[i] = p;
            }

            return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int[] convert(byte data[]) {
        try {
            // Integer division drops any trailing one to three bytes.
            int[] buffer = new int[data.length/4];
            int shift = 0;

            for (int p = 0; p < buffer.length; ++p) {
                buffer[p] = (((data[shift+0]&0xFF) << 24) | (data[shift+1]&0xFF) << 16) | ((data[shift+2]&0xFF) << 8) | (data[shift+3]&0xFF);
                shift += 4;
            }

            return buffer;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Synchronized with the timer task below, so a call never sees the cache half cleared.
    public static synchronized Bitmap getBitmapFromCppByteArray(final byte[] data, int width, int height) {
        try {
            Bitmap res = null;

            // Inside the 10-second window, later calls ignore their own arguments and return the
            // cached bitmap, including a null one cached after a failed build.
            if (countUse == 0) {
                image = RGBA2ARGB(convert(data), width, height);
                res = image;
                ++countUse;

                // Drop the cached bitmap after 10 seconds
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (JNIHelperExtension.class) {
                            countUse = 0;
                            image = null;
                        }
                    }
                }, 10000);
            }
            else {
                res = image;
            }

            return res;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
