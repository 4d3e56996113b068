/*
 * Pairs a library sorting constant with a display title and an ascending flag. Its setters return
 * this for chaining. A cloned ListResultRequest shares the same instance, so a setter called here
 * changes the sorting of both requests.
 */
package com.torroto.shops.bol.dto.requestDtos;

import com.bol.openapi.client.request.Constants;

import java.io.Serializable;

public class SortingMethod implements Serializable {
    private boolean ascending;
    private Constants.SortingMethod sorting;
    private String title;

    /**
     * The title is stored as given, and a null sorting constant or title is accepted unchanged.
     */
    public SortingMethod(Constants.SortingMethod sorting, String title, boolean ascending) {
        this.title = title;
        this.sorting = sorting;
        this.ascending = ascending;
    }

    public Constants.SortingMethod getSorting() {
        return sorting;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAscending() {
        return ascending;
    }

    public SortingMethod setAscending(boolean ascending) {
        this.ascending = ascending;
        return this;
    }

    public SortingMethod setSorting(Constants.SortingMethod sorting) {
        this.sorting = sorting;
        return this;
    }

    public SortingMethod setTitle(String title) {
        this.title = title;
        return this;
    }
}
