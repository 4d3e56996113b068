package com.torroto.imagezoom.utils;

import java.util.Observable;

/**
 * Zoom and pan of an image. Zoom 1 fits the whole image in the view; pan is the image point shown
 * at the centre of the view, as a fraction of the image width and height (0.5/0.5 is the middle).
 * Setters only mark the state changed; notifyObservers() makes observers redraw.
 */
public class ZoomState extends Observable {

    private float zoom = 1f;
    private float panX = 0.5f;
    private float panY = 0.5f;

    public float getPanX() {
        return panX;
    }

    public float getPanY() {
        return panY;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * The shown image width as a multiple of the view width, for the given aspect quotient.
     */
    public float getZoomX(float aspectQuotient) {
        return Math.min(zoom, zoom * aspectQuotient);
    }

    /**
     * The shown image height as a multiple of the view height, for the given aspect quotient.
     */
    public float getZoomY(float aspectQuotient) {
        return Math.min(zoom, zoom / aspectQuotient);
    }

    public void setPanX(float panX) {
        if (panX != this.panX) {
            this.panX = panX;
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != this.panY) {
            this.panY = panY;
            setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != this.zoom) {
            this.zoom = zoom;
            setChanged();
        }
    }
}
