/*
 * Builds intents for shop results: browse pages, product lists, product details and the web view
 * fallback. The intents built here put the shop's enum name under "Owner", or an empty string for
 * a null shop, and set an action that ShopHelper looks up for that shop. Page models and request
 * urls travel as serializable extras. Parsed-page intents come from ShopHelper, which may throw
 * UnableToParseException.
 */
package com.torroto.plaza.activities.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.plaza.activities.BrowseActivity;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.shops.Shop;
import com.torroto.utils.ShopHelper;

public class IntentHandlerUtil {

	/**
	 * Carries the url that could not be parsed. The second constructor also carries an intent the
	 * caller can start instead; the cause-only constructor leaves that intent null.
	 */
	public static class UnableToParseException extends Exception {
		private String url;
		private Intent fallBackIntent;

		public UnableToParseException(String aUrl, Throwable throwable) {
			super(throwable);
			this.url = aUrl;
		}

		public UnableToParseException(String aUrl, Intent aResultIntent) {
			this.setFallBackIntent(aResultIntent);
			this.setUrl(aUrl);
		}

		public Intent getFallBackIntent() {
			return fallBackIntent;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setFallBackIntent(Intent fallBackIntent) {
			this.fallBackIntent = fallBackIntent;
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * The url goes under "Request" and the model under "Result", the same keys getProducts uses,
	 * while getListResultIntent puts the url under "ID".
	 */
	public static Intent getBrowseIntent(Context context, Shop owner, PageModel model, String url) {

		Intent result = new Intent(context, BrowseActivity.class);
		result.setAction(ShopHelper.getBrowseAction(owner));
		result.putExtra("Owner", owner != null ? owner.name() : "");

		Bundle extras = new Bundle();
		extras.putSerializable("Request", url);
		extras.putSerializable("Result", model);

		result.putExtras(extras);

		return result;
	}

	public static Intent getFallBackIntent(final Context context, Shop owner, final String url) {
		// The web view intent is built without a title, so createOpenUrlIntent leaves the title
		// extra out.
		return ActivityUtils.createOpenUrlIntent(context, owner, url, null);
	}

	public static Intent getParsedPageIntent(final Context context, final AsyncResult<PageModel> res, final String url,
			Shop owner) throws UnableToParseException {
		return ShopHelper.getParsedPageIntent(context, res, url, owner);
	}

	/**
	 * aResult must not be null; only its product detail is passed on.
	 */
	public static Intent getProductDetail(final Context aContext, Shop owner, final PageModel aResult) {
		return getProductDetail(aContext, owner, aResult.getProductDetail());
	}

	public static Intent getProductDetail(final Context context, Shop owner, final ProductModel aProd) {
		// A null context gives null. getProductDetailIntent then throws on putExtra and uses its
		// fallback.
		if (context == null) {
			return null;
		}

		String productDetailAction = ShopHelper.getProductDetailAction(owner);

		Intent detailIntent = new Intent(context, ProductDetailActivity.class);
		detailIntent.putExtra("Owner", owner != null ? owner.name() : "");
		detailIntent.setAction(productDetailAction);
		detailIntent.putExtra("PRODUCT", aProd);

		return detailIntent;
	}

	/**
	 * Get intent for the product list result view.
	 * 
	 * @param context
	 * @param owner
	 * @param aResult
	 * @param aRequest
	 * @return
	 */
	public static Intent getProducts(Context context, Shop owner, PageModel aResult, final String aRequest) {
		// The action is chosen per shop by ShopHelper, and the intent targets ListResultActivity.
		String productsAction = ShopHelper.getProductsAction(owner);

		Intent request = new Intent(context, ListResultActivity.class);
		request.setAction(productsAction);
		request.putExtra("Owner", owner != null ? owner.name() : "");
		Bundle extras = new Bundle();
		extras.putSerializable("Request", aRequest);
		extras.putSerializable("Result", aResult);

		request.putExtras(extras);

		return request;
	}
}
