/*
 * Stores search terms as one Gson JSON array in the SearchHistory preferences file. putHistory
 * serializes the given list, getHistory parses it into a new list on each call, and clearHistory
 * wipes the file. No in-memory copy is kept, so each read reflects the last commit.
 */
package com.torroto.plaza.activities.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torroto.plaza.App;
import com.torroto.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryHelper {

    private static final String ID = "SearchHistory";

    public static final String SEARCH_HISTORY = "SearchHistory";

    public static void clearHistory(Context con) {
        SharedPreferences.Editor e = con.getSharedPreferences(ID, Context.MODE_PRIVATE).edit();
        e.clear();
        e.commit();
    }

    public static List<String> getHistory(Context context) {
        // The passed context is replaced by App.getContext(), so the argument is not used below.
        context = App.getContext();
        // A missing entry or a parse error returns this empty list, so the result is never null.
        List<String> hist = new ArrayList<String>();
        try {
            SharedPreferences preferences = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            String json = preferences.getString(ID, null);

            Gson gson = new Gson();
            // The type comes from hist.getClass(), so Gson is given the raw ArrayList class with
            // no element type.
            List<String> list = gson.fromJson(json, hist.getClass());
            if (list != null)
                hist.addAll(list);

        } catch (JsonSyntaxException e) {
            Log.e("BOL_COM", e.getMessage(), e);
        }

        return hist;
    }

    public static void putHistory(Context con, List<String> favs) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(favs);
            SharedPreferences.Editor e = con.getSharedPreferences(ID, Context.MODE_PRIVATE).edit();
            e.putString(ID, json);
            e.commit();
        } catch (Exception e) {
            Log.e("BOL_COM", e.getMessage(), e);
        }
    }


}
