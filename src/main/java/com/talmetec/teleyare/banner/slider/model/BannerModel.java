/*
 * A banner item that Gson fills from the image_url and data_link JSON keys and that can be passed
 * through a Parcel. getDataUri derives an app-scheme Uri from data_link. The parcel constructor
 * reads fields in the same order that writeToParcel writes them: image_url, data_link, dataUri.
 */
package com.talmetec.teleyare.banner.slider.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BannerModel implements Parcelable {


    @SerializedName("image_url")
    private String image_url;

    @SerializedName("data_link")
    private String data_link;

    /**
     * This field is not read from JSON. It is set only when getDataUri runs, or when it is
     * restored from a parcel.
     */
    private Uri dataUri;


    /**
     * The read order must match writeToParcel exactly, or the fields are swapped.
     */
    protected BannerModel(Parcel in) {
        image_url = in.readString();
        data_link = in.readString();
        dataUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getData_link() {
        return data_link;
    }

    public void setData_link(String data_link) {
        this.data_link = data_link;
    }

    private void setDataUri(Uri dataUri) {
        this.dataUri = dataUri;
    }

    public Uri getDataUri() {
        // The Uri is rebuilt from data_link on every call, so it follows setData_link changes.
        setDataUri(Uri.parse("raveshyar://" + m_getUriSegmentOf(getData_link())));
        return dataUri;
    }

    /**
     * Only the text after the first '=' in each ';' part is used, and the key names are ignored.
     * For example, "s=news;i=5;g=abc" gives "news/5-abc" and "s=news;i=5" gives "news/5". Any part
     * count other than 3 uses the two-part form. Fewer than two parts, or a part without '=',
     * throws ArrayIndexOutOfBoundsException. A null data_link throws NullPointerException.
     */
    private static String m_getUriSegmentOf(String data_link) {

        String segment_source;
        String segment_id;
        String segment_slug;

        String[] arr = data_link.split(";");

        segment_source = arr[0].split("=")[1];
        segment_id = arr[1].split("=")[1];

        if (arr.length == 3) {
            segment_slug = arr[2].split("=")[1];
            return segment_source + "/" + segment_id + "-" + segment_slug;
        } else
            return segment_source + "/" + segment_id;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image_url);
        dest.writeString(data_link);
        dest.writeParcelable(dataUri, flags);
    }

    public static final Creator<BannerModel> CREATOR = new Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel in) {
            return new BannerModel(in);
        }

        @Override
        public BannerModel[] newArray(int size) {
            return new BannerModel[size];
        }
    };
}
