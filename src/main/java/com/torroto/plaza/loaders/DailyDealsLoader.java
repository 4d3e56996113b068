/*
 * Fetches the daily deals from the shared Dao and wraps them in an AsyncResult. A missing deals
 * object or a missing product list is reported as a TechnicalException.
 */
package com.torroto.plaza.loaders;

import android.content.Context;

import com.torroto.exceptions.TechnicalException;
import com.torroto.model.Deals;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.AbstractDataLoader;
import com.torroto.shops.Dao;

public class DailyDealsLoader extends AbstractDataLoader<Deals> {

    public DailyDealsLoader(Context context) {
        super(context);
    }

    @Override
    public AsyncResult<Deals> loadInBackground() {
        AsyncResult<Deals> result;
        try {
            Deals deals = Dao.getInstance().loadDailyDeals();
            //if deals is null/empty throw exception
            if (deals == null || deals.getProducts() == null) {
                // An empty but non-null product list passes as success; only a null list is
                // rejected here.
                result = new AsyncResult<Deals>(new TechnicalException("Deals is null"));
            } else {
                //data found
                result = new AsyncResult<Deals>(deals);
            }
        } catch (Exception e) {
            result = new AsyncResult<Deals>(e);
        }
        return result;
    }

}
