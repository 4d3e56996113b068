package com.torroto.model;

import java.util.List;

/**
 * The body of media.php: the media items of a product.
 */
public class ParsedMediaResponse {

    private List<ParsedMedia> media;

    public List<ParsedMedia> getMedia() {
        return media;
    }
}
