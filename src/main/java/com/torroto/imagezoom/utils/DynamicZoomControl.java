package com.torroto.imagezoom.utils;

/**
 * Changes a ZoomState on behalf of the touch listeners and keeps it within bounds: zoom between 1
 * (whole image visible) and 16, and pan such that the image covers the view where it can.
 */
public class DynamicZoomControl {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 16f;

    private final ZoomState zoomState = new ZoomState();
    private AspectQuotient aspectQuotient;

    public ZoomState getZoomState() {
        return zoomState;
    }

    public void setAspectQuotient(AspectQuotient aspectQuotient) {
        this.aspectQuotient = aspectQuotient;
    }

    private float aspect() {
        return aspectQuotient != null ? aspectQuotient.get() : 1f;
    }

    /**
     * Multiplies the zoom by factor, keeping the image point under x/y (fractions of the view
     * width and height) in place.
     */
    public void zoom(float factor, float x, float y) {
        float aq = aspect();
        float prevZoomX = zoomState.getZoomX(aq);
        float prevZoomY = zoomState.getZoomY(aq);
        zoomState.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomState.getZoom() * factor)));
        float newZoomX = zoomState.getZoomX(aq);
        float newZoomY = zoomState.getZoomY(aq);
        zoomState.setPanX(zoomState.getPanX() + (x - 0.5f) * (1f / prevZoomX - 1f / newZoomX));
        zoomState.setPanY(zoomState.getPanY() + (y - 0.5f) * (1f / prevZoomY - 1f / newZoomY));
        limitPan();
        zoomState.notifyObservers();
    }

    /**
     * Moves the view over the image by dx/dy, in fractions of the view width and height.
     */
    public void pan(float dx, float dy) {
        float aq = aspect();
        zoomState.setPanX(zoomState.getPanX() + dx / zoomState.getZoomX(aq));
        zoomState.setPanY(zoomState.getPanY() + dy / zoomState.getZoomY(aq));
        limitPan();
        zoomState.notifyObservers();
    }

    private void limitPan() {
        float aq = aspect();
        zoomState.setPanX(limit(zoomState.getPanX(), zoomState.getZoomX(aq)));
        zoomState.setPanY(limit(zoomState.getPanY(), zoomState.getZoomY(aq)));
    }

    /**
     * An image smaller than the view stays centred; a larger one may not leave an empty edge.
     */
    private static float limit(float pan, float zoom) {
        float half = 0.5f / zoom;
        if (half >= 0.5f) {
            return 0.5f;
        }
        return Math.max(half, Math.min(1f - half, pan));
    }
}
