/*
 * Pairs a Category constant with an insertion-ordered id-to-name map and an optional ModeCategory
 * constant, and implements Android's Parcelable through a CREATOR that builds instances with the
 * Parcel constructor. The public constructor sets only category; modeCategory stays null until
 * setModeCategory is called.
 */
package com.torroto.mto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is a different class from com.torroto.model.ShopCategory, whose enum has other constants in
 * another order, so ordinals do not match between the two.
 */
public class ShopCategory implements Parcelable {
	/**
	 * Android requires a public static CREATOR field on Parcelable types; it turns a Parcel back
	 * into an instance and allocates typed arrays.
	 */
	public static final Creator<ShopCategory> CREATOR = new Creator<ShopCategory>() {
		@Override
		public ShopCategory createFromParcel(Parcel in) {
			return new ShopCategory(in);
		}

		@Override
		public ShopCategory[] newArray(int size) {
			return new ShopCategory[size];
		}
	};

	protected ShopCategory(Parcel in) {
	}

	public enum Category {
	    BOOK_ENTERTAINMENT, ELECTRONICA, MOOI_GEZONDHEID, MODE, BABY_KIND, SPORT_VRIJETIJD, HUISHOUD, WOON_SLAPEN, TUIN_KLUSSEN, DIEREN, BLOEMEN_KADO_BONNEN, INTIMITEIT, GIFTS;
	}
	
	/**
	 * Inside this class the simple name ModeCategory means this nested enum, which hides the
	 * same-package class com.torroto.mto.ModeCategory; code here that needs that class must use
	 * its full name.
	 */
	public enum ModeCategory {
	    MODE_MALE, MODE_FEMALE, MODE_KIDS, MODE_XXL, MODE_SHOES_MALE, MODE_SHOES_FEMALE, MODE_SHOES_KIDS, MODE_FEMALE_ACCESSORIES, MODE_MALE_ACCESSORIES;
	}

	private Category category;
	private final Map<String, String> idNameMap = new LinkedHashMap<>();
	private ModeCategory modeCategory;
	
	public ShopCategory(Category category) {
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

	public ModeCategory getModeCategory() {
		return modeCategory;
	}
	
	public void setCategory(Category category) {
		this.category = category;
	}
	
	public void setModeCategory(ModeCategory modeCategory) {
		this.modeCategory = modeCategory;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {

	}
}
