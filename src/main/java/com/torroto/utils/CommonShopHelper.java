/*
 * Static helpers that map shop and mode category enums to drawable and string resources and route
 * the user to list-result screens. For any constant not listed in their switch, the resource
 * mappers fall back to the launcher icon or the app_name string, or to null in getCategoryTitle.
 * The navigation helpers for categories, mode categories and refinements all pass an id as the
 * search URL into gotoListResult, which delegates to ActivityUtils. gotoParsedCampaign is the one
 * asynchronous path: it runs a parse loader for a campaign and opens the screen chosen from the
 * parsed page.
 */
package com.torroto.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.torroto.model.Notification;
import com.torroto.model.PageModel;
import com.torroto.model.RefinementModel;
import com.torroto.mto.ModeCategory;
import com.torroto.mto.ShopCategory;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.BaseActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.IntentHandlerUtil;
import com.torroto.plaza.adapter.CampaignAdapter;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.plaza.loaders.ModeCategoryLoader;
import com.torroto.plaza.loaders.ShopCategoryLoader;
import com.torroto.shops.Shop;

import java.util.Arrays;
import java.util.Comparator;

public class CommonShopHelper {

	/**
	 * A null cat throws NullPointerException at the switch, as it does in every enum switch in
	 * this class.
	 */
	public static int getCategoryLogo(ShopCategory.Category cat) {
		int id = R.mipmap.ic_launcher;
		switch (cat) {
			case BLOEMEN_KADO_BONNEN :
				id = R.drawable.cat_flower;
				break;
			case BABY_KIND :
				id = R.drawable.cat_baby;
				break;
			case BOOK_ENTERTAINMENT :
				id = R.drawable.cat_entertainment;
				break;
			case ELECTRONICA :
				id = R.drawable.cat_electronica;
				break;
			case MOOI_GEZONDHEID :
				id = R.drawable.cat_mooi_gezondheid;
				break;
			case MODE :
				id = R.drawable.cat_mode;
				break;
			case SPORT_VRIJETIJD :
				id = R.drawable.cat_sport;
				break;
			case HUISHOUD :
				id = R.drawable.cat_household;
				break;
			case WOON_SLAPEN :
				id = R.drawable.cat_wonen_slapen;
				break;
			case TUIN_KLUSSEN :
				id = R.drawable.cat_tuin;
				break;
			case DIEREN :
				id = R.drawable.cat_pets;
				break;
			case INTIMITEIT :
				id = R.drawable.cat_intimity;
				break;
			case GIFTS :
				id = R.drawable.cat_gift;
				break;
		}
		return id;
	}

	/**
	 * Returns null for a constant without a case, so callers must handle a missing title.
	 */
	public static String getCategoryTitle(Context context, ShopCategory.Category cat) {
		String title = null;
		switch (cat) {
			case BLOEMEN_KADO_BONNEN :
				title = context.getString(R.string.bloemen_kado_bonnen);
				break;
			case BABY_KIND :
				title = context.getString(R.string.baby_kind);
				break;
			case BOOK_ENTERTAINMENT :
				title = context.getString(R.string.book_entertainment);
				break;
			case ELECTRONICA :
				title = context.getString(R.string.electronica);
				break;
			case MOOI_GEZONDHEID :
				title = context.getString(R.string.mooi_gezondheid);
				break;
			case MODE :
				title = context.getString(R.string.mode);
				break;
			case SPORT_VRIJETIJD :
				title = context.getString(R.string.sport_vrijetijd);
				break;
			case HUISHOUD :
				title = context.getString(R.string.huishoud);
				break;
			case WOON_SLAPEN :
				title = context.getString(R.string.woon_slapen);
				break;
			case TUIN_KLUSSEN :
				title = context.getString(R.string.tuin_klussen);
				break;
			case DIEREN :
				title = context.getString(R.string.dieren);
				break;
			case INTIMITEIT :
				title = context.getString(R.string.intimiteit);
				break;
			case GIFTS :
				title = context.getString(R.string.gifts);
				break;
		}
		return title;
	}

	public static Intent getListResultIntent(BaseActivity activity, Shop shop, String categoryUrl) {
		return ActivityUtils.getListResultIntent(activity, shop, categoryUrl, null);
	}

	public static int getModeCategoryLogo(ModeCategory.Category cat) {
		int id = R.mipmap.ic_launcher;
		switch (cat) {
			case MALE_CLOTHES :
				id = R.drawable.male_clothes;
				break;
			case MALE_ACCESSORIES :
				id = R.drawable.male_acc;
				break;
			case MALE_SHOES :
				id = R.drawable.male_shoes;
				break;
			case FEMALE_CLOTHES :
				id = R.drawable.female_clothes;
				break;
			case FEMALE_SHOES :
				id = R.drawable.female_shoes;
				break;
			case FEMALE_ACCESSORIES :
				id = R.drawable.female_acc;
				break;
			case KIDS_CLOTHES :
				id = R.drawable.kids_cloths;
				break;
			case KIDS_SHOES :
				id = R.drawable.kids_shoes;
				break;
			case XXL :
				id = R.drawable.xxl;
				break;
		}
		return id;
	}

	/**
	 * Supplies the product-type line shown next to getModeCategoryTitle; XXL counts as clothes
	 * here.
	 */
	public static int getModeCategorySubtitle(ModeCategory.Category cat) {
		int title = R.string.app_name;
		switch (cat) {
			case MALE_CLOTHES :
			case FEMALE_CLOTHES :
			case KIDS_CLOTHES :
			case XXL :
				title = R.string.cat_clothes;
				break;
			case MALE_ACCESSORIES :
				title = R.string.cat_accessories;
				break;
			case MALE_SHOES :
				title = R.string.cat_shoes;
				break;
			case FEMALE_SHOES :
				title = R.string.cat_shoes;
				break;
			case FEMALE_ACCESSORIES :
				title = R.string.cat_accessories;
				break;
			case KIDS_SHOES :
				title = R.string.cat_shoes;
				break;
		}
		return title;
	}

	public static int getModeCategoryTitle(ModeCategory.Category cat) {
		int title = R.string.app_name;
		switch (cat) {
			case MALE_CLOTHES :
			case MALE_ACCESSORIES :
			case MALE_SHOES :
				title = R.string.cat_male;
				break;
			case FEMALE_CLOTHES :
			case FEMALE_SHOES :
			case FEMALE_ACCESSORIES :
				title = R.string.cat_female;
				break;
			case KIDS_CLOTHES :
			case KIDS_SHOES :
				title = R.string.cat_kids;
				break;
			case XXL :
				title = R.string.cat_xxl;
				break;
		}
		return title;
	}

	/**
	 * Shop.values() returns a fresh array on each call, so sorting it leaves the enum untouched.
	 * Shops come out in ascending getOrder(), and because Arrays.sort on objects is stable, equal
	 * orders keep their declaration order. Example: orders 3, 1, 2 come out as 1, 2, 3.
	 */
	public static Shop[] getOrderedShops() {
		Shop shops[] = Shop.values();

		Arrays.sort(shops, new Comparator<Shop>() {
			@Override
			public int compare(Shop itemA, Shop itemB) {
				return itemA.getOrder() - itemB.getOrder();
			}
		});

		return shops;
	}

	/**
	 * Returns the first declared shop; when isSingleShop() is true, this is the only shop.
	 */
	public static Shop getSingleShopOwner() {
		return Shop.values()[0];
	}

	/**
	 * The category id is used directly as the list URL.
	 */
	public static void gotoCategory(BaseActivity activity, ShopCategoryLoader.Category cat, Shop owner) {
		gotoListResult(activity, owner, cat.id);
	}

	public static void gotoListResult(BaseActivity activity, Shop shop, String searchUrl) {
		ActivityUtils.gotoListResult(activity, shop, searchUrl, null);
	}

	public static void gotoModeCategory(BaseActivity activity, ModeCategoryLoader.Category cat, Shop owner) {
		gotoListResult(activity, owner, cat.id);
	}

	/**
	 * Does nothing when the fragment is detached or the campaign is null; otherwise it shows the
	 * spinner until the loader finishes.
	 */
	public static void gotoParsedCampaign(final BaseFragment frag, final Notification campaign) {
		if (!frag.isAdded()) {
			return;
		}

		if (campaign == null)
			return;

		frag.startSpinner();

		// Adding the owner's id to the base campaign loader id gives each owner id its own loader
		// id.
		frag.loadAsyncData(CampaignAdapter.CAMPAIGN_LOADER_ID + campaign.getOwner().getId(), null,
				new LoaderManager.LoaderCallbacks<AsyncResult<PageModel>>() {

			@Override
			public Loader<AsyncResult<PageModel>> onCreateLoader(int id, Bundle args) {
				return ShopHelper.getParseLoader(frag.getBaseActivity(), campaign.getItemId(),
						campaign.getOwner(),null);
			}

			@Override
			public void onLoadFinished(Loader<AsyncResult<PageModel>> loader,
									   AsyncResult<PageModel> data) {
				// The fragment may have been detached while loading; without this check, starting
				// an activity from a detached fragment would throw.
				if (!frag.isAdded()) {
					return;
				}
				frag.stopSpinner();

				Intent intent = null;
				try {
					intent = IntentHandlerUtil.getParsedPageIntent(frag.getBaseActivity(), data,
							campaign.getItemId(), campaign.getOwner());
				} catch (IntentHandlerUtil.UnableToParseException e) {
					intent = e.getFallBackIntent();
				}

				frag.startActivity(intent);
				return;
			}

			@Override
			public void onLoaderReset(Loader<AsyncResult<PageModel>> loader) {
			}
		}, true);
	}

	public static void gotoRefinement(BaseActivity activity, RefinementModel model, Shop owner) {
		gotoListResult(activity, owner, model.getId());
	}

	/**
	 * True only when the Shop enum declares exactly one constant.
	 */
	public static boolean isSingleShop() {
		return Shop.values().length == 1;
	}
}
