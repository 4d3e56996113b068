/*
 * Keeps a list of viewed products in one SharedPreferences entry as Gson JSON, with a static
 * in-memory copy that getLastSeen fills on first use and returns on every later call. contains and
 * delete find a product by matching ids through indexOf, and delete writes the shortened list back
 * through putLastSeen, which replaces both the cache and the stored JSON. clearList empties the
 * cache and the whole preferences file.
 */
package com.torroto.plaza.activities.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torroto.model.ProductModel;
import com.torroto.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LastSeenHelper {

    private static final String ID = "LastSeen";

    /**
     * Null until getLastSeen or putLastSeen first runs; after that it is the one list every caller
     * reads and edits.
     */
    private static List<ProductModel> list;

    public static final String FAV = "LastSeen";

    public static void clearList(Context con) {
        // The cached list is emptied in place, so any list handed out earlier by getLastSeen also
        // becomes empty.
        if (list != null) list.clear();

        SharedPreferences.Editor e = con.getSharedPreferences(ID, Context.MODE_PRIVATE).edit();
        e.clear();
        e.commit();
    }

    public static boolean contains(Context context, ProductModel product) {
        return indexOf(getLastSeen(context), product) != -1;
    }

    public static void delete(Context context, ProductModel product) {
        List<ProductModel> lastSeen = getLastSeen(context);
        int i = indexOf(lastSeen, product);
        if (i != -1) {
            // Only the first entry with a matching id is removed; any later entries with the same
            // id stay.
            lastSeen.remove(i);
            putLastSeen(context, lastSeen);
        }
    }

    public static List<ProductModel> getLastSeen(Context context) {
        // Once cached, the preferences are not read again, so data written to them other than
        // through putLastSeen is not seen here.
        if (list != null) return list;

        try {
            SharedPreferences preferences = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            String json = preferences.getString(ID, null);
            // The empty Vector is created before parsing, so a parse error still leaves an empty
            // cached list instead of null; with no stored entry, json is null, Gson returns null
            // and the list stays empty.
            list = new Vector<ProductModel>();
            Gson gson = new Gson();
            // The TypeToken gives Gson the element type, so entries come back as ProductModel
            // objects.
            Type typeOfT = new TypeToken<ArrayList<ProductModel>>() {
            }.getType();
            List<ProductModel> stored = gson.fromJson(json, typeOfT);
            if (stored != null)
                list.addAll(stored);

        } catch (JsonSyntaxException e) {
            Log.e("BOL_COM", e.getMessage(), e);
        }

        return list;
    }

    private static int indexOf(List<ProductModel> lastSeen, ProductModel product) {
        // Null entries and entries with a null id never match, and a product whose own id is null
        // matches nothing, because the test is pm.getId().equals(null).
        if (lastSeen != null && product != null)
            for (int i = 0; i < lastSeen.size(); i++) {
                ProductModel pm = lastSeen.get(i);
                if (pm != null && pm.getId() != null && pm.getId().equals(product.getId()))
                    return i;
            }
        return -1;
    }

    public static void putLastSeen(Context con, List<ProductModel> lastSeen) {
        try {
            // The caller's own list becomes the cache, so later edits to it show through
            // getLastSeen.
            list = lastSeen;
            SharedPreferences.Editor e = con.getSharedPreferences(ID, Context.MODE_PRIVATE).edit();
            Gson gson = new Gson();
            String json = gson.toJson(lastSeen);
            e.putString(ID, json);
            e.commit();
        } catch (Exception e) {
            Log.e("BOL_COM", e.getMessage(), e);
        }
    }


}
