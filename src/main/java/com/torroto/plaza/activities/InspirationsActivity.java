/*
 * Shows a swipeable pager of inspiration pages, each with a large image, an optional title and a
 * strip of product tiles. onCreate picks the data source from the intent: a ready inspiration
 * list, a parcelled Inspirations object, or else an asynchronous InspirationLoader keyed by shop
 * and category, with the view flipper spinner shown while it runs. The enter transition is
 * postponed in onCreate and released by a page image's load callback, by an empty result, or by a
 * load error. Tapping a product tile loads its details through a second loader and opens the
 * product screen, with a flag shared by all tiles blocking further taps until that load ends.
 */
package com.torroto.plaza.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pager.transformer.ScalePageTransformer;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.Inspiration;
import com.torroto.model.InspirationItem;
import com.torroto.model.Inspirations;
import com.torroto.model.ProductModel;
import com.torroto.mto.ShopCategory;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.IntentHandlerUtil;
import com.torroto.plaza.dtos.InspirationCategory;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.plaza.loaders.InspirationLoader;
import com.torroto.plaza.loaders.ProductDetailLoader;
import com.torroto.shops.Shop;
import com.torroto.utils.FactoryUtil;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * startInspirationActivity fills either PARAM_INSPIRATIONS with a start index or
 * PARAM_INSPIRATIONS_LIST; onCreate also reads PARAM_SHOP and PARAM_CATEGORY for the loader path.
 */
public class InspirationsActivity extends BaseActivity {
    public static final String PARAM_CATEGORY = "Category";
    public static final String PARAM_INSPIRATIONS = "Inspirations";
    public static final String PARAM_INSPIRATIONS_LIST = "InspirationList";
    public static final String PARAM_SHOP = "Shop";
    /**
     * Differs from the adapter's CLICK_LOADER id used for product detail loads.
     */
    private static final int INSPIRATION_LOADER_ID = 98;
    /**
     * Extra holding the page index to open; read into currentItemPosition with 0 as default.
     */
    private static final String PARAM_INSPIRATIONS_CURRENT_ITEM = "currentItem";
    private ViewPager imagePager;
    /**
     * Page the screen opened on; onBackPressed scrolls back to it before finishing so the return
     * transition starts from that page.
     */
    private int currentItemPosition = 0;
    private ScalePageTransformer transformer;
    /**
     * Held weakly and rebuilt on demand by getViewFlipper.
     */
    private WeakReference<ViewFlipper> spinnerRef;

    /**
     * Returns the cached flipper while ActivityUtils.getView still yields it; on null it looks the
     * flipper up again by id and stores a fresh weak reference.
     */
    private ViewFlipper getViewFlipper() {
        ViewFlipper view = ActivityUtils.getView(getRootView(), spinnerRef);
        if (view == null) {
            view = (ViewFlipper) findViewById(R.id.aInspirationViewSwitcher);
            spinnerRef = new WeakReference<>(view);
        }

        return view;
    }

    /**
     * Shows the spinner, then starts the InspirationLoader through loadAsyncData; onLoadFinished
     * fills the pager, and the spinner is hidden in every outcome, either by the finally block or
     * by onLoaderReset.
     */
    private void loadInspiration(final Shop owner, final ShopCategory.Category category, final int currentItemPosition) {
        startSpinner();
        loadAsyncData(INSPIRATION_LOADER_ID, null, new LoaderManager.LoaderCallbacks<AsyncResult<Inspirations>>() {

            @Override
            public Loader<AsyncResult<Inspirations>> onCreateLoader(int id, Bundle bundle) {
                return new InspirationLoader(getApplicationContext(), "com.torroto.easyshop", owner, category);
            }

            @Override
            public void onLoaderReset(Loader<AsyncResult<Inspirations>> loader) {
                stopSpinner();
            }

            @Override
            public void onLoadFinished(Loader<AsyncResult<Inspirations>> loader, AsyncResult<Inspirations> result) {
                try {
                    // Any exception from reading the result or filling the pager lands in the
                    // catch below.
                    populateInspirations(result.getResult(), currentItemPosition);
                } catch (Exception e) {
                    // A failed load is logged and shown as an error. The pager stays without an
                    // adapter, so the screen shows no pages.
                    Log.e("DE_PLAZA_COM", e.getMessage(), e);
                    ActivityUtils.showError(InspirationsActivity.this, getString(R.string.error));
                    // The transition was postponed in onCreate and no page image will release it
                    // on this path, so it is released here.
                    ActivityCompat.startPostponedEnterTransition(InspirationsActivity.this);
                } finally {
                    stopSpinner();
                }
            }
        }, false);

    }

    /**
     * Installs the scale transformer and a new adapter, then jumps without animation to the
     * requested page only if it is in range; for example, position 3 with 2 pages keeps the pager
     * on its first page. The circle indicator is hidden for a list of zero or one item but is
     * still bound to the pager.
     */
    private void populateInspirationList(List<Inspiration> list, int currentItemPosition) {
        imagePager.setPageTransformer(false, transformer);
        imagePager.setAdapter(new InspirationAdapter(this, list));
        if (currentItemPosition < imagePager.getAdapter().getCount()) {
            imagePager.setCurrentItem(currentItemPosition, false);
        }
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.aInspirationIndicator);
        if (list.size() <= 1) {
            indicator.setVisibility(View.GONE);
        }
        indicator.setViewPager(imagePager);
    }

    private void populateInspirations(Inspirations inspirations, int currentItemPosition) {
        // A null or empty result leaves the pager untouched; no image will load, so the enter
        // transition goes on at once.
        if (inspirations != null && inspirations.getInspirations() != null && !inspirations.getInspirations().isEmpty()) {
            populateInspirationList(inspirations.getInspirations(), currentItemPosition);
            return;
        }
        ActivityCompat.startPostponedEnterTransition(this);
    }

    /**
     * Opens the pager at a given page from an Inspirations object; on Lollipop and newer the
     * tapped view is shared with the new screen under the inspiration transition name, while older
     * versions start it without a scene animation.
     */
    public static void startInspirationActivity(Activity context, View view, int position, Inspirations inspiration) {
        Intent intent = new Intent();
        intent.setClass(context, InspirationsActivity.class);
        intent.putExtra(PARAM_INSPIRATIONS, inspiration);
        intent.putExtra(PARAM_INSPIRATIONS_CURRENT_ITEM, position);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context, Pair.create(view,
                    context.getString(R.string.transition_inspiration))).toBundle());

        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Opens the pager on a ready InspirationCategory; the list path in onCreate takes priority
     * over the other extras, and with no index extra the start page is 0.
     */
    public static void startInspirationActivity(Context context, InspirationCategory inspirations) {
        Intent intent = new Intent(context, InspirationsActivity.class);
        intent.putExtra(PARAM_INSPIRATIONS_LIST, inspirations);
        context.startActivity(intent);
    }

    /**
     * Builds one page view per Inspiration when the pager asks for it. It holds the activity
     * weakly, and its blockClick flag is shared by every product tile on every page, so a tap
     * while a product load runs only shows a wait message.
     */
    private static class InspirationAdapter extends PagerAdapter {
        /**
         * Loader id for product detail loads started from a tile tap.
         */
        private static final int CLICK_LOADER = 65;
        private List<Inspiration> inspirations;
        private final LayoutInflater inflater;
        private WeakReference<InspirationsActivity> parentRef;
        private boolean blockClick = false;

        public InspirationAdapter(InspirationsActivity activity, List<Inspiration> inspirations) {
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.inspirations = inspirations;
            this.parentRef = new WeakReference<InspirationsActivity>(activity);
        }

        /**
         * Yields null once the weak reference has been cleared.
         */
        private InspirationsActivity getActivity() {
            return parentRef != null && parentRef.get() != null ? parentRef.get() : null;
        }

        /**
         * Returns null for a null inspiration; otherwise inflates a page, wires the image tap to
         * fade the product strip in or out, sets the HTML title, loads the image with Picasso,
         * applies an optional background image and color, and adds one product tile per item.
         */
        public View buildView(final InspirationsActivity activity, final Inspiration inspiration) {
            View view = null;
            if (inspiration != null) {

                view = inflater.inflate(R.layout.tem_inspiration, null);
                final ImageView img = (ImageView) view.findViewById(R.id.tInspirationImage);

                final LinearLayout itemHolder = (LinearLayout) view.findViewById(R.id.tInspirationProductsHolder);
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // isShown is true only when the strip and all its ancestors are visible; a
                        // shown strip fades to 0 and becomes GONE when the animation ends,
                        // otherwise it is made visible at alpha 0 and fades in.
                        if (itemHolder.isShown()) {
                            itemHolder.setAlpha(1.0f);
                            itemHolder.animate().alpha(0.0f).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    itemHolder.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // Alpha is set to 0 before showing so the strip does not appear at
                            // full opacity for a frame.
                            itemHolder.setAlpha(0.0f);
                            itemHolder.setVisibility(View.VISIBLE);
                            itemHolder.animate().alpha(1.0f);

                        }

                    }
                });
                TextView text = (TextView) view.findViewById(R.id.tInspirationTitle);
                View root = view.findViewById(R.id.tInspirationRoot);
                // The title is rendered as HTML; an empty title hides the label.
                if (!StringUtil.isEmpty(inspiration.getTitle())) {
                    text.setText(Html.fromHtml(inspiration.getTitle()));
                } else {
                    text.setVisibility(View.GONE);
                }
                if (!StringUtil.isEmpty(inspiration.getImageUrl())) {

                    Picasso.with(activity).load(inspiration.getImageUrl()).error(R.drawable.no_image)
                            .into(img, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    // Both success and error release the postponed enter
                                    // transition, as does a page with no image URL below, so the
                                    // screen is not held back by a failed image.
                                    ActivityCompat.startPostponedEnterTransition(activity);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    }
                                    // Runs only after the image is in place, so the blurred
                                    // background is taken from the loaded picture.
                                    ActivityUtils.setBlurredBackground(img);
                                }

                                @Override
                                public void onError() {
                                    ActivityCompat.startPostponedEnterTransition(activity);
                                }
                            });
                } else {
                    ActivityCompat.startPostponedEnterTransition(activity);
                }

                if (!StringUtil.isEmpty(inspiration.getBgImage())) {
                    Target background = new Target() {

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            // The bitmap becomes the ImageView's background, drawn behind the page
                            // image.
                            img.setBackground(new BitmapDrawable(activity.getResources(), bitmap));

                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                    };
                    // Picasso holds its target weakly; the page keeps it until the load is done.
                    view.setTag(background);
                    Picasso.with(activity).load(inspiration.getBgImage()).into(background);
                }
                String bgColor = inspiration.getBgColor();
                if (!StringUtil.isEmpty(bgColor)) {
                    // semi-transparent variant of the background color for the title
                    int bColor = Color.parseColor(bgColor.replace("#", "#AA"));
                    int bgClr = Color.parseColor(bgColor);
                    // A parsed value of 0 is fully transparent black; it is skipped so the
                    // existing background stays.
                    if (bColor != 0) {
                        text.setBackgroundColor(bColor);
                    }
                    if (bgClr != 0) {
                        img.setBackgroundColor(bgClr);
                    }
                }

                // The page's shop is passed to every product tile, which uses it for the detail
                // load, the tracking event and the fallback URL.
                Shop shop = Shop.valueOf(inspiration.getShop());

                for (InspirationItem item : inspiration.getItems()) {
                    itemHolder.addView(populateProductInspirationView(inflater, activity, view, item, shop));
                }
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // An empty or null list counts as 0 pages.
            return inspirations != null && !inspirations.isEmpty() ? inspirations.size() : 0;
        }

        public void hideItemsOfCurrentView() {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the key object, which isViewFromObject matches
            // by identity.
            Inspiration inspiration = inspirations.get(position);
            View view = buildView(getActivity(), inspiration);
            if (view != null) {

                container.addView(view, 0);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Builds one product tile: image with a placeholder and error image, HTML title, optional
         * price, and a click handler that loads product details and opens the product screen with
         * the tile image as the shared element.
         */
        public View populateProductInspirationView(LayoutInflater inflater, final BaseActivity activity, View view,
                                                   final InspirationItem prod, final Shop owner) {
            final View itemMainView = inflater.inflate(R.layout.tem_prod_inspiration, null);

            final ImageView imageView = (ImageView) itemMainView.findViewById(R.id.tInspirationImage);
            Picasso.with(activity).load(prod.getImageUrl()).error(R.drawable.no_image).placeholder(R.drawable.no_image)
                    .into(imageView);

            TextView text = (TextView) itemMainView.findViewById(R.id.tInspirationTitleLabel);
            text.setText(Html.fromHtml(prod.getTitle()));

            final View loading = itemMainView.findViewById(R.id.tInspirationLoading);
            text = (TextView) itemMainView.findViewById(R.id.tInspirationPriceLabel);
            if (prod.getPrice() != null) {
                // The price is cleaned and stripped of HTML before formatting, and the formatted
                // string is then rendered as HTML; a null price hides the label.
                String priceValue = FactoryUtil.removeHtmlTags(FactoryUtil.cleanText(prod.getPrice()));
                text.setText(Html.fromHtml(FactoryUtil.formatPrice(priceValue)));
            } else {
                text.setVisibility(View.GONE);
            }

            final String url = prod.getUrl();
            itemMainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // blockClick is shared by all tiles of this adapter, so a second tap anywhere
                    // while a load runs only shows the wait message.
                    if (blockClick) {
                        ActivityUtils.showInfo(getActivity(), getActivity().getString(R.string.waitPlease));
                    } else {
                        // Set before the load starts and cleared in the finally block of
                        // onLoadFinished.
                        blockClick = true;
                        if (loading != null) {
                            loading.setVisibility(View.VISIBLE);
                        }
                        LoaderManager.LoaderCallbacks<AsyncResult<ProductModel>> listener = new LoaderManager.LoaderCallbacks<AsyncResult<ProductModel>>() {
                            @Override
                            public Loader<AsyncResult<ProductModel>> onCreateLoader(int id, Bundle bundle) {
                                return new ProductDetailLoader(getActivity(), url, owner);
                            }

                            @Override
                            public void onLoaderReset(Loader<AsyncResult<ProductModel>> loader) {

                            }

                            @Override
                            public void onLoadFinished(Loader<AsyncResult<ProductModel>> loader,
                                                       AsyncResult<ProductModel> result) {
                                try {
                                    // Any exception from the result or from building the intent
                                    // goes to the matching catch block below, so the event and
                                    // navigation run only when no exception is thrown.
                                    result.throwException();
                                    activity.sendEvent("Inspiration", "Product(" + owner.name() + ") " + prod.getTitle(),
                                            "");
                                    Intent intent = ActivityUtils.getProductDetailIntent(getActivity(), url, result,
                                            owner);
                                    // A null intent ends the handler; the finally block still
                                    // clears the flag and hides the loading view.
                                    if (intent == null) {
                                        return;
                                    }
                                    ActivityUtils.openAnimatedActivity(getActivity(), intent, imageView, getActivity()
                                            .getString(R.string.transition_product_detail));
                                } catch (TechnicalException e) {
                                    Log.e("DE_PLAZA_COM", e.getMessage(), e);
                                    ActivityUtils.showError(getActivity(), getActivity().getString(R.string.error));

                                } catch (IntentHandlerUtil.UnableToParseException e) {
                                    Log.e("DE_PLAZA_COM", e.getMessage(), e);
                                    // When the product URL cannot be parsed into a detail screen,
                                    // the URL carried by the exception is opened for the shop
                                    // instead.
                                    ActivityUtils.openUrl(getActivity(), owner, e.getUrl(), "");
                                } catch (Exception e) {
                                    Log.e("DE_PLAZA_COM", e.getMessage(), e);
                                    ActivityUtils.showError(getActivity(), getActivity().getString(R.string.error));
                                } finally {
                                    // Cleared in every outcome so that one failed load does not
                                    // block all later taps.
                                    blockClick = false;
                                    if (loading != null) {
                                        loading.setVisibility(View.INVISIBLE);
                                    }
                                }

                            }
                        };

                        getActivity().loadAsyncData(CLICK_LOADER, null, listener, true);
                    }

                }
            });

            return itemMainView;
        }

    }

    @Override
    public BaseFragment getFragment() {
        // No fragment backs this screen; the pager lives directly in the activity layout.
        return null;
    }

    @Override
    public void onBackPressed() {
        // Jumps back to the opening page without animation, then finishes 100 ms later through the
        // pager's handler so the pager can settle on that page before the exit runs.
        imagePager.setCurrentItem(currentItemPosition, false);
        imagePager.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                InspirationsActivity.super.onBackPressed();
            }
        }, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Postponed before the content is set; released later by a page image callback, an empty
        // result, or a load error.
        ActivityCompat.postponeEnterTransition(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        super.onCreate(null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.act_inspirations);
        imagePager = (ViewPager) findViewById(R.id.aInspirationViewPager);
        Intent intent = getIntent();
        ShopCategory.Category category = null;
        List<Inspiration> inspirationList = null;
        Inspirations inspirations = null;
        Shop shop = null;
        // Every extra is read, but only one source is used, chosen below.
        if (intent != null) {
            shop = (Shop) intent.getSerializableExtra(PARAM_SHOP);
            currentItemPosition = intent.getIntExtra(PARAM_INSPIRATIONS_CURRENT_ITEM, 0);
            category = (ShopCategory.Category) intent.getSerializableExtra(PARAM_CATEGORY);
            inspirations = (Inspirations) intent.getParcelableExtra(PARAM_INSPIRATIONS);
            InspirationCategory inspirationCategory = intent.getParcelableExtra(PARAM_INSPIRATIONS_LIST);
            if (inspirationCategory != null) {
                inspirationList = inspirationCategory.getInspirations();
            }
        }

        // Created before any populate call, since populateInspirationList installs it on the
        // pager.
        transformer = new ScalePageTransformer(R.id.tInspirationImage);
        transformer.setScale(0.9f);
        // Priority is a ready list, then a parcelled Inspirations, else an asynchronous load by
        // shop and category, either of which may be null here.
        if (inspirationList != null) {
            populateInspirationList(inspirationList, currentItemPosition);
        } else if (inspirations != null) {
            populateInspirations(inspirations, currentItemPosition);
        } else {
            loadInspiration(shop, category, currentItemPosition);
        }
        sendScreenName("Inspirations");
    }

    @Override
    public void startSpinner() {
        // Child 1 of the flipper is shown while loading and child 0 afterwards.
        getViewFlipper().setDisplayedChild(1);
    }

    @Override
    public void stopSpinner() {
        getViewFlipper().setDisplayedChild(0);
    }

}
