/*
 * Stores the favorite product list as a single Gson JSON string in a private SharedPreferences
 * file, under a key equal to the file name. Each read returns a new list, which is empty when
 * nothing is stored or parsing fails. Callers change that list and write it back with putFavorite.
 * Writes use commit, so they finish before returning.
 */
package com.torroto.plaza.activities.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torroto.model.ProductModel;
import com.torroto.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FavoriteHelper
{
	public static final String FAV = "Favoriet";
	private static final String ID = FAV;

	public static void clearList(final Context context)
	{
		// Clears the whole preferences file, not only the list key.
		final SharedPreferences prefs = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.clear();
		ed.commit();
	}

	public static boolean contains(final Context context, final ProductModel aFavProd)
	{
		// Matches by product id, not by equals.
		return indexOf(getFavorite(context), aFavProd) != -1 ? true : false;
	}

	public static void delete(final Context context, final ProductModel aProduct)
	{
		final List<ProductModel> currFavs = getFavorite(context);
		int idx = indexOf(currFavs, aProduct);
		if (idx != -1)
		{
			currFavs.remove(idx);
			putFavorite(context, currFavs);
		}
	}

	public static List<ProductModel> getFavorite(final Context context)
	{
		final List<ProductModel> result = new ArrayList<>();
		try
		{
			final SharedPreferences prefs = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
			final String jsonString = prefs.getString(ID, null);

			final Type listType = new TypeToken<ArrayList<ProductModel>>()
			{
			}.getType();
			// When nothing is stored, jsonString is null and Gson returns null, so the method
			// gives an empty list.
			final List<ProductModel> fromJson = new Gson().fromJson(jsonString, listType);
			if (fromJson != null)
			{
				result.addAll(fromJson);
			}
		}
		catch (Exception e)
		{
			Log.e("BOL_COM", e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Matches only on a non-null, equal id, so a product with a null id never matches. A null list
	 * or null product gives -1.
	 */
	private static int indexOf(final List<ProductModel> aList, final ProductModel aProduct)
	{
		if (aList != null && aProduct != null)
		{
			for (int i = 0; i < aList.size(); ++i)
			{
				final ProductModel model = aList.get(i);
				if (model != null && model.getId() != null && model.getId().equals(aProduct.getId()))
				{
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Replaces the whole stored list. Errors are logged and swallowed, so the caller is not told
	 * about them.
	 */
	public static void putFavorite(final Context context, final List<ProductModel> aFavorites)
	{
		try
		{
			final SharedPreferences prefs = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = prefs.edit();

			final String json = new Gson().toJson(aFavorites);
			editor.putString(ID, json);
			editor.commit();
		}
		catch (Exception e)
		{
			Log.e("BOL_COM", e.getMessage(), e);
		}
	}
}
