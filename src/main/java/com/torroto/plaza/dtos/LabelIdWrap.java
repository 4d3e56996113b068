package com.torroto.plaza.dtos;

/**
 * An id with the label shown for it, e.g. in a spinner.
 */
public class LabelIdWrap {

    private final String id;
    private final String label;

    public LabelIdWrap(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
