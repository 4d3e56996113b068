package com.torroto.model;

/**
 * A min/max range filter, such as a price range. The URL template holds two %s slots, filled with
 * the chosen min and max in that order.
 */
public class MaxMinRefinementModel implements Filter {

    private int maxValue;
    private int minValue;
    private String urlTemplate;

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public String getUrlTemplate() {
        return urlTemplate;
    }

    public void setMaxValue(final int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(final int minValue) {
        this.minValue = minValue;
    }

    public void setUrlTemplate(final String urlTemplate) {
        this.urlTemplate = urlTemplate;
    }
}
