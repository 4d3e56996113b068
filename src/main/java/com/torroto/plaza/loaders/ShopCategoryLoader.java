/*
 * Groups shops by general shop category. loadInBackground seeds an insertion-ordered map with an
 * empty list for each of thirteen categories, in display order. For each shop from
 * CommonShopHelper.getOrderedShops it then calls populateShopCategory, which appends a ShopCat for
 * every category that shop's dao reports, so each list follows shop order. A shop adds nothing
 * when its state is not OK, or, after logging, when a TechnicalException is raised. The result is
 * always a success AsyncResult.
 */
package com.torroto.plaza.loaders;

import com.google.gson.internal.LinkedTreeMap;
import com.torroto.dao.ShopDao;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.ServerState;
import com.torroto.mto.ShopCategory;
import com.torroto.plaza.activities.BaseActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.AbstractDataLoader;
import com.torroto.shops.Shop;
import com.torroto.utils.CommonShopHelper;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopCategoryLoader extends AbstractDataLoader<Map<ShopCategory.Category, List<ShopCategoryLoader.ShopCat>>> {

    public static class Category {

        public String name;
        public String id;

        public Category(String name, String id) {
            this.name = name;
            this.id = id;
        }
    }

    /**
     * Pairs a shop with its sub-categories. Each map key becomes a Category name and its value
     * that Category's id, in the map's own iteration order.
     */
    public static class ShopCat {

        public final List<Category> categories = new ArrayList<Category>();
        public Shop owner;

        public ShopCat(Shop owner, Map<String, String> map) {
            this.owner = owner;
            if (map != null) {
                for (String key : map.keySet()) {
                    categories.add(new Category(key, map.get(key)));
                }
            }
        }
    }

    private String id;

    public ShopCategoryLoader(BaseActivity context){
        super(context);
    }

    /**
     * Reads the shop's state and loads its MTO data before deciding anything. Categories are read
     * only when the state is exactly OK, so a null state or any other value adds nothing.
     */
    private void populateShopCategory(Map<ShopCategory.Category, List<ShopCat>> map, Shop owner){
        ShopDao dao = ShopHelper.getDao(owner);
        ServerState state;
        try{
            state = dao.getState();
            dao.loadMTO();
            //if server up
            if(state != null && state.getState() == ServerState.STATE.OK){
                for(ShopCategory category : dao.getShopCategories()){
                    if(category != null){
                        ShopCategory.Category cat = category.getCategory();
                        // This add is not wrapped in its own catch, so the map must already hold a
                        // list for every category the dao can return.
                        map.get(cat).add(new ShopCat(owner,category.getIdNameMap()));
                    }
                }
            }
        }catch (TechnicalException t){
            Log.e("DE_PLAZA_COM", t.getMessage(), t);
        }
    }

    @Override
    public AsyncResult<Map<ShopCategory.Category, List<ShopCat>>> loadInBackground() {
        // LinkedTreeMap keeps insertion order, which fixes the category order callers iterate.
        Map<ShopCategory.Category, List<ShopCat>> map = new LinkedTreeMap<ShopCategory.Category, List<ShopCat>>();
        //first init the map
        map.put(ShopCategory.Category.BOOK_ENTERTAINMENT,new ArrayList<ShopCat>());
        map.put(ShopCategory.Category.ELECTRONICA, new ArrayList<ShopCat>());
        map.put(ShopCategory.Category.MOOI_GEZONDHEID,new ArrayList<ShopCat>());
        map.put(ShopCategory.Category.MODE,new ArrayList<ShopCat>());
        map.put(ShopCategory.Category.BABY_KIND,new ArrayList<ShopCat>());
        map.put(ShopCategory.Category.SPORT_VRIJETIJD, new ArrayList<ShopCat>());
        map.put(ShopCategory.Category.HUISHOUD, new ArrayList<ShopCat>());
        map.put(ShopCategory.Category.WOON_SLAPEN, new ArrayList<ShopCat>());
        map.put(ShopCategory.Category.TUIN_KLUSSEN, new ArrayList<ShopCat>());
        map.put(ShopCategory.Category.DIEREN, new ArrayList<ShopCat>());
        map.put(ShopCategory.Category.BLOEMEN_KADO_BONNEN, new ArrayList<ShopCat>());
        map.put(ShopCategory.Category.INTIMITEIT, new ArrayList<ShopCat>());
        map.put(ShopCategory.Category.GIFTS, new ArrayList<ShopCat>());

        //loop through all shop's
        for(Shop owner : CommonShopHelper.getOrderedShops()){
            populateShopCategory(map,owner);
        }

        return new AsyncResult<Map<ShopCategory.Category, List<ShopCat>>>(map);
    }


}
