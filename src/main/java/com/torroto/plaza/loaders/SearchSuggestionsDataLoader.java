/*
 * Builds the suggestion list for a typed search term. History entries whose text starts with the
 * term, compared case-insensitively, come first as History items, followed by every server
 * suggestion as a Result item. A failure fetching server suggestions leaves that part empty; any
 * other failure comes back as the AsyncResult error.
 */
package com.torroto.plaza.loaders;

import android.content.Context;

import com.torroto.plaza.activities.AbsDefaultActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.AbstractDataLoader;
import com.torroto.plaza.activities.utils.SearchHistoryHelper;
import com.torroto.utils.ShopHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionsDataLoader extends AbstractDataLoader<List<AbsDefaultActivity.SearchSuggestionItem>> {

    private String term;

    public SearchSuggestionsDataLoader(Context context, String term) {
        super(context);
        this.term = term;
    }


    @Override
    public AsyncResult<List<AbsDefaultActivity.SearchSuggestionItem>> loadInBackground() {
        AsyncResult<List<AbsDefaultActivity.SearchSuggestionItem>> result;
        try{
            List<AbsDefaultActivity.SearchSuggestionItem> items = new ArrayList<AbsDefaultActivity.SearchSuggestionItem>();
            //load suggestions
            List<String> suggestions = new ArrayList<String>();
            try {
                suggestions = ShopHelper.getSearchSuggestionDao().getSuggestions(term);
            } catch (Exception e) {
                // without the server's suggestions the history still shows
            }
            //load search history
            List<String> history = SearchHistoryHelper.getHistory(null);
            //create suggestionItems
            List<AbsDefaultActivity.SearchSuggestionItem> suggestionItems = new ArrayList<AbsDefaultActivity.SearchSuggestionItem>();
            //first add history
            for (String his : history) {
                // Example: the term "Lap" keeps the history entry "laptop bag" but not "my
                // laptop"; null entries are skipped.
                if (his != null && his.toLowerCase().startsWith(term.toLowerCase())) {
                    suggestionItems.add(new AbsDefaultActivity.SearchSuggestionItem(his, AbsDefaultActivity.SearchSuggestionItem.Type.History));
                }
            }
            //loop through results

            for (String res : suggestions) {
                // Server results are added unfiltered and are not de-duplicated against the
                // history entries.
                suggestionItems.add(new AbsDefaultActivity.SearchSuggestionItem(res, AbsDefaultActivity.SearchSuggestionItem.Type.Result));
            }
            items.addAll(suggestionItems);
            //data found
            result = new AsyncResult<List<AbsDefaultActivity.SearchSuggestionItem>>(items);
        }catch (Exception e){
            result = new AsyncResult<List<AbsDefaultActivity.SearchSuggestionItem>>(e);
        }
        return result;
    }

}
