/*
 * Builds a product detail screen for one shop's product and fills it in stages. A subclass loads
 * the ProductModel and passes it to populate, which draws the title, description, rating, specs,
 * image and main offer, then starts background loaders. Product infos from Dao lead to offer loads
 * for other shops through the abstract loadOffer and loadProductInfo, to review links and, once an
 * EAN is known, to media lists. Each loader result comes back through LoaderCallbacks and is added
 * to the layout wrapped in the shared ViewWrapper. The product field, the images list and the
 * blockClick flag are shared by these callbacks, and carousel taps load a product and then open it
 * in a new detail screen.
 */
package com.torroto.plaza.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.views.ViewWrapper;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.AttributeGroupModel;
import com.torroto.model.EntityModel;
import com.torroto.model.MediaListModel;
import com.torroto.model.MediaModel;
import com.torroto.model.OfferModel;
import com.torroto.model.ProductFamilyMemberModel;
import com.torroto.model.ProductFamilyModel;
import com.torroto.model.ProductInfo;
import com.torroto.model.ProductInfos;
import com.torroto.model.ProductModel;
import com.torroto.plaza.Constants;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.BaseActivity;
import com.torroto.plaza.activities.ImagesActivity;
import com.torroto.plaza.activities.MediaActivity;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.AbstractDataLoader;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.IntentHandlerUtil;
import com.torroto.plaza.activities.utils.LastSeenHelper;
import com.torroto.plaza.dtos.LabelIdWrap;
import com.torroto.plaza.loaders.ProductDetailLoader;
import com.torroto.plaza.loaders.ReviewLoader;
import com.torroto.plaza.loaders.ReviewLoader.Reviews;
import com.torroto.shops.Dao;
import com.torroto.shops.Shop;
import com.torroto.utils.CommonShopHelper;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses supply the shop through getOwner and the review URL through getReviewUrl, and start
 * the offer, recommendation and related-product loads; populateRecommendations,
 * populateRelatedProducts and populateAccessories draw lists handed to them.
 */
public abstract class BaseProductDetailFragment extends BaseFragment {
    /**
     * Guards the carousel taps: it is set when a tap's loader is created and cleared when that
     * load finishes, and while it is true any other carousel tap only shows a wait notice instead
     * of starting another load.
     */
    private boolean blockClick;

    /**
     * Loads the media list for one EAN on a loader thread. The list, or a TechnicalException
     * raised by Dao, is wrapped in an AsyncResult so that the callback can handle both cases.
     */
    private static class MediaLoader extends AbstractDataLoader<MediaListModel> {
        private String ean;

        public MediaLoader(Context context, String ean) {
            super(context);
            this.ean = ean;
        }

        @Override
        public AsyncResult<MediaListModel> loadInBackground() {
            AsyncResult<MediaListModel> result = null;
            try {
                // Only the EAN is passed; the second argument is null. A TechnicalException is not
                // thrown on but stored in the result.
                MediaListModel medias = Dao.getInstance().getMediaList(ean, null);
                result = new AsyncResult<MediaListModel>(medias);
            } catch (TechnicalException e) {
                result = new AsyncResult<MediaListModel>(e);
            }
            return result;
        }

    }

    /**
     * Pages through product image URLs, one ImageView per page, and opens the image gallery at the
     * tapped page. With no URLs it still reports one page, which shows the placeholder.
     */
    private static class ImagePagerAdapter extends PagerAdapter {

        private BaseProductDetailFragment fragment;
        private ViewPager imagePager;
        private final Shop owner;
        /**
         * addImages keeps this list free of nulls and duplicates, and instantiateItem indexes into
         * it by page position.
         */
        private List<String> images = new ArrayList<>();

        public ImagePagerAdapter(BaseProductDetailFragment fragment, Shop owner, ViewPager imagePager, List<String> images) {
            super();
            // The field initializer has already created the list, so addImages can run here before
            // owner, fragment and imagePager are assigned.
            if (images != null) {
                addImages(images);
            }
            this.owner = owner;
            this.fragment = fragment;
            this.imagePager = imagePager;
        }

        /**
         * Appends each non-null URL not yet present and keeps first-seen order; for example [a, b]
         * followed by [b, null, c] gives [a, b, c]. PagerAdapter only picks up the new count after
         * notifyDataSetChanged.
         */
        public void addImages(List<String> images) {
            if (images != null && !images.isEmpty()) {
                for (String img : images) {
                    if (img != null && !this.images.contains(img)) {
                        this.images.add(img);
                    }
                }
            }

        }

        @Override
        public int getCount() {
            // With 0 URLs this returns 1, so the pager shows a single no_image page, and
            // instantiateItem checks the same empty case before indexing; with 3 URLs it returns
            // 3.
            return ((images == null || images.isEmpty()) ? 1 : images.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the ImageView itself as the page key, so a view belongs to a
            // page only when both are the same object.
            return (view == o);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because instantiateItem returns an ImageView for every page.
            container.removeView((ImageView) object);
        } // destroyItem

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // The page view is built from the fragment's activity, so the fragment must be
            // attached; getActivity returns null once it is detached.
            Activity act = fragment.getActivity();
            final ImageView imageView = new ImageView(act);
            int pad = act.getResources().getDimensionPixelSize(
                    R.dimen.default_padding);
            imageView.setPadding(pad, pad, pad, pad);

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            if (images.size() == 0) {
                imageView.setImageResource(R.drawable.no_image);
            } else {
                // Width and height both come from one dimension, so each image is fitted into a
                // square of product_image_height pixels. getDimension returns a float, which the
                // casts truncate.
                float imageDim = fragment.getResources().getDimension(R.dimen.product_image_height);

                String imgUrl = images.get(position);

                // skipMemoryCache keeps these decoded images out of Picasso's memory cache, and
                // no_image serves both as the placeholder while loading and as the image shown on
                // error.
                RequestCreator image = Picasso.with(act).load(imgUrl).resize((int) imageDim, (int) imageDim).centerInside().error(R.drawable.no_image).skipMemoryCache().placeholder(R.drawable.no_image);
                image.into(imageView, new Callback() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // on a failed first image, skip ahead to the next one
                        if (position < images.size() - 1 && position == 0) {
                            // Only page 0 moves on, and only when a later page exists. With 3
                            // images a failure on page 0 shows page 1, while failures on page 1 or
                            // 2 leave the pager where it is.
                            imagePager.setCurrentItem(position + 1);
                        }
                    }
                });
            }

            // PagerAdapter expects the page view to be added to the container before
            // instantiateItem returns it.
            container.addView(imageView, 0);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The captured position opens the gallery at this page, with the same URL list
                    // and this view as the animation source.
                    fragment.gotoImageGallery(images, position, imageView, owner);
                }
            });
            return imageView;
        } // instantiateItem

    }

    /**
     * Backs the list in the offers dialog built by showOffer. Each row shows seller, condition,
     * availability, rating and price, and has a button that passes the adapter's product together
     * with that row's offer to add2Basket.
     */
    private static class OfferAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private final ProductModel product;
        private List<OfferModel> offers;
        private BaseProductDetailFragment fragment;

        public OfferAdapter(BaseProductDetailFragment fragment, final ProductModel product, List<OfferModel> offers, LayoutInflater inflater) {
            this.inflater = inflater;
            this.offers = offers;
            this.fragment = fragment;
            this.product = product;
        }

        @Override
        public int getCount() {
            // offers must be non-null. showOffer passes the product's new or second-hand list, and
            // its buttons only exist when that list is non-empty.
            return offers.size();
        }

        @Override
        public OfferModel getItem(int position) {
            return offers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row and does not use convertView, so each row's views and
            // listeners start fresh. The null parent means the layout's root parameters are not
            // applied.
            View view = inflater.inflate(R.layout.tem_offer, null);
            View rootView = view;


            TextView sellerName = (TextView) view.findViewById(R.id.tOfferSellerName);

            TextView availabilityDescription = (TextView) view
                    .findViewById(R.id.tOfferAvDescription);

            TextView conditionView = (TextView) view
                    .findViewById(R.id.tOfferCondition);
            TextView price = (TextView) view.findViewById(R.id.tOfferPrice);

            RatingBar sellerRating = (RatingBar) view
                    .findViewById(R.id.tOfferSellerRating);
            View ratingHolder = view.findViewById(R.id.tOfferSellerRatingHolder);

            View add2Basket = view.findViewById(R.id.tOfferAddBasket);

            final OfferModel offer = getItem(position);
            if (offer != null) {

                if (offer.getSellerName() != null) {
                    // Seller name, availability and price arrive as HTML strings and go through
                    // Html.fromHtml. A null field leaves the text the layout already has.
                    sellerName.setText(Html.fromHtml(offer.getSellerName()));
                }

                if (offer.getCondition() != null) {
                    // Shows the localized prefix, a space, then the raw condition; for example a
                    // prefix P and the condition used give "P used".
                    conditionView.setText(fragment.getString(R.string.offerConditionPrefix) + " "
                            + offer.getCondition());
                }

                // A rating of 0 or below hides the whole rating holder rather than showing empty
                // stars.
                if (offer.getRating() > 0) {
                    sellerRating.setRating(offer.getRating());
                } else {
                    ratingHolder.setVisibility(View.GONE);
                }
                // Returning true consumes every touch, so the RatingBar only displays the seller
                // rating and the user cannot change it.
                sellerRating.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                if (offer.getAvDescription() != null) {
                    availabilityDescription.setText(Html.fromHtml(offer
                            .getAvDescription()));
                }

                if (offer.getPrice() != null) {
                    price.setText(Html.fromHtml(offer.getPrice()));
                }

                // The listener captures this row's offer, so the basket URL is built for the
                // tapped offer and the adapter's product.
                add2Basket.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        fragment.add2Basket(product, offer);
                    }
                });
            }
            return rootView;
        }
    }

    /**
     * Fetches another shop's offer for the product on a loader thread by passing the offer URL,
     * the EAN and the shop to ShopHelper.getOffers. The result reaches the callback in
     * loadProductInfo.
     */
    protected static class OfferLoader extends AbstractDataLoader<ProductModel> {

        private ProductModel product;
        private String url;
        private Shop owner;
        private String ean;

        public OfferLoader(Context context, ProductModel product, String url,
                           Shop owner, String ean) {
            super(context);
            this.product = product;
            this.url = url;
            this.owner = owner;
            this.ean = ean;
        }

        @Override
        public AsyncResult<ProductModel> loadInBackground() {
            // ShopHelper builds the AsyncResult itself; the callback calls throwException on it to
            // bring any stored error to the surface.
            return ShopHelper.getOffers(url, ean, owner);
        }

    }

    /**
     * Looks up cross-shop product infos on a loader thread: by EAN when the product has one,
     * otherwise by the owning shop and article number.
     */
    private static class ProductInfoLoader extends AbstractDataLoader<ProductInfos> {

        private final ProductModel product;

        public ProductInfoLoader(Context context, ProductModel product) {
            super(context);
            this.product = product;
        }

        @Override
        public AsyncResult<ProductInfos> loadInBackground() {
            String ean = product.getEan();
            AsyncResult<ProductInfos> ret = null;
            // A null or empty EAN selects the lookup by shop and article number. Both branches put
            // a TechnicalException into the result instead of throwing it.
            if (!StringUtil.isEmpty(ean)) {
                try {
                    ProductInfos products = Dao.getInstance().lookUpProductInfos(ean);
                    ret = new AsyncResult<ProductInfos>(products);

                } catch (TechnicalException e) {
                    ret = new AsyncResult<ProductInfos>(e);
                }
            } else {
                Shop owner = product.getOwner();
                try {
                    ProductInfos products = Dao.getInstance().lookUpProductInfos(owner, product.getArticleNumber());
                    ret = new AsyncResult<ProductInfos>(products);

                } catch (TechnicalException e) {
                    ret = new AsyncResult<ProductInfos>(e);
                }
            }
            return ret;
        }

    }

    /**
     * Spinner adapter for one product family. Each entry shows its label, and entries with a
     * non-empty id, which are the family members, are set in italics; the header entry has an
     * empty id.
     */
    private static class LabelIdAdapter extends ArrayAdapter<LabelIdWrap> {

        /**
         * Starts as an immutable empty list until the constructor assigns the caller's list. The
         * list is kept by reference and not copied.
         */
        private List<LabelIdWrap> objects = Collections.emptyList();
        protected LayoutInflater inflater;

        public LabelIdAdapter(Context context, List<LabelIdWrap> objects) {
            // Only the layout id goes to super, so ArrayAdapter's own list stays empty, and the
            // getCount and getItem overrides below read objects instead.
            super(context, R.layout.temp_custom_menu);
            this.objects = objects;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public LabelIdWrap getItem(int position) {
            return objects.get(position);
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {

            // A recycled row is reused, and a new one is inflated only when convertView is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.temp_custom_menu, parent, false);
            }
            LabelIdWrap item = getItem(position);
            String name = item.getLabel();
            TextView title = (TextView) convertView.findViewById(R.id.temp_popup_title);

            // The background is cleared to transparent so that the row's own layout shows behind
            // the title.
            title.setBackgroundResource(android.R.color.transparent);
            title.setText(name);
            if (!StringUtil.isEmpty(item.getId())) {
                // Keeps the current typeface family and adds the italic style.
                title.setTypeface(title.getTypeface(), Typeface.ITALIC);
            }
            return convertView;
        }

    }

    /**
     * URL list handed to the image gallery. populateImages adds the product's first image and
     * populateMedia appends the look-inside image URLs, so the list grows as media loads. The
     * field is final, so the list object itself is never replaced.
     */
    final List<String> images = new ArrayList<>(1);

    /**
     * Media collected for this product: populateMedia keeps the first list it gets and appends the
     * content of later lists into it.
     */
    private MediaListModel mediaList;

    /**
     * Set by populate and read by many other methods and callbacks, which assume populate has
     * already run with a non-null product.
     */
    private ProductModel product;

    /**
     * Holds only weak references, so recycle can free bitmaps that are still alive without keeping
     * any of them from being collected.
     */
    private final List<WeakReference<Bitmap>> bitmaps = new ArrayList<>();

    private int mShortAnimationDuration;

    /**
     * Wraps the root layout created in onCreateView. Every findView goes through it, so
     * onCreateView must have run before populate or any populate method.
     */
    private ViewWrapper view;

    /**
     * Cached lookup of the offers loading indicator. It is held weakly so the fragment does not
     * keep a discarded view alive.
     */
    private WeakReference<View> offersLoadingIndicatorRef;

    /**
     * Number of offer loads in progress: showOffersLoading raises it, hideOffersLoading lowers it,
     * and the indicator is hidden once it is zero or below.
     */
    private int offersLoadingIndicatorCounter = 0;

    public BaseProductDetailFragment() {

    }

    /**
     * Returns the cached indicator while it is still reachable. Otherwise it looks the indicator
     * up again in the current root view and caches it. getView must be non-null, so this only
     * works while the fragment has a view.
     */
    private View getOffersLoadingIndicator() {
        View ret = null;
        if (offersLoadingIndicatorRef != null
                && offersLoadingIndicatorRef.get() != null) {
            ret = offersLoadingIndicatorRef.get();
        }
        if (ret == null) {
            ret = getView().findViewById(R.id.fProductDetailOffersLoadingIndicator);
            offersLoadingIndicatorRef = new WeakReference<>(
                    ret);
        }
        return ret;
    }

    /**
     * Opens MediaActivity with the track action, the product title and the media list as a
     * serializable extra. A product without an owner sends an empty Owner string.
     */
    private void gotoAudioTrackList(MediaListModel mlist) {
        Intent intent = new Intent(getActivity(), MediaActivity.class);
        intent.putExtra("Owner", product.getOwner() != null ? product
                .getOwner().name() : "");
        intent.setAction("track");
        intent.putExtra("title", product.getTitle());
        Bundle b = new Bundle();
        b.putSerializable("trackslist", mlist);
        intent.putExtras(b);
        getActivity().startActivity(intent);
    }

    /**
     * Sends the same extras as gotoAudioTrackList, including the trackslist key; only the action
     * string differs.
     */
    private void gotoTrailers(MediaListModel mlist) {
        Intent intent = new Intent(getActivity(), MediaActivity.class);
        intent.putExtra("Owner", product.getOwner() != null ? product
                .getOwner().name() : "");
        intent.setAction("trailer");
        intent.putExtra("title", product.getTitle());
        Bundle b = new Bundle();
        b.putSerializable("trackslist", mlist);
        intent.putExtras(b);
        getActivity().startActivity(intent);
    }

    /**
     * Installs the layout's toolbar as the hosting BaseActivity's action bar with an up arrow, and
     * a navigation tap calls exit on the activity. A layout without this toolbar skips all of it.
     */
    private void initToolbar(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.aMainToolbar);
        if (toolbar != null) {
            getBaseActivity().setToolbar(toolbar);
            toolbar.setNavigationOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getBaseActivity().exit();
                }
            });

            getBaseActivity().setDisplayHomeAsUpEnabled(true);
            getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getBaseActivity().setDisplayShowHomeEnabled(true);

        }
    }

    /**
     * Offers are only requested for shops other than this product's own, so the main offer is not
     * loaded twice. An owner string that is no Shop constant makes valueOf throw. That ends the
     * loop in loadPriceInfos, and the loadProductInfos callback logs the error.
     */
    private void loadPriceInfo(ProductInfo productInfo) {
        Shop shop = Shop.valueOf(productInfo.getOwner());
        if (shop != null && shop != product.getOwner()) {
            loadOffer(productInfo, shop);
        }
    }

    /**
     * Handles the product infos result. It starts the external review load with the best EAN at
     * hand, adopts an EAN from the infos when the product has none, and requests each other shop's
     * offer.
     */
    private void loadPriceInfos(ProductInfos productInfos) {
        String artNum = product.getArticleNumber();
        // A null result still starts the review load, using the product's own EAN.
        if (productInfos == null) {
            loadAmazonReviews(artNum, product.getEan());
            return;
        }
        loadAmazonReviews(artNum, productInfos.getEan());
        // The product's own EAN comes first. An EAN from the infos is only adopted when it passes
        // isEAN and the product has none, and loadMedia can only fetch once an EAN is set.
        if (StringUtil.isEAN(productInfos.getEan()) && StringUtil.isEmpty(product.getEan())) {
            product.setEan(productInfos.getEan());
            loadMedia();
        }
        // Each entry from another shop leads to loadOffer, so several offer loads can run at the
        // same time.
        for (ProductInfo productInfo : productInfos.getProducts()) {
            loadPriceInfo(productInfo);
        }
    }

    /**
     * Starts the ProductInfoLoader under its fixed loader id. The last argument to loadAsyncData
     * is false here, while the carousel taps pass true.
     */
    private void loadProductInfos() {

        loadAsyncData(Constants.LoaderId.PDP_PRODUCT_INFO.getId(), null, new LoaderCallbacks<AsyncResult<ProductInfos>>() {

            @Override
            public Loader<AsyncResult<ProductInfos>> onCreateLoader(int id, Bundle args) {
                return new ProductInfoLoader(getBaseActivity(), product);
            }

            @Override
            public void onLoadFinished(Loader<AsyncResult<ProductInfos>> loader, AsyncResult<ProductInfos> result) {
                try {
                    // throwException rethrows any stored error, so the catch below logs it and no
                    // price infos are used.
                    result.throwException();
                    ProductInfos productInfos = result.getResult();
                    loadPriceInfos(productInfos);
                } catch (Exception e) {
                    // Failures are only logged at debug level; the screen then shows no offers
                    // from other shops.
                    Log.d("DE_PLAZA_COM", e.getMessage(), e);
                }
            }

            @Override
            public void onLoaderReset(Loader<AsyncResult<ProductInfos>> loader) {

            }
        }, false);

    }

    /**
     * Shows the first image URL in the header ImageView, adds it to the shared gallery list, wires
     * taps to the gallery and then starts loading media. The postponed enter transition starts
     * when the image loads or fails, or at once when there is no image.
     */
    private void populateImages(final ProductModel product) {
        String imageUrl = null;
        ImageView image = null;

        List<String> productImages = product.getImagesUrl();
        if (productImages != null && !productImages.isEmpty()) {

            // Only the product's first URL is added; populateMedia appends the look-inside images
            // later.
            imageUrl = productImages.get(0);
            images.add(imageUrl);
        }

        // Without an image no Picasso callback will fire, so the transition starts here; imageUrl
        // stays null and no load is made. onCreateView also posts a 2-second fallback for the same
        // transition.
        if (images.isEmpty()) {
            if (isAdded()) {
                ActivityCompat.startPostponedEnterTransition(getBaseActivity());
            }
            image = view.findView(R.id.fProductImage).setBackgroundResource(android.R.color.white).getImageView();
        } else {
            image = view.findView(R.id.fProductImage).setBackgroundResource(android.R.color.white).getImageView();
            // The URL shown is the list's first entry.
            imageUrl = images.get(0);
        }

        final ImageView finalImage = image;
        if (imageUrl != null) {
            float imageDim = getResources().getDimension(R.dimen.product_image_height);
            RequestCreator ic = Picasso.with(getActivity()).load(imageUrl).resize((int) imageDim, (int) imageDim).centerInside().error(R.drawable.no_image).skipMemoryCache().placeholder(R.drawable.no_image);

            // Both outcomes start the postponed transition. The isAdded guard covers a load that
            // finishes after the fragment is detached.
            ic.into(image, new Callback() {

                @Override
                public void onSuccess() {
                    if (isAdded()) {
                        ActivityCompat.startPostponedEnterTransition(getBaseActivity());
                    }
                }

                @Override
                public void onError() {
                    if (isAdded()) {
                        ActivityCompat.startPostponedEnterTransition(getBaseActivity());
                    }
                }
            });
        }

        // The header image and the images button both open the gallery at index 0 with the shared
        // list, so look-inside images that populateMedia added before the tap are included.
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoImageGallery(images, 0, finalImage, product.getOwner());

            }
        };
        view.findView(R.id.fProductDetailImagesButtonHolder).setVisibility(View.VISIBLE).setOnClickListener(listener);

        finalImage.setOnClickListener(listener);

        // The product image is already in the list when media loading starts, so look-inside URLs
        // always come after it.
        loadMedia();
    }

    /**
     * Adds this shop's own offer row, then sets up the buttons for the product's other new and
     * second-hand offers. Each visible button is labeled with its first offer's condition and
     * price and opens its full list in a dialog.
     */
    private void populateMainOffers(final ProductModel product) {

        addOfferView(product, product.getOffer());
        // When both lists are empty the whole other-offers block is hidden. Both lists must be
        // non-null, since isEmpty is called on them.
        if (product.getPlazaOffers().isEmpty() && product.getSecondHandOffers().isEmpty()) {
            view.findView(R.id.fProductDetailOtherOffersHolder).setVisibility(View.GONE);
        }
        if (!product.getSecondHandOffers().isEmpty()) {
            view.findView(R.id.fProductOtherSecondHandOffersButton).setVisibility(View.VISIBLE).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog title is the localized label followed by the count in
                    // parentheses; three offers give the label plus "(3)".
                    showOffer(getString(R.string.secondHand) + "(" + product.getSecondHandOffers().size() + ")", product.getSecondHandOffers());
                }
            });

            OfferModel offer = product.getSecondHandOffers().get(0);
            // The template is filled with the first offer's condition and then its price.
            view.findView(R.id.fProductOtherSecondHandOffersLabel).setText(String.format(getString(R.string.other_offer_template), offer.getCondition(), offer.getPrice()));
        } else {
            view.findView(R.id.fProductOtherSecondHandOffersButton).setVisibility(View.GONE);
        }
        if (!product.getPlazaOffers().isEmpty()) {
            view.findView(R.id.fProductOtherNewOffersButton).setVisibility(View.VISIBLE).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showOffer(getString(R.string.offerNew) + "(" + product.getPlazaOffers().size() + ")", product.getPlazaOffers());
                }
            });

            OfferModel offer = product.getPlazaOffers().get(0);
            view.findView(R.id.fProductOtherNewOffersLabel).setText(String.format(getString(R.string.other_offer_template), offer.getCondition(), offer.getPrice()));
        } else {
            view.findView(R.id.fProductOtherNewOffersButton).setVisibility(View.GONE);
        }
    }

	private void setBackgroundColor(int color) {
		view.findView(R.id.fProductImagesSwitcher).setBackgroundColor(color);
	}

    /**
     * Sends a Description event tagged with this fragment's shop, then shows the text in a simple
     * dialog.
     */
    private void showContent(String title, String content) {
        getBaseActivity().sendEvent("Product-" + getOwner(), "Description", product.getTitle());
        ActivityUtils.showDialog(getActivity(), title, content);
    }

    /**
     * Shows a dialog with no title, a transparent window background and one list row per offer. It
     * returns early when the fragment is detached, because the dialog needs the activity.
     */
    private void showOffer(String title, List<OfferModel> offers) {
        if (!isAdded())
            return;

        getBaseActivity().sendEvent("Product-" + getOwner(), "ShowOffers", title);
        LayoutInflater inflater = getInflater();

        View view = inflater.inflate(R.layout.tem_offers, null);
        final Dialog offerDialog = new Dialog(getActivity());
        offerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        offerDialog.setContentView(view);
        offerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View bnClose = view.findViewById(R.id.tOffersCloseButton);
        bnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                offerDialog.dismiss();
            }
        });
        TextView titleView = (TextView) view.findViewById(R.id.tOffersTitle);
        titleView.setText(title);

        ListView offersList = (ListView) view.findViewById(R.id.tOffersList);
        // The adapter gets the main product, so add to basket from any row uses that product with
        // the row's offer.
        OfferAdapter adapter = new OfferAdapter(this, product, offers, inflater);
        offersList.setAdapter(adapter);

        offerDialog.show();

    }

    /**
     * Shows each attribute group's name and value pairs as rows in a dialog. A null group list
     * returns before any event is sent or any dialog is built.
     */
    private void showSpecs(final List<AttributeGroupModel> groups) {

        if (groups == null) {
            return;
        }
        getBaseActivity().sendEvent("Product-" + getOwner(), "specs");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tem_specs);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View bnClose = dialog.findViewById(R.id.tSpecsCloseButton);
        bnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LayoutInflater inflater = getInflater();
        LinearLayout specsHolder = (LinearLayout) dialog
                .findViewById(R.id.tSpecsHolder);

        for (AttributeGroupModel group : groups) {

            for (EntityModel attribute : group.getAttributes()) {
                // Attributes that are null, or that lack a name or a value, are skipped. The rest
                // are drawn as HTML.
                if (attribute != null && !StringUtil.isEmpty(attribute.getValue())
                        && !StringUtil.isEmpty(attribute.getName())) {
                    View attView = inflater.inflate(
                            R.layout.tem_label_value, null);

                    TextView labelView = (TextView) attView
                            .findViewById(R.id.tLabelValueLabel);
                    TextView valueView = (TextView) attView
                            .findViewById(R.id.tLabelValueValue);

                    String label = attribute.getName();
                    String value = attribute.getValue();
                    labelView.setText(label == null ? "" : Html
                            .fromHtml(label));
                    valueView.setText(Html.fromHtml(value));

                    specsHolder.addView(attView);
                }
            }
        }

        dialog.show();
    }

    /**
     * Makes the container below the header visible. It does not start the activity's enter
     * transition, which is started elsewhere.
     */
    private void startEnterTransition() {
        ViewWrapper progress = view.findView(R.id.fProductRestViewsContainer);
        ((ViewGroup) progress.getView()).setVisibility(View.VISIBLE);
    }

    /**
     * Sends an Order event with shop and title, then opens the URL that ActivityUtils builds from
     * the product and the offer, passing the product's owner along.
     */
    protected void add2Basket(final ProductModel product, final OfferModel offer) {

        getBaseActivity().sendEvent("Product-" + getOwner(), "Order", product.getOwner() + ":" + product.getTitle());

        String url = ActivityUtils.getProductUrl(product, offer);

        ActivityUtils.openUrl(getActivity(), product.getOwner(), url, null);
    }

    /**
     * Adds one offer row to the offers holder. It serves both this shop's main offer and offers
     * loaded from other shops. A row from another shop gets a tappable logo that opens that
     * product's own detail screen, while the own shop's row hides the chevron. A row is only added
     * when its offer has a price.
     */
    protected void addOfferView(final ProductModel product, final OfferModel offer) {

        if (offer != null) {

            LayoutInflater inflater = getInflater();
            Log.d("DE_PLAZA_COM", "ADDING OFFER " + product.getOwner().name());

            LinearLayout holder = (LinearLayout) view.findView(R.id.fProductOffersHolder).getView();

            View offerView = inflater.inflate(R.layout.tem_product_detail_offers, null);

            ImageView offerImage = (ImageView) offerView.findViewById(R.id.tProductDetailOfferImage);

            // Compares the passed product's shop with the shop of the product on screen.
            if (product.getOwner() != this.product.getOwner()) {
                getBaseActivity().sendEvent("Product-" + getOwner(), "Offers", product.getOwner() + "");
                OnClickListener offerImageClickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getBaseActivity().sendEvent("Product-" + getOwner(), "Open:" + product.getOwner(), product.getOwner() + "");
                        ProductDetailActivity
                                .gotoProductDetail(getActivity(), product, v);
                    }
                };
                offerImage.setOnClickListener(offerImageClickListener);
                offerView.findViewById(R.id.tProductDetailOfferImageHolder)
                        .setOnClickListener(offerImageClickListener);
            } else {
                offerView.findViewById(R.id.tProductDetailOfferImageChevron)
                        .setVisibility(View.GONE);
            }

            TextView price = (TextView) offerView.findViewById(R.id.tProductDetailOfferPrice);
            TextView avDescription = (TextView) offerView
                    .findViewById(R.id.tProductDetailOfferAvailability);

            TextView offerSubTitle = (TextView) offerView.findViewById(R.id.tProductDetailOfferSubTitle);

            int logoResId = ShopHelper.getOwnerLogo(product.getOwner());
            String priceStr = offer.getPrice();
            String avDescriptionStr = offer.getAvDescription();
            String shopTitle = ShopHelper.getOwnerTitle(getActivity(),
                    product.getOwner());

            offer.getAvCode();
            // A seller line is shown only when the seller id is neither empty nor "0" and a seller
            // name exists; an id of "0" hides it even when a name is set.
            if (!StringUtil.isEmpty(offer.getSellerId()) && !"0".equals(offer.getSellerId()) && !StringUtil.isEmpty(offer.getSellerName())) {
                offerSubTitle.setText(Html.fromHtml(getString(R.string.seller_prefex) + offer.getSellerName()));
                offerSubTitle.setVisibility(View.VISIBLE);
            } else {
                offerSubTitle.setVisibility(View.GONE);
            }

            // In single-shop mode the logo is hidden; otherwise the shop's logo resource is set.
            if (!CommonShopHelper.isSingleShop()) {
                offerImage.setImageResource(logoResId);
            } else {
                offerImage.setVisibility(View.GONE);
            }
            // An offer without a price is inflated but never added, and the holder container is
            // not made visible for it.
            if (!StringUtil.isEmpty(priceStr)) {
                price.setText(Html.fromHtml(priceStr));

                if (!StringUtil.isEmpty(avDescriptionStr)) {
                    avDescription.setText(Html.fromHtml(avDescriptionStr));
                } else {
                    avDescription.setVisibility(View.GONE);
                }

                view.findView(R.id.fProductOffersHolderContainer).setVisibility(View.VISIBLE);

                TextView btAdd2basket = (TextView) offerView.findViewById(R.id.tProductDetailOfferAdd2BasketButton);

                // The button text joins the localized prefix and the shop title in bold, drawn as
                // HTML.
                btAdd2basket.setText(Html.fromHtml(getString(R.string.viewItemPrefix) + " <b>" + shopTitle + "</b>"));

                btAdd2basket.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        add2Basket(product, offer);
                    }
                });

                holder.addView(offerView);
            }

        }
    }

    /**
     * Does nothing until populate has set a product.
     */
    public void favorite() {
        if (product != null) {
            getBaseActivity().sendEvent("Product-" + getOwner(), "Favorite", product.getTitle());
            ActivityUtils.addToFavorite(getActivity(), product);
        }
    }

    /**
     * Shop this subclass shows. It is the suffix of each event category and of the screen name
     * sent from here.
     */
    protected abstract Shop getOwner();

    /**
     * URL of this shop's own reviews; loadReviews hides the reviews block when it is empty.
     */
    protected abstract String getReviewUrl();

    /**
     * Opens ImagesActivity with the URL list, the start index as a string and the shop name,
     * animating from the given view under the shared element name ImageView. The cast needs urls
     * to be an ArrayList, which holds for the images field.
     */
    public void gotoImageGallery(List<String> urls, int index, final View view, Shop owner) {

        Intent intent = new Intent(getActivity(), ImagesActivity.class);
        intent.putExtra("Owner", owner != null ? owner.name() : "");
        intent.putStringArrayListExtra("Images_array",
                (ArrayList<String>) urls);
        intent.putExtra("ImageIndex", "" + index);
        ActivityUtils.openAnimatedActivity((BaseActivity) getActivity(), intent, view,
                "ImageView");

    }

    /**
     * Lowers the count of running offer loads and hides the indicator at zero or below. Each offer
     * callback calls this in its finally block, so failed loads still count down.
     */
    protected void hideOffersLoading() {
        offersLoadingIndicatorCounter--;
        if (offersLoadingIndicatorCounter <= 0) {
            getOffersLoadingIndicator().setVisibility(View.GONE);
        }
    }

    /**
     * Loads external review links for the article number and the EAN. One review button is added
     * per source that has reviews and a non-empty URL.
     */
    public void loadAmazonReviews(final String id, final String ean) {
        loadAsyncData(Constants.LoaderId.PDP_REVIEW_LOADER.getId(), null, new LoaderCallbacks<AsyncResult<List<Reviews>>>() {

            @Override
            public Loader<AsyncResult<List<Reviews>>> onCreateLoader(int id2, Bundle args) {
                return new ReviewLoader(getBaseActivity(), ean, id);
            }

            @Override
            public void onLoadFinished(Loader<AsyncResult<List<Reviews>>> loader, AsyncResult<List<Reviews>> result) {
                try {
                    if (isAdded()) {
                        List<Reviews> list = result.getResult();

                        if (list != null) {
                            for (Reviews rev : list) {
                                if (rev.isHasReviews() && !StringUtil.isEmpty(rev.getUrl())) {
                                    // Default label, kept for sources the switch below does not
                                    // list.
                                    String sourceTxt = getString(R.string.amazoncomReview);
                                    // Each listed source constant picks its own localized button
                                    // label.
                                    switch (rev.getSource()) {
                                        case AMAZON_COM:
                                            sourceTxt = getString(R.string.amazoncomReview);
                                            break;
                                        case AMAZON_UK:
                                            sourceTxt = getString(R.string.amazonCoUkReview);
                                            break;

                                        case AMAZON_DE:
                                            sourceTxt = getString(R.string.amazonDeReview);
                                            break;
                                        default:
                                            break;
                                    }
                                    populateReview(sourceTxt, rev.getUrl());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("DE_PLAZA_COM", e.getMessage(), e);
                }
            }

            @Override
            public void onLoaderReset(Loader<AsyncResult<List<Reviews>>> loader) {

            }
        }, false);
    }

    /**
     * Loads media for the product's EAN. Without a product or EAN it returns quietly;
     * loadPriceInfos calls it again after adopting an EAN.
     */
    protected void loadMedia() {
        if (product == null || StringUtil.isEmpty(product.getEan())) {
            return;
        }

        // The EAN is captured now, so the loader uses the value current at this call.
        final String ean = product.getEan();
        loadAsyncData(Constants.LoaderId.PDP_MEDIA.getId(), null, new LoaderCallbacks<AsyncResult<MediaListModel>>() {

            @Override
            public Loader<AsyncResult<MediaListModel>> onCreateLoader(int arg0, Bundle arg1) {
                return new MediaLoader(getBaseActivity(), ean);
            }

            @Override
            public void onLoadFinished(Loader<AsyncResult<MediaListModel>> loader, AsyncResult<MediaListModel> result) {
                try {
                    // Errors are not rethrown here, and populateMedia ignores a null list.
                    MediaListModel medias = result.getResult();
                    populateMedia(medias);
                } catch (Exception e) {
                    Log.e("DE_PLAZA_COM", e.getMessage(), e);
                }
            }

            @Override
            public void onLoaderReset(Loader<AsyncResult<MediaListModel>> arg0) {

            }
        }, false);

    }

    /**
     * Called for each product info that belongs to another shop. loadProductInfo is the helper
     * here that fetches such an offer and adds its row.
     */
    protected abstract void loadOffer(ProductInfo productInfo, Shop shop);

    /**
     * Fetches one other shop's offer and adds it as an offer row. The loading count goes up before
     * the load and down in the finally block.
     */
    protected void loadProductInfo(final ProductInfo productInfo, final Shop shop) {

        showOffersLoading();
        // The id is the offer base id plus the hash of the owner string, so each shop has its own
        // loader, and two infos with the same owner share one id. hashCode can be negative, so an
        // id may fall below the base.
        loadAsyncData(Constants.LoaderId.PDP_OFFER.getId() + productInfo.getOwner().hashCode(), null, new LoaderCallbacks<AsyncResult<ProductModel>>() {

            @Override
            public Loader<AsyncResult<ProductModel>> onCreateLoader(int id, Bundle args) {

                return new OfferLoader(getBaseActivity(), product, productInfo.getUrl(), shop, productInfo.getEan());
            }

            @Override
            public void onLoadFinished(Loader<AsyncResult<ProductModel>> loader, AsyncResult<ProductModel> result) {
                try {
                    result.throwException();
                    ProductModel productModel = result.getResult();

                    // The row is only added while the fragment is attached, since addOfferView
                    // needs its views and the activity.
                    if (productModel != null && isAdded()) {
                        addOfferView(productModel, productModel.getOffer());

                    }

                } catch (IntentHandlerUtil.UnableToParseException e) {
                    // Parse failures and all other errors are logged the same way, and the finally
                    // block still lowers the count.
                    Log.e("DE_PLAZA_COM", e.getMessage(), e);
                } catch (Exception e) {
                    Log.e("DE_PLAZA_COM", e.getMessage(), e);
                } finally {
                    hideOffersLoading();
                }

            }

            @Override
            public void onLoaderReset(Loader<AsyncResult<ProductModel>> loader) {

            }
        }, false);
    }

    /**
     * Started from populate once the product field is set.
     */
    public abstract void loadRecommendations();

    /**
     * Started from populate; populateRelatedProducts draws the families it yields.
     */
    public abstract void loadRelatedProducts();

    /**
     * Shows a button for this shop's own reviews when the product is rated at least 0.5 and
     * getReviewUrl is non-empty; otherwise it hides the reviews block. A later populateReview call
     * for external reviews makes the block visible again.
     */
    public void loadReviews(ProductModel product) {

        if (product.getRating() < 0.5f) {
            view.findView(R.id.fProductDetailReviews).setVisibility(View.GONE);
        } else {
            String reviewUrl = getReviewUrl();
            if (!StringUtil.isEmpty(reviewUrl)) {
                // The label is the shop's title, a space and the localized word for rating.
                populateReview(ShopHelper.getOwnerTitle(getActivity(), product.getOwner()) + " " + getString(R.string.rating), reviewUrl);
            } else {
                view.findView(R.id.fProductDetailReviews).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	/**
	 * Inflates the product layout, wraps it for lookups, wires share and favorite, sets up the
	 * toolbar and shows the spinner until populate runs.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Sends the screen name with this subclass's shop as the suffix.
        getBaseActivity().sendScreenName("ProductDetail-" + getOwner());

        View rootView = inflater.inflate(R.layout.frag_product, container,
                false);
        view = new ViewWrapper(rootView);
        view.findView(R.id.fProductShareButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                share();
            }
        });

        view.findView(R.id.fProductFavoriteButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                favorite();
            }
        });

        initToolbar(rootView);
        startSpinner();
        // A 2000 ms fallback starts the postponed enter transition even when no image callback
        // fires; isAdded guards against a fragment that is detached by then.
        rootView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isAdded())
                    ActivityCompat.startPostponedEnterTransition(getBaseActivity());
            }
        }, 2000);
        LinearLayout offersHolder = (LinearLayout) view.findView(R.id.fProductOffersHolder).getView();
        // Emptied so that the holder only contains rows that addOfferView adds.
        offersHolder.removeAllViews();

        startEnterTransition();
        return rootView;
    }

    public void onExit() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the last-seen carousel on each resume, so coming back from another product's
        // screen shows the updated list.
        populateLastSeen();
    }

    /**
     * Entry point after a subclass has loaded the product. It stores the product, records it as
     * last seen and starts the related and recommendation loads. It then fills title, subtitle,
     * description, specs, reviews, rating, images and the main offer, and starts the cross-shop
     * lookup. A null product logs an error and finishes the activity. A detached fragment returns
     * at once.
     */
    protected void populate(final ProductModel product) {
        if (!isAdded())
            return;

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) view.findView(R.id.collapsing_toolbar).getView();

        LinearLayout offersHolder = (LinearLayout) view.findView(R.id.fProductOffersHolder).getView();
        // Cleared again so that a repeated populate does not stack offer rows.
        offersHolder.removeAllViews();
        stopSpinner();
        String title = null;
        // Stored before the steps below, because they read the field rather than the argument.
        this.product = product;
        if (this.product == null) {
            Log.e("DE_PLAZA_COM", "Producted may not be null");
            getActivity().finish();
        } else {
            ActivityUtils.addToLastSeen(getActivity(), this.product);
            loadRelatedProducts();
            loadRecommendations();

            if (this.product.getTitle() != null) {
                title = this.product.getTitle();
            } else {
                // Fallback when the product has no title, so title is never null further down.
                title = getString(R.string.article);
            }

            String subTitle = this.product.getSubTitle();
            // The collapsing toolbar gets the title when the layout has one; otherwise the action
            // bar shows it as its subtitle.
            if (title != null && collapsingToolbar != null) {
                collapsingToolbar.setTitle(Html.fromHtml(title));
            } else if (title != null) {
                getBaseActivity().getSupportActionBar().setSubtitle(Html.fromHtml(title));
            }
            view.findView(R.id.fProductTitleView).setText(Html.fromHtml(title));
            if (!StringUtil.isEmpty(subTitle)) {
                view.findView(R.id.fProductDetailSubTitleView).setText(subTitle);
            } else {
                view.findView(R.id.fProductDetailSubTitleView).setVisibility(View.GONE);
            }

            if (!StringUtil.isEmpty(this.product.getDescription())) {
                view.findView(R.id.fProductDetailDescription).setText(Html.fromHtml(this.product.getDescription()));

                // A tap opens the full description in a dialog, read from the field at tap time.
                view.findView(R.id.fProductDetailDescriptionHolder).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showContent(getString(R.string.aboutProduct), BaseProductDetailFragment.this.product.getDescription());
                    }
                });
            } else {
                view.findView(R.id.fProductDetailDescriptionHolder).setVisibility(View.GONE);
            }

            // Reads the product field, and when the product has an EAN it inserts that EAN into
            // the first attribute group.
            populateSpecs();

            loadReviews(this.product);

            float rating = this.product.getRating();
            // Same 0.5 threshold as loadReviews: a rating of 0.4 hides the stars and 0.5 shows
            // them.
            if (rating < 0.5f) {
                view.findView(R.id.fProductDetailRating).setVisibility(View.GONE);
            } else {
                // Touches are consumed, so the stars only display the rating.
                view.findView(R.id.fProductDetailRating).setRating(rating).getRatingBar().setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }

            // Also starts the media load, after the product image has entered the gallery list.
            populateImages(this.product);

            populateMainOffers(this.product);

            // Runs after the main offer row exists, so rows from other shops, added when their
            // loads finish, come below it.
            loadProductInfos();
        }
    }

    /**
     * Fills the accessories carousel with one tile per non-null product, showing thumbnail, title
     * and price when there is one. A tap loads that product and opens its detail screen, with the
     * tile image as the shared element. A null or empty list hides the block.
     */
    protected void populateAccessories(List<ProductModel> accessories) {
        if (!isAdded())
            return;

        if (accessories == null || accessories.isEmpty()) {
            view.findView(R.id.fProductDetailAccessoriesHolder).setVisibility(View.GONE);
        } else {
            view.findView(R.id.fProductDetailAccessoriesHolder).setVisibility(View.VISIBLE);
            // Tiles are appended without clearing the holder first, so each call adds to what is
            // already there.
            LinearLayout holder = (LinearLayout) view.findView(R.id.fProductDetailAccessories).getView();

            LayoutInflater inflater = getInflater();
            for (final ProductModel prod : accessories) {
                if (prod == null)
                    continue;
                View prodView = inflater.inflate(R.layout.tem_prod_carousel, null);

                final ImageView image = (ImageView) prodView
                        .findViewById(R.id.tCarImage);

                Picasso.with(getActivity()).load(prod.getThumbnailUrl())
                        .error(R.drawable.no_image).placeholder(R.drawable.no_image).into(image);

                TextView titleView = (TextView) prodView

                        .findViewById(R.id.tCarTitleLabel);
                titleView.setText(Html.fromHtml(prod.getTitle()));
                final View loading = prodView.findViewById(R.id.tCarLoading);

                if (prod.getOffer() != null && prod.getOffer().getPrice() != null) {
                    TextView price = (TextView) prodView.findViewById(R.id.tCarPriceLabel);
                    price.setText(Html.fromHtml(prod.getOffer().getPrice()));
                }
                prodView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // While another tap's load is running, a wait notice is shown instead of
                        // starting a second load.
                        if (blockClick) {
                            ActivityUtils.showInfo(getActivity(), getString(R.string.waitPlease));
                        } else {
                            if (loading != null) {
                                loading.setVisibility(View.VISIBLE);
                            }
                            // Each carousel uses its own offset on the click loader id:
                            // accessories +2, last seen +6 and recommendations +7. These loads
                            // pass true as the last argument.
                            loadAsyncData(Constants.LoaderId.PDP_CLICK_LOADER.getId() + 2, null, new LoaderCallbacks<AsyncResult<ProductModel>>() {

                                @Override
                                public Loader<AsyncResult<ProductModel>> onCreateLoader(int arg0, Bundle arg1) {
                                    // Set when the loader is created and cleared in
                                    // onLoadFinished, both when no product comes back and in the
                                    // finally block.
                                    blockClick = true;
                                    return new ProductDetailLoader(getBaseActivity(), prod.getId(), prod.getOwner());
                                }

                                @Override
                                public void onLoadFinished(Loader<AsyncResult<ProductModel>> loader, AsyncResult<ProductModel> result) {
                                    try {
                                        ProductModel prodResult = result.getResult();
                                        // With no product the flag is cleared and nothing opens;
                                        // the finally block still runs and hides the tile's
                                        // spinner.
                                        if (prodResult == null) {
                                            blockClick = false;
                                            return;
                                        }
                                        getBaseActivity().sendEvent("Product-" + getOwner(), "OpenAccessories", prod.getTitle());
                                        // The whole AsyncResult goes to the intent helper along
                                        // with the id and the shop.
                                        Intent intent = ActivityUtils.getProductDetailIntent(getBaseActivity(), prod.getId(), result, prod.getOwner());
                                        ActivityUtils.openAnimatedActivity(getBaseActivity(), intent, image, getString(R.string.transition_product_detail));
                                    } catch (Exception e) {
                                        Log.e("DE_PLAZA_COM", e.getMessage(), e);
                                    } finally {
                                        blockClick = false;
                                        if (loading != null) {
                                            loading.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }

                                @Override
                                public void onLoaderReset(Loader<AsyncResult<ProductModel>> arg0) {
                                }
                            }, true);
                        }
                    }
                });

                holder.addView(prodView);

            }

        }
    }

    /**
     * Rebuilds the last-seen carousel from LastSeenHelper and skips the product on screen. A tap
     * on a tile loads that product and opens its detail screen.
     */
    protected void populateLastSeen() {
        if (!isAdded())
            return;

        // The same list is read from LastSeenHelper.getLastSeen.
        List<ProductModel> productsLastSeen = LastSeenHelper.getLastSeen(getBaseActivity());
        LayoutInflater layoutInflater = getInflater();
        if (productsLastSeen == null || productsLastSeen.isEmpty()) {
            view.findView(R.id.fProductDetailLastSeenHolder).setVisibility(View.GONE);
        } else {
            view.findView(R.id.fProductDetailLastSeenHolder).setVisibility(View.VISIBLE);
            LinearLayout holder = (LinearLayout) view.findView(R.id.fProductDetailLastSeen).getView();
            // Cleared first because onResume calls this each time.
            holder.removeAllViews();

            for (final ProductModel product : productsLastSeen) {
                // skip empty entries and the product currently shown
                if (product == null || (product != null && product.getId() != null && this.product != null && product.getId().equals(this.product.getId()))) {
                    continue;
                }

                // ActivityUtils builds the tile; a null result skips the entry.
                View item = ActivityUtils.populateProductCarrouselView(layoutInflater, getBaseActivity(), view.getView(), product);
                if (item != null) {
                    final View loading = item.findViewById(R.id.tCarLoading);
                    item.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            if (blockClick) {
                                ActivityUtils.showInfo(getActivity(), getString(R.string.waitPlease));
                            } else {
                                if (loading != null) {
                                    loading.setVisibility(View.VISIBLE);
                                }
                                loadAsyncData(Constants.LoaderId.PDP_CLICK_LOADER.getId() + 6, null, new LoaderCallbacks<AsyncResult<ProductModel>>() {

                                    @Override
                                    public Loader<AsyncResult<ProductModel>> onCreateLoader(int id, Bundle args) {
                                        blockClick = true;
                                        return new ProductDetailLoader(getBaseActivity(), product.getId(), product.getOwner());
                                    }

                                    @Override
                                    public void onLoadFinished(Loader<AsyncResult<ProductModel>> loader, AsyncResult<ProductModel> result) {
                                        try {
                                            ProductModel prodResult = result.getResult();
                                            if (prodResult == null) {
                                                blockClick = false;
                                                return;
                                            }
                                            getBaseActivity().sendEvent("Product-" + getOwner(), "OpenLastSeen", product.getTitle());

                                            Intent intent = ActivityUtils.getProductDetailIntent(getBaseActivity(), product.getId(), result, product.getOwner());
                                            // Animates from the tapped tile itself, while the
                                            // other carousels animate from the tile's image.
                                            ActivityUtils.openAnimatedActivity(getBaseActivity(), intent, v, getString(R.string.transition_product_detail));
                                        } catch (Exception e) {
                                            Log.e("DE_PLAZA_COM", e.getMessage(), e);
                                        } finally {
                                            blockClick = false;
                                            if (loading != null) {
                                                loading.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoaderReset(Loader<AsyncResult<ProductModel>> loader) {
                                    }
                                }, true);
                            }

                        }
                    });

                    holder.addView(item);
                }
            }
        }
    }

    /**
     * Merges a newly loaded media list into the fragment's list. It shows the trailer and track
     * entry points when the new list has videos or audios, and appends the look-inside image URLs
     * to the gallery list.
     */
    protected void populateMedia(final MediaListModel mediaList) {
        if (!isAdded())
            return;

        if (mediaList == null) {
            return;
        }
        // The first list is kept as it is. Later lists have their audios, videos and look-inside
        // images appended to the kept lists, which must be mutable.
        if (this.mediaList == null) {
            this.mediaList = mediaList;
        } else {
            this.mediaList.getAudios().addAll(mediaList.getAudios());
            this.mediaList.getVideos().addAll(mediaList.getVideos());
            this.mediaList.getLookInsideImages().addAll(mediaList.getLookInsideImages());
        }

        // The entry points and their clicks use the newly passed list, not the merged one.
        if (!mediaList.getVideos().isEmpty()) {

            view.findView(R.id.fProductDetailTrailerHolder).setVisibility(View.VISIBLE).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoTrailers(mediaList);
                }
            });
        }

        if (!mediaList.getAudios().isEmpty()) {
            view.findView(R.id.fProductDetailTrackHolder).setVisibility(View.VISIBLE).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoAudioTrackList(mediaList);
                }
            });
        }

        if (!mediaList.getLookInsideImages().isEmpty()) {
            for (MediaModel lookInside : mediaList.getLookInsideImages()) {
                // These URLs join the list that the gallery opens with, after the product's first
                // image.
                images.add(lookInside.getUrl());
            }
        }

    }

    /**
     * Uses the same tile layout and tap flow as populateAccessories. Here the event is sent at tap
     * time before loading, and a missing holder view skips the tiles.
     */
    protected void populateRecommendations(List<ProductModel> recommendations) {
        if (!isAdded())
            return;

        if (recommendations == null || recommendations.isEmpty()) {
            view.findView(R.id.fProductDetailRecommendationsHolder).setVisibility(View.GONE);
        } else {
            view.findView(R.id.fProductDetailRecommendationsHolder).setVisibility(View.VISIBLE);
            LinearLayout holder = (LinearLayout) view.findView(R.id.fProductDetailRecommendations).getView();
            if (holder != null) {

                LayoutInflater inflater = getInflater();
                for (final ProductModel prod : recommendations) {
                    if (prod == null)
                        continue;

                    View prodView = inflater.inflate(R.layout.tem_prod_carousel, null);

                    final ImageView image = (ImageView) prodView.findViewById(R.id.tCarImage);

                    Picasso.with(getActivity()).load(prod.getThumbnailUrl())
                            .error(R.drawable.no_image).placeholder(R.drawable.no_image).into(image);
                    TextView titleView = (TextView) prodView
                            .findViewById(R.id.tCarTitleLabel);
                    titleView.setText(Html.fromHtml(prod.getTitle()));
                    if (prod.getOffer() != null && prod.getOffer().getPrice() != null) {
                        TextView price = (TextView) prodView.findViewById(R.id.tCarPriceLabel);
                        price.setText(Html.fromHtml(prod.getOffer().getPrice()));
                    }
                    final View loading = prodView.findViewById(R.id.tCarLoading);
                    prodView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (blockClick) {
                                ActivityUtils.showInfo(getActivity(), getString(R.string.waitPlease));
                            } else {
                                getBaseActivity().sendEvent("Product-" + getOwner(), "OpenRecommendation", prod.getTitle());
                                if (loading != null) {
                                    loading.setVisibility(View.VISIBLE);
                                }
                                loadAsyncData(Constants.LoaderId.PDP_CLICK_LOADER.getId() + 7, null, new LoaderCallbacks<AsyncResult<ProductModel>>() {

                                    @Override
                                    public Loader<AsyncResult<ProductModel>> onCreateLoader(int id, Bundle arg1) {
                                        blockClick = true;
                                        return new ProductDetailLoader(getBaseActivity(), prod.getId(), prod.getOwner());
                                    }

                                    @Override
                                    public void onLoadFinished(Loader<AsyncResult<ProductModel>> arg0, AsyncResult<ProductModel> result) {
                                        try {
                                            ProductModel prodResult = result.getResult();
                                            if (prodResult == null) {
                                                blockClick = false;
                                                return;
                                            }
                                            Intent intent = ActivityUtils.getProductDetailIntent(getBaseActivity(), prod.getId(), result, prod.getOwner());
                                            ActivityUtils.openAnimatedActivity(getBaseActivity(), intent, image, getString(R.string.transition_product_detail));
                                        } catch (Exception e) {
                                            Log.e("DE_PLAZA_COM", e.getMessage(), e);
                                        } finally {
                                            blockClick = false;
                                            if (loading != null) {
                                                loading.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoaderReset(Loader<AsyncResult<ProductModel>> loader) {
                                    }
                                }, true);
                            }
                        }
                    });

                    holder.addView(prodView);

                }
            }

        }

    }

    /**
     * For each product family it adds a spinner whose first entry is a header with the family
     * label and the current variant, followed by one entry per member. Picking a member with an id
     * opens that product's detail screen. A null or empty list hides the holder.
     */
    public void populateRelatedProducts(List<ProductFamilyModel> productFamilies) {
        if (!isAdded())
            return;

        LinearLayout holder = (LinearLayout) view.findView(R.id.fProductRelatedProductHolder).getView();

        if (holder == null) {
            return;
        }

        if (productFamilies == null || productFamilies.isEmpty()) {
            holder.setVisibility(View.GONE);
        } else {
            LayoutInflater inflater = getInflater();
            holder.setVisibility(View.VISIBLE);
            for (ProductFamilyModel pf : productFamilies) {
                View tem = inflater.inflate(R.layout.tem_product_family, null);
                final List<LabelIdWrap> cats = new ArrayList<>();
                String variant = "";
                int selPos = 0;
                for (int i = 0; i < pf.getProductFamilyMembers().size(); i++) {
                    final ProductFamilyMemberModel pfm = pf.getProductFamilyMembers().get(i);
                    // The member matching this product sets both the variant shown in the header
                    // and selPos; members A, B and C with B as this product give variant B and
                    // selPos 1.
                    if (product.getId().equals(pfm.getProductId())) {
                        variant = pfm.getLabel();
                        selPos = i;
                    }
                    LabelIdWrap labelIdWrap = new LabelIdWrap(pfm.getProductId(), pfm.getLabel());
                    cats.add(labelIdWrap);

                }

                if (!cats.isEmpty()) {
                    // header entry: family label plus the current variant
                    LabelIdWrap labelIdWrap = new LabelIdWrap("", pf.getLabel()
                            + (StringUtil.isEmpty(variant) ? "" : " (" + variant + ")"));
                    // The header goes in at index 0 and moves each member down by one. Its empty
                    // id makes the selection listener ignore it.
                    cats.add(0, labelIdWrap);
                    Spinner spinner = (Spinner) tem.findViewById(R.id.tRelateProductRelatedProductsSpinner);
                    spinner.setSelection(selPos);
                    spinner.setAdapter(new LabelIdAdapter(getActivity(), cats));

                    spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            // pos indexes cats, which has the header at 0, so member i sits at pos
                            // i + 1.
                            LabelIdWrap model = cats.get(pos);
                            if (!StringUtil.isEmpty(model.getId())) {
                                getBaseActivity().sendEvent("Product-" + getOwner(), "OpenSKU", model.getLabel());
                                // Opens the picked sibling by id within the current product's
                                // shop.
                                ProductDetailActivity.gotoProductDetail(getActivity(), model.getId(), product.getOwner(), null);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    holder.addView(tem);
                }

            }

        }

    }

    /**
     * Adds a button labeled with the source text that opens the URL in the embedded browser, and
     * makes the reviews block visible. Each call adds one more button.
     */
    protected void populateReview(String sourceTxt, final String url) {
        if (!isAdded())
            return;

        LayoutInflater inflater = getInflater();
        view.findView(R.id.fProductDetailReviews).setVisibility(View.VISIBLE);
        View amazonBt = inflater.inflate(R.layout.tem_review_button, null);
        TextView review = (TextView) amazonBt.findViewById(R.id.tReviewButton);
        review.setText(sourceTxt);
        amazonBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getBaseActivity().sendEvent("Product-" + getOwner(), "OpenReview", sourceTxt);
                ActivityUtils.openEmbeddedBrowser(getActivity(),
                        product != null ? product.getOwner() : null, url, sourceTxt);
            }
        });

        LinearLayout holder = (LinearLayout) view.findView(R.id.fProductDetailReviewsHolder).getView();
        holder.addView(amazonBt);
    }

    /**
     * Hides the specs block unless the first attribute group exists and has attributes. Otherwise
     * it adds the EAN as an attribute and makes the block open the specs dialog.
     */
    protected void populateSpecs() {
        if (product.getAttributesGroups() == null
                || product.getAttributesGroups().isEmpty()
                || product.getAttributesGroups().get(0) == null
                || product.getAttributesGroups().get(0).getAttributes()
                .isEmpty()) {
            view.findView(R.id.fProductDetailSpecsHolder).setVisibility(View.GONE);
        } else {
            if (!StringUtil.isEmpty(product.getEan())) {
                EntityModel ean = new EntityModel();
                ean.setName(getString(R.string.ean));
                ean.setValue(product.getEan());

                // This changes the product's own attribute list: each call with a non-empty EAN
                // inserts one more EAN entry at index 0 of group 0.
                product.getAttributesGroups().get(0).getAttributes().add(0, ean);
            }

            view.findView(R.id.fProductDetailSpecsHolder).setVisibility(View.VISIBLE).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSpecs(product.getAttributesGroups());
                }
            });
        }

    }

    /**
     * Recycles each bitmap that is still reachable and not yet recycled; collected or recycled
     * ones are skipped.
     */
    public void recycle() {
        for (WeakReference<Bitmap> bm : bitmaps) {
            if (bm == null || bm.get() == null)
                continue;

            Bitmap bitmap = bm.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

        }
    }

    /**
     * Shares the title, a space and the product's external URL as text. Nothing happens before
     * populate has set a product.
     */
    public void share() {
        if (product != null) {
            getBaseActivity().sendEvent("Product-" + getOwner(), "Share", product.getTitle());
            ActivityUtils.share(getString(R.string.share), null, null, product.getTitle() + " " + product.getExternalUrl(), getActivity());
        }
    }

    /**
     * Raises the count of running loads and shows the indicator.
     */
    protected void showOffersLoading() {
        offersLoadingIndicatorCounter++;
        // A count driven below zero by extra hide calls is lifted when it reaches 0: from -1 the
        // increment gives 0, which becomes 1, so the next hideOffersLoading hides the indicator
        // again.
        if (offersLoadingIndicatorCounter == 0)
            offersLoadingIndicatorCounter = 1;
        getOffersLoadingIndicator().setVisibility(View.VISIBLE);
    }
}
