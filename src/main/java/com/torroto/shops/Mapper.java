/*
 * Converts the parsed server media response into a MediaListModel. Each item is copied field by
 * field into a MediaModel and routed by its type string, ignoring case: "movie" goes to videos,
 * "song" to audios, and "image" or "text" to look-inside images. Items of any other type are
 * dropped. A null response gives null, and a response without an item list gives an empty model.
 */
package com.torroto.shops;

import com.torroto.model.MediaListModel;
import com.torroto.model.MediaModel;
import com.torroto.model.ParsedMedia;
import com.torroto.model.ParsedMediaResponse;

import java.util.List;

public class Mapper {
    public static MediaListModel map(ParsedMediaResponse response) {
        MediaListModel result = null;
        if (response != null) {
            result = new MediaListModel();
            List<ParsedMedia> parsedMediaList = response.getMedia();
            if (parsedMediaList != null) {
                for(ParsedMedia parsedMedia : parsedMediaList) {
                    if ("movie".equalsIgnoreCase(parsedMedia.getType())) {
                        MediaModel media = map(parsedMedia);
                        if (media != null) {
                            result.getVideos().add(media);
                        }
                    } else if ("song".equalsIgnoreCase(parsedMedia.getType())) {
                        MediaModel media = map(parsedMedia);
                        if (media != null) {
                            result.getAudios().add(media);
                        }
                    } else if ("image".equalsIgnoreCase(parsedMedia.getType())
                            || "text".equalsIgnoreCase(parsedMedia.getType())) {
                        MediaModel media = map(parsedMedia);
                        if (media != null) {
                            result.getLookInsideImages().add(media);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null only for a null source; fields missing on the source are copied as null.
     */
    public static MediaModel map(ParsedMedia source) {
        MediaModel result = null;
        if (source != null) {
            result = new MediaModel();
            result.setLabel(source.getName());
            result.setText(source.getText());
            result.setThumbUrl(source.getThumb());
            // The stored type comes from MediaModel.getMediaType, which is separate from the list
            // choice made in the method above.
            result.setType(MediaModel.getMediaType(source.getType()));
            result.setUrl(source.getUrl());
        }
        return result;
    }
}
