package com.torroto.model;

/**
 * A bol.com search result: a list result plus the term searched for.
 */
public class SearchModel extends ListModel {

    private String searchTerm;

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(final String searchTerm) {
        this.searchTerm = searchTerm;
    }
}
