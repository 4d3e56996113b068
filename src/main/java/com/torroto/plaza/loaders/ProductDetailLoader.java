/*
 * Loads the detail model of one product from a given shop through ShopHelper and returns it, or
 * the failure, in an AsyncResult.
 */
package com.torroto.plaza.loaders;

import com.torroto.exceptions.TechnicalException;
import com.torroto.model.ProductModel;
import com.torroto.plaza.activities.BaseActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.AbstractDataLoader;
import com.torroto.plaza.activities.utils.IntentHandlerUtil;
import com.torroto.shops.Shop;
import com.torroto.utils.ShopHelper;

public class ProductDetailLoader extends AbstractDataLoader<ProductModel> {

    private String id;
    private final Shop owner;

    public ProductDetailLoader(BaseActivity context, String id, Shop owner){
        super(context);
        this.id = id;
        this.owner = owner;
    }

    @Override
    public AsyncResult<ProductModel> loadInBackground() {
        AsyncResult<ProductModel> result;
        try{
            //try to assign detail model
            ProductModel detailModel = ShopHelper.getProductDetailModel(owner, id);
            if (detailModel == null) {
                // A null model is reported as an UnableToParseException carrying the product id,
                // with a bare Exception as cause, instead of as a success holding null.
                throw new IntentHandlerUtil.UnableToParseException(id, new Exception());
            }
            result = new AsyncResult<ProductModel>(detailModel);
        } catch (TechnicalException e) {
            result = new AsyncResult<ProductModel>(e);
        } catch (IntentHandlerUtil.UnableToParseException e) {
            // Both caught types end up as the AsyncResult's error; other exceptions are not caught
            // here.
            result = new AsyncResult<ProductModel>(e);
        }
        return result;
    }
}
