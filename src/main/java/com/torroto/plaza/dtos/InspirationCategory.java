/*
 * Carries a shop category together with its cover, background color and inspirations, and can be
 * sent between Android components in a Parcel. The CREATOR rebuilds an instance through the
 * protected Parcel constructor, which must read fields in the order writeToParcel writes them.
 * Title and image are read through the cover, so both need a cover to have been set.
 */
package com.torroto.plaza.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import com.torroto.model.Inspiration;
import com.torroto.model.InspirationCover;
import com.torroto.mto.ShopCategory;

import java.util.List;

public class InspirationCategory implements Parcelable {

	/**
	 * Used by the Android framework to unparcel instances; each read goes through the protected
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<InspirationCategory> CREATOR = new Parcelable.Creator<InspirationCategory>() {

		@Override
		public InspirationCategory createFromParcel(Parcel source) {
			return new InspirationCategory(source);
		}

		@Override
		public InspirationCategory[] newArray(int size) {
			// Returns an array of nulls that the framework fills in.
			return new InspirationCategory[size];
		}
	};

	private ShopCategory.Category category;
	private List<Inspiration> inspirations;
	private String bgColor;
	private InspirationCover cover;

	/**
	 * Reads fields in the same order writeToParcel writes them: color, cover, the typed list, then
	 * the category.
	 * Changing either side alone shifts every later read.
	 */
	protected InspirationCategory(Parcel in) {
		this.bgColor = in.readString();
		this.cover = in.readParcelable(InspirationCover.class.getClassLoader());
		this.inspirations = in.createTypedArrayList(Inspiration.CREATOR);
		// The category travels as a Serializable, so its class must stay serializable for the
		// round trip to work.
		this.category = (ShopCategory.Category) in.readSerializable();
	}

	/**
	 * Leaves inspirations null until setInspirations is called.
	 */
	public InspirationCategory(ShopCategory.Category category, InspirationCover cover, String bgColor) {
		this.category = category;
		this.bgColor = bgColor;
		this.cover = cover;
	}

	@Override
	public int describeContents() {
		// Zero, since no file descriptors are written into the Parcel.
		return 0;
	}

	public String getBgColor() {
		return bgColor;
	}

	public ShopCategory.Category getCategory() {
		return category;
	}

	public String getImage() {
		return cover.getImageUrl();
	}

	public List<Inspiration> getInspirations() {
		return inspirations;
	}

	public String getTitle() {
		return cover.getTitle();
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public void setCategory(ShopCategory.Category category) {
		this.category = category;
	}

	public void setInspirations(List<Inspiration> inspirations) {
		this.inspirations = inspirations;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.bgColor);
		dest.writeParcelable(this.cover, flags);
		dest.writeTypedList(inspirations);
		// Written last to match the constructor, which reads the category last.
		dest.writeSerializable(this.category);
	}

}
