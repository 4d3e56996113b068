package com.torroto.imagezoom.utils;

import java.util.Observable;

/**
 * The image aspect ratio divided by the view aspect ratio: above 1 the image is relatively wider
 * than the view, below 1 relatively taller.
 */
public class AspectQuotient extends Observable {

    private float aspectQuotient = 1f;

    public float get() {
        return aspectQuotient;
    }

    /**
     * Recomputes the quotient; observers are notified when it changed. Zero sizes are ignored.
     */
    public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth, float contentHeight) {
        if (viewWidth <= 0 || viewHeight <= 0 || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        float quotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
        if (quotient != aspectQuotient) {
            aspectQuotient = quotient;
            setChanged();
            notifyObservers();
        }
    }
}
