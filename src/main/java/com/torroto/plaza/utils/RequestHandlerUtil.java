package com.torroto.plaza.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bol.openapi.client.request.Constants;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.shops.Shop;
import com.torroto.shops.bol.dto.URLHandlerAction;
import com.torroto.shops.bol.dto.requestDtos.ListResultRequest;
import com.torroto.shops.bol.utils.Utils;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;

import java.net.URL;
import java.net.URLDecoder;
import java.util.EnumSet;

/**
 * Turns bol.com web links into the app's own bol.com screens.
 */
public class RequestHandlerUtil {

    /**
     * Returns the intent of the app screen for a bol.com product, list or search URL, or null when
     * no app screen shows it (the page then loads as a web page).
     */
    public static Intent parseUrl(Activity activity, String url) {
        URLHandlerAction action;
        try {
            action = Utils.handleUrl(new URL(url));
        } catch (Exception e) {
            Log.e("DE_PLAZA_COM", "Unable to parse url " + url, e);
            return null;
        }
        if (action == null || action.getAction() == null) {
            return null;
        }
        Intent intent;
        switch (action.getAction()) {
            case OpenProduct: {
                // Partner links carry the product id in the value instead of the ids.
                String id = action.getIds() != null ? action.getIds() : action.getValue();
                if (StringUtil.isEmpty(id)) {
                    return null;
                }
                intent = new Intent(activity, ProductDetailActivity.class);
                intent.setAction("BOL_PRODUCT");
                intent.putExtra("PRODUCT_ID", id);
                break;
            }
            case OpenList: {
                if (StringUtil.isEmpty(action.getIds())) {
                    return null;
                }
                intent = new Intent(activity, ListResultActivity.class);
                intent.setAction("BOL_LIST_RESULT");
                Bundle bundle = new Bundle();
                bundle.putSerializable("RefinmentIds", Utils.parseRefinements(action.getIds()));
                intent.putExtras(bundle);
                break;
            }
            case Search: {
                String term = action.getValue();
                if (StringUtil.isEmpty(term)) {
                    return null;
                }
                try {
                    term = URLDecoder.decode(term, "UTF-8");
                } catch (Exception e) {
                    Log.e("DE_PLAZA_COM", e.getMessage(), e);
                }
                intent = new Intent(activity, ListResultActivity.class);
                intent.setAction("BOL_SEARCH");
                intent.putExtra("query", term);
                if (!StringUtil.isEmpty(action.getIds())) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("RefinmentIds", Utils.parseRefinements(action.getIds()));
                    intent.putExtras(bundle);
                }
                break;
            }
            default:
                // Lists of product ids (basket and share links) have no app screen.
                return null;
        }
        intent.putExtra("Owner", Shop.BOLCOM.name());
        return intent;
    }

    /**
     * A search request for the first page (10 products) with categories, products and
     * refinements, in the given category.
     */
    public static ListResultRequest createDefaultSearchRequest(String term, String categoryId) {
        ListResultRequest request = new ListResultRequest();
        request.setTerm(term);
        request.setDataOutput(EnumSet.of(Constants.DataOutput.CATEGORIES,
                Constants.DataOutput.PRODUCTS, Constants.DataOutput.REFINEMENTS));
        request.setNrProducts(10);
        request.setOffset(0L);
        if (categoryId != null) {
            request.getCategoryIds().add(categoryId);
        }
        return request;
    }
}
