/*
 * Fetches search suggestions for a query from a JSONP service and returns them as strings.
 * getSuggestions encodes the query, builds the request address through getUrl, downloads the
 * reply, rewrites the callback wrapper into a JSON object and reads the suggestion array from it;
 * one shared instance is reached through getInstance.
 */
package com.torroto.dao;

import com.torroto.exceptions.TechnicalException;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultNLSearchSuggestionDao extends SearchSuggestionDao {

	public enum TYPE {
		baby_all,
		kth_all,
		media_all,
		books_nl,
		books_en,
		music_all,
		dvd_all,
		toys_all,
		games_all,
		s_elec_all,
		computer_all
	}
	private static DefaultNLSearchSuggestionDao instance = new DefaultNLSearchSuggestionDao();
	
	public static DefaultNLSearchSuggestionDao getInstance() {
		return instance;
	}
	
			
	public static String SUGGESTION_URL = "http://zoeksuggesties.s-bol.com/extern/qs/OpenSearchJSCB/My_callback.function/%s/%s";

	private String getJSONResponse(String queryParam) throws TechnicalException {
		try {
			URL url = new URL(getUrl(queryParam));
			return ConnectionUtils.doGet(url);
		} catch (MalformedURLException e) {
			throw new TechnicalException(e.getMessage());
		}
	}

	@Override
	public List<String> getSuggestions(String queryParam) throws TechnicalException {
		List<String> suggestions = new ArrayList<String>();
		// A null or empty query returns an empty list without sending any request.
		if (!StringUtil.isEmpty(queryParam)) {
			try {
				queryParam = URLEncoder.encode(queryParam, "UTF-8");
				String response = getJSONResponse(queryParam);
				// turn the JSONP callback into a plain JSON object
				response = response.replace("My_callback.function(", "{\"response\":");
				// Example: My_callback.function(["q",["a","b"]]) becomes
				// {"response":["q",["a","b"]]}; cutting at the last parenthesis drops the
				// callback's closing bracket and anything after it.
				response = response.substring(0, response.lastIndexOf(')')) + "}";	
				JSONObject jsonObj = new JSONObject(response);
				JSONArray responseJsonArray = jsonObj.getJSONArray("response");
				// Index 1 of the reply array holds the suggestions; a missing or non-array element
				// throws, and every failure in this block is rethrown as TechnicalException.
				JSONArray array = (JSONArray) responseJsonArray.get(1);
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						String s = null;
						try {
							s = array.getString(i);
						} catch (JSONException e) {
							// Entries that getString rejects are skipped, and empty strings are
							// filtered out below.
							continue;
						}
						if (!StringUtil.isEmpty(s)) {
							suggestions.add(s);
						}
					}
				}
			} catch(Exception e) {
				throw new TechnicalException(e.getMessage());
			}
			
		}
		return suggestions;
	}
	
	@Override
	public String getUrl(String queryParam) {
		// The enum constant formats as its name, so media_all fills the first placeholder and the
		// already-encoded query fills the second.
		return String.format(SUGGESTION_URL, TYPE.media_all, queryParam);
	}
	
}
