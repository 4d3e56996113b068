/*
 * Serializable description of one media attachment: a label, text, a thumbnail URL, a URL and a
 * Type. The string constants are the media names that getMediaType maps onto Type values.
 */
package com.torroto.model;

import java.io.Serializable;

public class MediaModel implements Serializable {

    public static final String AUDIO = "song";
    public static final String IMAGE = "image";
    public static final String MOVIE = "movie";
    public static final String TEXT = "text";

    private String label;
    private String text;
    private String thumbUrl;
    private Type type;
    private String url;

    /**
     * Case-insensitive mapping: "movie" gives VIDEO, "song" gives AUDIO, "image" gives IMAGE and
     * "text" gives DOC, so "Movie" also gives VIDEO. Any other name, and null, gives null, so
     * callers must handle a missing type.
     */
    public static Type getMediaType(final String mediaName) {
        return MOVIE.equalsIgnoreCase(mediaName) ? Type.VIDEO
                : AUDIO.equalsIgnoreCase(mediaName) ? Type.AUDIO
                : IMAGE.equalsIgnoreCase(mediaName) ? Type.IMAGE
                : TEXT.equalsIgnoreCase(mediaName) ? Type.DOC : null;
    }

    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public Type getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setThumbUrl(final String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setType(final Type type) {
        this.type = type;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public enum Type {

        IMAGE, AUDIO, DOC, VIDEO
    }
}
