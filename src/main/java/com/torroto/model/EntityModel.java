package com.torroto.model;

import java.io.Serializable;

/**
 * One specification row: a name and its value, plus the key it was found under.
 */
public class EntityModel implements Serializable {

    private String key;
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
