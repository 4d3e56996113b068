/*
 * Declares what a suggestion source must provide: a list of suggestions for a query, and the
 * request URL built for that query.
 */
package com.torroto.dao;

import com.torroto.exceptions.TechnicalException;

import java.util.List;

public abstract class SearchSuggestionDao {
	public abstract List<String> getSuggestions(String queryParam) throws TechnicalException;
	public abstract String getUrl(String queryParam);
}
