/*
 * Parcelable value object for one inspiration entry: shop, category, title, image URL,
 * description, background color and image, the active and horizontal flags kept as strings, a
 * priority and a list of InspirationItem children. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order, shop first and items last, which differs from the
 * declaration order. A new field must be added at the same position in both methods. Android
 * rebuilds instances through CREATOR.
 */
package com.torroto.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Inspiration implements Parcelable {

    private String active;
    private String bgColor;
    private String bgImage;
    
    private String cat;
    private String description;
    private String imageUrl;
    private String isHorizontal;
    private List<InspirationItem> items;
    private String prio;
    private String shop;
    private String title;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any mismatch would shift every
     * later string into the wrong field.
     */
    protected Inspiration(Parcel in) {
        shop = in.readString();
        cat = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        description = in.readString();
        bgColor = in.readString();
        bgImage = in.readString();
        active = in.readString();
        isHorizontal = in.readString();
        prio = in.readString();
        // Children are rebuilt through InspirationItem.CREATOR, so that class must also read and
        // write its fields symmetrically. A list written as null comes back as null, and getItems
        // then replaces it.
        items = in.createTypedArrayList(InspirationItem.CREATOR);
    }

    public static final Creator<Inspiration> CREATOR = new Creator<Inspiration>() {
        @Override
        public Inspiration createFromParcel(Parcel in) {
            return new Inspiration(in);
        }

        @Override
        public Inspiration[] newArray(int size) {
            return new Inspiration[size];
        }
    };

    public String getActive() {
        return active;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBgImage() {
        return bgImage;
    }

    public String getCat() {
        return cat;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
    
    public String getIsHorizontal() {
        return isHorizontal;
    }

    /**
     * On the first call with no list set, creates and stores an empty one. Callers can add to the
     * returned list and never receive null.
     */
    public List<InspirationItem> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public String getPrio() {
        return prio;
    }

    public String getShop() {
        return shop;
    }

    public String getTitle() {
        return title;
    }

    /**
     * True only for the exact lowercase text "true"; "TRUE", "1" or null give false.
     */
    public boolean isHorizontal() {
        return "true".equals(isHorizontal);
    }

    public void setActive(final String active) {
        this.active = active;
    }

    public void setBgColor(final String bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgImage(final String bgImage) {
        this.bgImage = bgImage;
    }

    public void setCat(final String cat) {
        this.cat = cat;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsHorizontal(final String isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public void setItems(final List<InspirationItem> items) {
        this.items = items;
    }

    public void setPrio(final String prio) {
        this.prio = prio;
    }

    public void setShop(final String shop) {
        this.shop = shop;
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
        dest.writeString(shop);
        dest.writeString(cat);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(description);
        dest.writeString(bgColor);
        dest.writeString(bgImage);
        dest.writeString(active);
        dest.writeString(isHorizontal);
        dest.writeString(prio);
        // Written last, to match the read order in the Parcel constructor.
        dest.writeTypedList(items);
    }
}
