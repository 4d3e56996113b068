/*
 * Serves as a composite key of category ids plus an optional list id, range attribute and thema
 * id, with value equality so that two instances built separately can match. equals and hashCode
 * agree: equals ignores the order of category ids, and hashCode uses only how many there are.
 * getCatIds returns the live list, which grows in place, so adding ids after an instance is used
 * as a hash key changes its hash.
 */
package com.torroto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RefinementIDs implements Serializable {

    /**
     * Final and created empty; the one-argument constructor adds one id, and further ids are added
     * through getCatIds.
     */
    private final List<String> catIds = new ArrayList<>();
    private String rangeAttribute;
    private String listId;
    private String themaId;

    public RefinementIDs() {

    }

    public RefinementIDs(String catId) {
        catIds.add(catId);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;

        if (obj instanceof RefinementIDs) {
            // Category ids, list id, range attribute and thema id must all match
            RefinementIDs key = (RefinementIDs) obj;

            // Sizes must match and each of key's ids must be in this list, so [a, b] equals [b,
            // a].
            boolean catIdsEqual = key.getCatIds().size() == getCatIds().size();
            for (String catId : key.getCatIds()) {
                if (!getCatIds().contains(catId)) {
                    catIdsEqual = false;
                    break;
                }
            }

            // Two nulls match, while a null against a value does not; the range attribute and
            // thema id below follow the same pattern.
            boolean listIdEqual = (key.getListId() == null && getListId() == null) ? true
                    : (key.getListId() != null ? key.getListId().equals(getListId())
                    : false);

            boolean rangeAttributeEqual = (key.getRa() == null && getRa() == null) ? true
                    : (key.getRa() != null ? key.getRa().equals(getRa())
                    : false);

            boolean themaIdEqual = (key.getThemaId() == null && getThemaId() == null) ? true
                    : (key.getThemaId() != null ? key.getThemaId().equals(getThemaId())
                    : false);

            result = catIdsEqual && listIdEqual && themaIdEqual && rangeAttributeEqual;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Only the number of category ids counts, since equals ignores their order.
        return Objects.hash(catIds.size(), listId, rangeAttribute, themaId);
    }

    public List<String> getCatIds() {
        return catIds;
    }

    public String getFirstId() {
        // With no category ids the result is the string "0" instead of an index error.
        return getCatIds().isEmpty() ? "0" : getCatIds().get(0);
    }

    public String getListId() {
        return listId;
    }

    public String getRa() {
        return rangeAttribute;
    }

    public String getThemaId() {
        return themaId;
    }


    public void setListId(String listId) {
        this.listId = listId;
    }

    public void setRa(String ra) {
        this.rangeAttribute = ra;
    }

    public void setThemaId(String themaId) {
        this.themaId = themaId;
    }

    @Override
    public String toString() {
        String result = "";

        // Each id gets a leading space, so ids 12 and 7 give " 12 7" and an empty list gives "".
        for (String catId : catIds) {
            result += " " + catId;
        }

        return result;
    }
}
