/*
 * Carries one attachment's url so it can be passed between Android components as a Parcelable; url
 * is the only field written to and read back from the Parcel.
 */
package us.zenmelia.ketiteacher.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one attachment of a class file or task.
 */
public class AccesseryInfo implements Parcelable {
    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must also be read back, at the same position, in
        // CREATOR.createFromParcel.
        dest.writeString(url);
    }

    public static final Creator<AccesseryInfo> CREATOR = new Creator<AccesseryInfo>() {
        @Override
        public AccesseryInfo createFromParcel(Parcel in) {
            AccesseryInfo info = new AccesseryInfo();
            info.url = in.readString();
            return info;
        }

        @Override
        public AccesseryInfo[] newArray(int size) {
            return new AccesseryInfo[size];
        }
    };
}
