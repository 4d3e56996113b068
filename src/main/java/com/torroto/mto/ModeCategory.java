/*
 * Pairs one Category constant with an insertion-ordered map from id to name, and implements
 * Android's Parcelable with the CREATOR field the platform looks up to rebuild instances.
 */
package com.torroto.mto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModeCategory implements Parcelable {
	public static final Creator<ModeCategory> CREATOR = new Creator<ModeCategory>() {
		@Override
		public ModeCategory createFromParcel(Parcel in) {
			return new ModeCategory(in);
		}

		@Override
		public ModeCategory[] newArray(int size) {
			// Returns an array of the requested size whose slots are all null.
			return new ModeCategory[size];
		}
	};

	protected ModeCategory(Parcel in) {
	}

	public enum Category {
	    /**
	     * Nine constants in the same order as ShopCategory.ModeCategory but with different names,
	     * so ordinals line up while valueOf on a name from one enum throws for the other.
	     */
	    MALE_CLOTHES, FEMALE_CLOTHES, KIDS_CLOTHES, XXL, MALE_SHOES, FEMALE_SHOES, KIDS_SHOES, FEMALE_ACCESSORIES, MALE_ACCESSORIES;
	}

	private Category category;
	private final Map<String, String> idNameMap = new LinkedHashMap<>();

	public ModeCategory(Category category) {
		this.category = category;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Category getCategory() {
		return category;
	}

	public Map<String, String> getIdNameMap() {
		return idNameMap;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {

	}
}
