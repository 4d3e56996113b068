package com.torroto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The media of a product, split into audio tracks, videos and look-inside images.
 */
public class MediaListModel implements Serializable {

    /**
     * The lists are final and have no setters. Getters return the live lists, which callers fill
     * in place.
     */
    private final List<MediaModel> audios = new ArrayList<>();
    private final List<MediaModel> lookInsideImages = new ArrayList<>();
    private final List<MediaModel> videos = new ArrayList<>();

    public List<MediaModel> getAudios() {
        return audios;
    }

    public List<MediaModel> getLookInsideImages() {
        return lookInsideImages;
    }

    public List<MediaModel> getVideos() {
        return videos;
    }
}
