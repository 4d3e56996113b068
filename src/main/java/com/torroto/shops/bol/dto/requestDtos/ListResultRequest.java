/*
 * Holds the parameters of a serializable product-list query: category filters, search term, type,
 * paging through offset and nrProducts, sorting and the requested data output. Most setters return
 * this so calls can be chained, but setAttributes, setDataOutput and setRa return void, so a chain
 * must end at them. clone gives a copy whose category id list is separate, while every other field
 * is copied by value or by reference.
 */
package com.torroto.shops.bol.dto.requestDtos;

import com.bol.openapi.client.request.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ListResultRequest implements Serializable {
    private boolean attributes;
    private String categoryCode;
    /**
     * Starts as an empty list, so a freshly built request never returns null from getCategoryIds.
     */
    private List<String> categoryIds = new ArrayList<>();
    private EnumSet<Constants.DataOutput> dataOutput;
    private String listId;
    private int nrProducts;
    private long offset;
    private String ra;
    private long requestId;
    private SortingMethod sortingMethod;
    private String term;
    private Constants.Type type;

    /**
     * Builds the copy through a new instance and setters rather than super.clone, so no Cloneable
     * contract is involved.
     */
    @Override
    public ListResultRequest clone() {
        ListResultRequest req = new ListResultRequest();

        // A new list keeps category ids added to the copy from showing up in the original, and the
        // reverse.
        req.categoryIds = new ArrayList<>();
        // The ids are added through the getter because it returns the live list.
        req.getCategoryIds().addAll(categoryIds);
        req.setListId(listId);
        req.setRa(ra);
        req.setType(type);
        req.setTerm(term);
        req.setNrProducts(nrProducts);
        req.setOffset(offset);
        req.setCategoryCode(categoryCode);
        req.setRequestId(requestId);
        req.setAttributes(attributes);
        // The SortingMethod object is shared, not copied, so changing its fields through one
        // request also changes the other.
        req.setSortingMethod(sortingMethod);
        // The same EnumSet instance ends up in both requests, so adding or removing outputs on one
        // affects both.
        req.setDataOutput(dataOutput);

        return req;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    /**
     * Returns the stored list itself, so callers add or remove category ids by changing it in
     * place.
     */
    public List<String> getCategoryIds() {
        return categoryIds;
    }

    public EnumSet<Constants.DataOutput> getDataOutput() {
        return dataOutput;
    }

    public String getListId() {
        return listId;
    }

    public int getNrProducts() {
        return nrProducts;
    }

    public long getOffset() {
        return offset;
    }

    public String getRa() {
        return ra;
    }

    public long getRequestId() {
        return requestId;
    }

    public SortingMethod getSortingMethod() {
        return sortingMethod;
    }

    public String getTerm() {
        return term;
    }

    public Constants.Type getType() {
        return type;
    }

    public boolean isAttributes() {
        return attributes;
    }

    public void setAttributes(boolean attributes) {
        this.attributes = attributes;
    }

    public ListResultRequest setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
        return this;
    }

    public void setDataOutput(EnumSet<Constants.DataOutput> dataOutput) {
        this.dataOutput = dataOutput;
    }

    public ListResultRequest setListId(String listId) {
        this.listId = listId;
        return this;
    }

    public ListResultRequest setNrProducts(int nrProducts) {
        this.nrProducts = nrProducts;
        return this;
    }

    public ListResultRequest setOffset(long offset) {
        this.offset = offset;
        return this;
    }

    public void setRa(String ra) {
        this.ra = ra;
    }

    public ListResultRequest setRequestId(long requestId) {
        this.requestId = requestId;
        return this;
    }

    public ListResultRequest setSortingMethod(SortingMethod sortingMethod) {
        this.sortingMethod = sortingMethod;
        return this;
    }

    public ListResultRequest setTerm(String term) {
        this.term = term;
        return this;
    }

    public ListResultRequest setType(Constants.Type type) {
        this.type = type;
        return this;
    }
}
