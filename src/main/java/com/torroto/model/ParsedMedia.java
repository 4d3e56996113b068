package com.torroto.model;

/**
 * One media item from media.php. The type is movie, song, image or text.
 */
public class ParsedMedia {

    private String name;
    private String text;
    private String thumb;
    private String type;
    private String url;

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getThumb() {
        return thumb;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
