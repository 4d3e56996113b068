package com.torroto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An HTML form found on a shop page: where and how to submit it, and the fields it carries.
 */
public class Form implements Serializable {

    public enum Method {

        GET, POST
    }

    /**
     * Final and without a setter. The getter returns the live list, which callers fill in place.
     */
    private final List<Data> data = new ArrayList<>();
    private Method method;
    private String url;

    public List<Data> getData() {
        return data;
    }

    public Method getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(final Method method) {
        this.method = method;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * One form field. The value may be null.
     */
    public static class Data implements Serializable {

        private final String name;
        private final String value;

        public Data(final String name, final String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
