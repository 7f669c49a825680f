/*
 * Carries the settings for one notification and can be passed along as a Parcelable; writeToParcel
 * and the Parcel constructor must handle the same fields in the same order.
 */
package com.caldavo.lib;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationData implements Parcelable {

    public int badgeNumber;
    public int delay;
    public String message;
    public String caption;
    public int iconId;
    public String app;
    /**
     * Stored as 1 or 0 rather than as a boolean, so it travels through Parcel.writeInt.
     */
    public int isRepeated;

    public NotificationData (int aBadgeNumber, int aDelay, String aMessage, String   aCaption, int aIconId, Class<?> aActivity, boolean aIsRepeated) {
        setNotify(aBadgeNumber, aDelay, aMessage, aCaption, aIconId, aActivity, aIsRepeated);
    }

    private void setNotify(int aBadgeNumber, int aDelay, String aMessage, String aCaption, int aIconId, Class<?> aActivity, boolean aIsRepeated ) {
        badgeNumber = aBadgeNumber;
        delay = aDelay;
        message = aMessage;
        caption = aCaption;
        iconId = aIconId;
        // Only the class name is kept, as a String that can be parcelled, and a null aActivity
        // throws NullPointerException here.
        app = aActivity.getName();
        if( aIsRepeated == true ) {
            isRepeated = 1;
        }
        else {
            isRepeated = 0;
        }
    }

    /**
     * Shows only the badge number, for example "3".
     */
    public String toString() {
        return String.valueOf(badgeNumber);
    }

    // Parcelable //////////////////////////////////////////////////////////////////////////////////////

    public int describeContents() {
        // 0 means the parcelled data holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(badgeNumber);
        out.writeInt(delay);
        out.writeString(message);
        out.writeString(caption);
        out.writeInt(iconId);
        out.writeString(app);
        out.writeInt(isRepeated);

    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, and arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<NotificationData> CREATOR
            = new Parcelable.Creator<NotificationData>() {
        public NotificationData createFromParcel(Parcel in) {
            return new NotificationData(in);
        }

        public NotificationData[] newArray(int size) {
            return new NotificationData[size];
        }
    };

    /**
     * Reads int, int, String, String, int, String, int, matching writeToParcel, and a change to
     * either order corrupts every field read after it.
     */
    public NotificationData(Parcel in) {
        badgeNumber = in.readInt();
        delay = in.readInt();
        message = in.readString();
        caption = in.readString();
        iconId = in.readInt();
        app = in.readString();
        isRepeated = in.readInt();

    }
}
