/*
 * A Parcelable holding a single experimentGroup string, written and read back in the same order so
 * it can pass between Android components.
 */
package com.calredor.offerwall.common;

import android.os.Parcel;
import android.os.Parcelable;

public class OfferwallPayload implements Parcelable {

    public String experimentGroup;

    /**
     * Android uses this creator to rebuild instances from a Parcel and to allocate typed arrays.
     */
    public static Parcelable.Creator<OfferwallPayload> CREATOR = new Parcelable.Creator<OfferwallPayload>() {

        @Override
        public OfferwallPayload createFromParcel(Parcel source) {
            return new OfferwallPayload(source);
        }

        @Override
        public OfferwallPayload[] newArray(int size) {
            return new OfferwallPayload[size];
        }

    };

    /**
     * Reads back the one string that writeToParcel writes.
     */
    protected OfferwallPayload(Parcel in) {
        experimentGroup = in.readString();
    }

    public OfferwallPayload(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(experimentGroup);
    }

}
