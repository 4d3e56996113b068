/*
 * Groups Inspiration entries with InspirationCover entries and looks up the cover for a category.
 * Both list getters create an empty list on first use, so they never return null. Only the
 * inspirations list goes through a Parcel, so an unparceled instance has no covers until they are
 * set again.
 */
package com.torroto.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Inspirations implements Parcelable {

    private List<InspirationCover> inspirationCovers;
    private List<Inspiration> inspirations;

    public Inspirations() {
    }

    protected Inspirations(Parcel in) {
        inspirations = in.createTypedArrayList(Inspiration.CREATOR);
    }

    public static final Creator<Inspirations> CREATOR = new Creator<Inspirations>() {
        @Override
        public Inspirations createFromParcel(Parcel in) {
            return new Inspirations(in);
        }

        @Override
        public Inspirations[] newArray(int size) {
            return new Inspirations[size];
        }
    };

    /**
     * Scans the covers in order and returns the first whose category equals cat. A null cat, no
     * covers or no match gives null, and a cover with a null category never matches.
     */
    public InspirationCover getCoverForCat(final String cat) {
        if (inspirationCovers != null && cat != null) {
            for (InspirationCover cover : inspirationCovers) {
                if (cat.equals(cover.getCat())) {
                    return cover;
                }
            }
        }
        return null;
    }

    public List<InspirationCover> getInspirationCovers() {
        if (inspirationCovers == null) {
            inspirationCovers = new ArrayList<>();
        }
        return inspirationCovers;
    }

    public List<Inspiration> getInspirations() {
        if (inspirations == null) {
            inspirations = new ArrayList<>();
        }
        return inspirations;
    }

    public void setInspirationCovers(List<InspirationCover> inspirationCovers) {
        this.inspirationCovers = inspirationCovers;
    }

    public void setInspirations(List<Inspiration> inspirations) {
        this.inspirations = inspirations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only inspirations. A rebuilt instance therefore has inspirationCovers null, and
        // getCoverForCat returns null until covers are set.
        dest.writeTypedList(inspirations);
    }
}
