/*
 * Collects, for each fashion category, the shops that offer it together with their sub-category
 * pairs. loadInBackground first fills an insertion-ordered map with an empty list per category, in
 * a fixed order. It then visits each shop from CommonShopHelper.getOrderedShops and lets
 * populateShopCategory append a ShopCat to the matching list, so each list follows shop order. The
 * result is always a success AsyncResult holding the map, even when no shop contributes anything.
 */
package com.torroto.plaza.loaders;

import com.google.gson.internal.LinkedTreeMap;
import com.torroto.dao.ShopDao;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.ServerState;
import com.torroto.mto.ModeCategory;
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

public class ModeCategoryLoader extends AbstractDataLoader<Map<ModeCategory.Category, List<ModeCategoryLoader.ShopCat>>> {

    public static class Category {

        public String name;
        public String id;

        public Category(String name, String id) {
            this.name = name;
            this.id = id;
        }
    }

    /**
     * One shop's entry under a category. Each key of the given map becomes a Category name and its
     * value becomes that Category's id; a null map leaves categories empty.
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

    public ModeCategoryLoader(BaseActivity context){
        super(context);
    }

    private void populateShopCategory(Map<ModeCategory.Category, List<ShopCat>> map, Shop owner){
        ShopDao dao = ShopHelper.getDao(owner);
        ServerState state;
        try{
            state = dao.getState();
            // loadMTO runs even when the state is not OK. A TechnicalException from either call is
            // logged and ends this shop's pass.
            dao.loadMTO();
            //if server up
            if(state != null && state.getState() == ServerState.STATE.OK){
                for(ModeCategory category : dao.getModeCategories()){
                    if(category != null){
                        ModeCategory.Category cat = category.getCategory();
                        // A failure while adding, such as a category with no list prepared in the
                        // map, is swallowed so this shop's remaining categories are still added.
                        try{
                            map.get(cat).add(new ShopCat(owner,category.getIdNameMap()));
                        }catch (Exception e){}
                    }
                }
            }
        }catch (TechnicalException t){
            Log.e("DE_PLAZA_COM", t.getMessage(), t);
        }
    }

    @Override
    public AsyncResult<Map<ModeCategory.Category, List<ShopCat>>> loadInBackground() {
        // Gson's LinkedTreeMap iterates in insertion order, so the put order below is the category
        // order callers see.
        Map<ModeCategory.Category, List<ShopCat>> map = new LinkedTreeMap<ModeCategory.Category, List<ShopCat>>();
        //first init the map
        map.put(ModeCategory.Category.FEMALE_CLOTHES,new ArrayList<ShopCat>());
        map.put(ModeCategory.Category.FEMALE_SHOES, new ArrayList<ShopCat>());
        map.put(ModeCategory.Category.FEMALE_ACCESSORIES,new ArrayList<ShopCat>());
        map.put(ModeCategory.Category.MALE_CLOTHES,new ArrayList<ShopCat>());
        map.put(ModeCategory.Category.MALE_SHOES,new ArrayList<ShopCat>());
        map.put(ModeCategory.Category.MALE_ACCESSORIES, new ArrayList<ShopCat>());
        map.put(ModeCategory.Category.KIDS_CLOTHES, new ArrayList<ShopCat>());
        map.put(ModeCategory.Category.KIDS_SHOES, new ArrayList<ShopCat>());
        map.put(ModeCategory.Category.XXL, new ArrayList<ShopCat>());

        //loop through all shop's
        for(Shop owner : CommonShopHelper.getOrderedShops()){
            populateShopCategory(map,owner);
        }

        return new AsyncResult<Map<ModeCategory.Category, List<ShopCat>>>(map);
    }


}
