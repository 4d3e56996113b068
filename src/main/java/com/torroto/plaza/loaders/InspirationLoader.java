/*
 * Fetches inspirations for an app id from the shared Dao, optionally narrowed by shop and
 * category. sortList then reorders the list in place before it is wrapped in an AsyncResult,
 * moving some horizontal items one slot forward.
 */
package com.torroto.plaza.loaders;

import android.content.Context;

import com.torroto.exceptions.TechnicalException;
import com.torroto.model.Inspiration;
import com.torroto.model.Inspirations;
import com.torroto.mto.ShopCategory;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.AbstractDataLoader;
import com.torroto.shops.Dao;
import com.torroto.shops.Shop;

import java.util.ArrayList;
import java.util.List;

public class InspirationLoader extends AbstractDataLoader<Inspirations> {

    private ShopCategory.Category category;
    private Shop owner;
    private String appId;



    public InspirationLoader(Context context, String appId, Shop owner, ShopCategory.Category category){
        super(context);
        this.category = category;
        this.owner = owner;
        this.appId = appId;
    }


    /**
     * Builds a new list of the same items and sets it back on the model; a null model or list is
     * left untouched. Example with V,H,V: at i=1 the sum i+incl is 1, which is odd, H is
     * horizontal and the V before it is not, so H is inserted at index 0, giving H,V. incl then
     * becomes 1. At i=2 the sum is 3, but V is not horizontal, so it is appended, giving H,V,V.
     */
    private void sortList(Inspirations inspirations){
        if(inspirations!=null && inspirations.getInspirations()!=null){
            List<Inspiration> newList = new ArrayList<Inspiration>(inspirations.getInspirations().size());
            //counter for amount horizontal included
            int incl = 0;
            //loop through list
            for(int i = 0; i<inspirations.getInspirations().size();i++){
                Inspiration inspiration = inspirations.getInspirations().get(i);
                //a horizontal item on an odd position after a vertical one moves one place up
                if ((i+incl)%2 == 0 || !inspiration.isHorizontal() || newList.get(i-1).isHorizontal() ){
                    newList.add(inspiration);
                }else {
                    newList.add(i-1,inspiration);
                }
                if(inspiration.isHorizontal()){
                    incl++;
                }
            }
            inspirations.setInspirations(newList);
        }

    }

    @Override
    public AsyncResult<Inspirations> loadInBackground() {
        AsyncResult<Inspirations> result;
        try {
            //load inspiration
            String owner = this.owner != null ? this.owner.name() : "";
            String category = this.category != null ? this.category.name(): "";
            Inspirations inspirations = Dao.getInstance().getInspirations(appId,owner,category,"187");
            //sort list
            sortList(inspirations);
            //data found
            result = new AsyncResult<Inspirations>(inspirations);
        } catch (TechnicalException e) {
            // Only TechnicalException is caught here.
            result = new AsyncResult<Inspirations>(e);
        }
        return result;
    }



}
