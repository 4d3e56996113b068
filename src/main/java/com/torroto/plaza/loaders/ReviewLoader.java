/*
 * Checks three regional review sources for one product EAN and reports, for each, whether reviews
 * exist and, if so, the review page URL. The list always holds the three Source values in the
 * order COM, UK, DE. Each source is queried in turn through the shared Dao, and the list is
 * returned as a success AsyncResult.
 */
package com.torroto.plaza.loaders;

import android.content.Context;

import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.AbstractDataLoader;
import com.torroto.shops.Dao;
import com.torroto.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ReviewLoader extends AbstractDataLoader<List<ReviewLoader.Reviews>> {

    public static class Reviews {

        /**
         * Each constant's id string is the region key passed to both Dao calls.
         */
        public enum Source {
            AMAZON_UK("co.uk"), AMAZON_COM("com"), AMAZON_DE("de");

            private String id;

            Source(String id) {
                this.id = id;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }

        private final Source source;
        /**
         * Stays false until loadInBackground sets it.
         */
        private boolean hasReviews;
        /**
         * Stays null when there are no reviews or the Dao returns an empty URL.
         */
        private String url;

        public Reviews(Source source) {
            this.source = source;
        }

        public Source getSource() {
            return source;
        }

        public String getUrl() {
            return url;
        }

        public boolean isHasReviews() {
            return hasReviews;
        }

        public void setHasReviews(boolean hasReviews) {
            this.hasReviews = hasReviews;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    private final String ean;
    private final String id;

    public ReviewLoader(Context context, String ean, String id) {
        super(context);
        this.ean = ean;
        this.id = id;
    }

    @Override
    public AsyncResult<List<Reviews>> loadInBackground() {
        List<Reviews> reviews = new ArrayList<Reviews>();
        reviews.add(new Reviews(Reviews.Source.AMAZON_COM));
        reviews.add(new Reviews(Reviews.Source.AMAZON_UK));
        reviews.add(new Reviews(Reviews.Source.AMAZON_DE));

        for(Reviews review: reviews) {
            boolean hasReviews = Dao.getInstance().hasAmazonReviews(ean, review.getSource().getId());
            review.setHasReviews(hasReviews);
            // The URL is requested only for sources that report reviews, so each source costs one
            // or two Dao calls.
            if(hasReviews) {
                String url = Dao.getInstance().getAmazonReviewsURL(ean, "" + id, review.getSource().getId());
                if(!StringUtil.isEmpty(url)) {
                    review.setUrl(url);
                }
            }
        }
        //data found
        return new AsyncResult<List<Reviews>>(reviews);
    }


}
