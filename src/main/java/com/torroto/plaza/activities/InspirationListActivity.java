/*
 * Shows a list of inspirations, either passed in through the intent or, when none arrive, loaded
 * in the background for the shop given in the intent. InspirationListView renders the list, and a
 * tap on an item opens InspirationsActivity with the tapped view, its index and the whole
 * Inspirations object. The category read from the intent is never used to fetch data; it is only
 * handed to the view when binding.
 */
package com.torroto.plaza.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.WindowManager;

import com.torroto.model.Inspirations;
import com.torroto.mto.ShopCategory;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.dtos.InspirationCategory;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.plaza.loaders.InspirationLoader;
import com.torroto.plaza.viewMVC.inspiration.InspirationListView;
import com.torroto.shops.Shop;
import com.torroto.utils.Log;

public class InspirationListActivity extends BaseActivity {

    /**
     * PARAM_INSPIRATIONS carries a Parcelable Inspirations, PARAM_INSPIRATIONS_LIST a Parcelable
     * InspirationCategory, PARAM_CATEGORY and PARAM_SHOP Serializable values; the shop is used
     * only when the list has to be loaded.
     */
    static public final String PARAM_INSPIRATIONS = "Inspirations";
    static public final String PARAM_INSPIRATIONS_LIST = "InspirationList";
    static public final String PARAM_SHOP = "Shop";
    static public final String PARAM_CATEGORY = "Category";
    private static final int INSPIRATION_LOADER_ID = 99;
    private InspirationListView view;

    /**
     * The loader gets the shop but not the category. A failing getResult or bind is logged, not
     * rethrown, and the finally block stops the spinner in both cases.
     */
    private void loadInspiration(final Shop shop, final ShopCategory.Category category) {
        startSpinner();
        loadAsyncData(
                INSPIRATION_LOADER_ID,
                null,
                new LoaderManager.LoaderCallbacks<AsyncResult<Inspirations>>() {
                    @Override
                    public Loader<AsyncResult<Inspirations>> onCreateLoader(int i, Bundle bundle) {
                        return new InspirationLoader(getApplicationContext(), "com.torroto.easyshop", shop, null);
                    }

                    @Override
                    public void onLoadFinished(Loader<AsyncResult<Inspirations>> loader, AsyncResult<Inspirations> result) {
                        try {
                            final Inspirations inspirations = result.getResult();
                            populateInspirations(inspirations, category);
                        } catch (Exception ex) {
                            Log.e("DE_PLAZA_COM", ex.getMessage(), ex);
                        } finally {
                            stopSpinner();
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<AsyncResult<Inspirations>> loader) {
                        stopSpinner();
                    }
                }, false);
    }

    /**
     * A null or empty result leaves the view unbound, so the screen keeps its initial state.
     */
    private void populateInspirations(Inspirations inspirations, ShopCategory.Category category) {
        if (inspirations != null && inspirations.getInspirations() != null && !inspirations.getInspirations().isEmpty()) {
            view.bindData(inspirations, category);
        }
    }

    /**
     * Puts only the list and category extras; onCreate shows the list's inspirations. A null data
     * object sends no category, and onCreate loads them.
     */
    public static void startInspirationActivity(final Context context, final InspirationCategory data) {
        final Intent intent = new Intent(context, InspirationListActivity.class);
        intent.putExtra(PARAM_INSPIRATIONS_LIST, data);
        if (data != null) {
            intent.putExtra(PARAM_CATEGORY, data.getCategory());
        }
        context.startActivity(intent);
    }

    @Override
    public BaseFragment getFragment() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState makes the base class start as if fresh each
        // time.
        super.onCreate(null);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        final Intent intent = getIntent();
        ShopCategory.Category category = null;
        Inspirations inspirations = null;
        Shop shop = null;
        if (intent != null) {
            shop = (Shop) intent.getSerializableExtra(PARAM_SHOP);
            category = (ShopCategory.Category) intent.getSerializableExtra(PARAM_CATEGORY);
            inspirations = intent.getParcelableExtra(PARAM_INSPIRATIONS);
            InspirationCategory inspirationsList = intent.getParcelableExtra(PARAM_INSPIRATIONS_LIST);
            // When present, the list extra replaces any PARAM_INSPIRATIONS value read just above.
            if (inspirationsList != null) {
                inspirations = new Inspirations();
                inspirations.setInspirations(inspirationsList.getInspirations());
            }
        }

        // Both transition callbacks only test the SDK level and do nothing more.
        view = new InspirationListView(getLayoutInflater(), null, new InspirationListView.InspirationListViewListener() {
            @Override
            public void itemClicked(View view, int index, Inspirations inspirations) {
                InspirationsActivity.startInspirationActivity(InspirationListActivity.this, view, index, inspirations);
            }

            @Override
            public void postponeEnterTransition() {
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                }
            }

            @Override
            public void startPostponedEnterTransition() {
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                }
            }
        });

        setContentView(view.getRootView());

        // The view must exist before this point, because populateInspirations binds into it.
        if (inspirations != null) {
            populateInspirations(inspirations, category);
        } else {
            loadInspiration(shop, category);
        }
        sendScreenName("Inspirations");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void startSpinner() {
    }

    @Override
    public void stopSpinner() {
    }
}
