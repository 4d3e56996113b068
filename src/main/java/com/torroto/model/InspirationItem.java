package com.torroto.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable product of an inspiration: image, title (HTML), optional price and the product page
 * URL.
 */
public class InspirationItem implements Parcelable {

    private String imageUrl;
    private String price;
    private String title;
    private String url;

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    protected InspirationItem(Parcel in) {
        imageUrl = in.readString();
        title = in.readString();
        price = in.readString();
        url = in.readString();
    }

    public static final Creator<InspirationItem> CREATOR = new Creator<InspirationItem>() {
        @Override
        public InspirationItem createFromParcel(Parcel in) {
            return new InspirationItem(in);
        }

        @Override
        public InspirationItem[] newArray(int size) {
            return new InspirationItem[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Null when the item has no price.
     */
    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(title);
        dest.writeString(price);
        dest.writeString(url);
    }
}
