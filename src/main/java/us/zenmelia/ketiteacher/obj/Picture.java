/*
 * One picture's server id and URL that can travel as a Parcelable or be serialized; of the two
 * fields, only url can be changed afterwards, through setUrl.
 */
package us.zenmelia.ketiteacher.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Holds one picture: its server id and its URL.
 */
public class Picture implements Parcelable, Serializable {
    private String pic_id;
    private String url;

    public String getPic_id() {
        return pic_id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only the URL can be replaced; pic_id keeps whatever value it got on creation or when it was
     * read from a Parcel.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: createFromParcel reads pic_id first and url second, so both methods must
        // change together.
        dest.writeString(pic_id);
        dest.writeString(url);
    }

    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            Picture picture = new Picture();
            picture.pic_id = in.readString();
            picture.url = in.readString();
            return picture;
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };
}
