// Stand-in for the bol.com Open API client's com.bol.openapi.client.request.ListResultRequest (a catalog list query).
package com.bol.openapi.client.request;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ListResultRequest {
    private final List<String> ids = new ArrayList<>();
    private final List<String> pids = new ArrayList<>();
    private int limit;
    private long offset;
    private String listId;
    private String ra;
    private Constants.SortingMethod sort;
    private boolean sortingAscending = true;
    private EnumSet<Constants.DataOutput> dataOutput;
    private EnumSet<Constants.OfferTypes> offerTypes;
    private boolean includeAttributes;
    private Constants.Type type;

    /** Live list of category and refinement ids. */
    public List<String> getIds() {
        return ids;
    }

    /** Live list of product ids; the app never fills it. */
    public List<String> getPids() {
        return pids;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getRa() {
        return ra;
    }

    public void setRa(String ra) {
        this.ra = ra;
    }

    public void setSort(Constants.SortingMethod sort) {
        this.sort = sort;
    }

    public void setSortingAscending(boolean sortingAscending) {
        this.sortingAscending = sortingAscending;
    }

    /** The API's sort value, e.g. "priceasc" or "ratingdesc"; null without a sort. */
    public String getSortString() {
        return sort == null ? null : sort.getValue() + (sortingAscending ? "asc" : "desc");
    }

    public EnumSet<Constants.DataOutput> getDataOutput() {
        return dataOutput;
    }

    public void setDataOutput(EnumSet<Constants.DataOutput> dataOutput) {
        this.dataOutput = dataOutput;
    }

    public EnumSet<Constants.OfferTypes> getOfferTypes() {
        return offerTypes;
    }

    public void setOfferTypes(EnumSet<Constants.OfferTypes> offerTypes) {
        this.offerTypes = offerTypes;
    }

    public boolean getIncludeAttributes() {
        return includeAttributes;
    }

    public void setIncludeAttributes(boolean includeAttributes) {
        this.includeAttributes = includeAttributes;
    }

    public Constants.Type getType() {
        return type;
    }

    public void setType(Constants.Type type) {
        this.type = type;
    }
}
