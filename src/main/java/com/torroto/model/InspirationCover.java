/*
 * Parcelable holder for a category cover with a title, an image URL and a category key, which are
 * written to and read from the Parcel in that order.
 */
package com.torroto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InspirationCover implements Parcelable {

    private String cat;
    private String imageUrl;
    private String title;

    /**
     * The only constructor, used through CREATOR. It must read title, imageUrl and cat in the same
     * order writeToParcel writes them.
     */
    protected InspirationCover(Parcel in) {
        title = in.readString();
        imageUrl = in.readString();
        cat = in.readString();
    }

    public static final Creator<InspirationCover> CREATOR = new Creator<InspirationCover>() {
        @Override
        public InspirationCover createFromParcel(Parcel in) {
            return new InspirationCover(in);
        }

        @Override
        public InspirationCover[] newArray(int size) {
            return new InspirationCover[size];
        }
    };

    public String getCat() {
        return cat;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setCat(final String cat) {
        this.cat = cat;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor, or the fields come back
        // swapped.
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(cat);
    }
}
