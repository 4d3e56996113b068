/*
 * Holds the parts shared by every home screen: the constructor only inflates the layout, and
 * initView then looks up the toolbar, search field, browse-button row, campaign area, lightbox and
 * feature popup, so initView has to run before any other method touches those fields. When the
 * layout has the header stub, a HeaderView is built, its search field and buttons join the shared
 * search lists, and a scroll watcher slides the toolbar away while any part of the header is on
 * screen. Browse buttons are inserted by priority and tagged with their Shop so they can be found
 * again for removal. User actions go to the optional HomeClickListener, and each call is guarded
 * against a null listener.
 */
package com.torroto.plaza.viewMVC.home;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pager.transformer.ScalePageTransformer;
import com.torroto.model.Inspiration;
import com.torroto.model.Inspirations;
import com.torroto.model.Notification;
import com.torroto.model.RefinementModel;
import com.torroto.mto.ModeCategory;
import com.torroto.mto.ShopCategory;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.utils.SettingsHelper;
import com.torroto.plaza.dtos.InspirationCategory;
import com.torroto.plaza.loaders.ModeCategoryLoader;
import com.torroto.plaza.loaders.ShopCategoryLoader;
import com.torroto.plaza.viewMVC.ViewMvc;
import com.torroto.shops.Shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstract base class, which manages several common home view tasks.
 */
public abstract class HomeBaseView implements ViewMvc {

    private final View rootView;
    /**
     * Count of showLoadingIndicator calls not yet matched by hideLoadingIndicator; the campaign
     * indicator is hidden only when it drops back to exactly zero, e.g. two shows then one hide
     * leave it visible.
     */
    private int loadingIndicatorCounter = 0;
    private View campaignLoadingIndicator;
    private LinearLayout browseButtonHolder;
    protected LinearLayout campaignHolder;
    private View dailyDealsContainer;
    private View dailyDealsLoadingIndicator;
    protected HomeClickListener homeClickListener;

    /**
     * These three lists run in step: initView adds the toolbar's field and buttons first and the
     * header's second when a header exists, and callers get them through the getters to wire every
     * search field alike.
     */
    private final List<AutoCompleteTextView> searchFields = new ArrayList<>();
    private final List<View> clearButtons = new ArrayList<>();
    private final List<View> actionButtons = new ArrayList<>();
    private AutoCompleteTextView toolbarSearchField;
    private View toolbar;
    private View homeToolbarLogo;

    private PopupWindow featureWindow;
    /**
     * Overlay shown behind popups; its tap handler is set in initView and replaced by
     * showFeatureWindow.
     */
    private View lightBox;

    protected ScalePageTransformer transformer;

    protected final LayoutInflater inflater;
    private ViewStub header;
    private HeaderView headerView;

    private ScrollView scrollView;
    private Handler scrollHandler;
    /**
     * One Runnable reused for every scroll event, posted through scrollHandler on the main looper.
     */
    private Runnable scrollThread;

    /**
     * Inflates with attachToRoot false, so the caller must add rootView to a parent; no child
     * views are looked up here.
     */
    public HomeBaseView(LayoutInflater inflater, int layout, ViewGroup parent, HomeClickListener homeClickListener) {
        this.inflater = inflater;
        rootView = inflater.inflate(layout, parent, false);
        this.homeClickListener = homeClickListener;
    }

    /**
     * Sets a listener to the scrollbar, which hides/shows the toolbar.
     */
    private void initScrollHandler() {
        // Decides toolbar visibility from whether the header is still on screen inside the scroll
        // view.
        scrollThread = new Runnable() {
            @Override
            public void run() {
                checkVisibility();
            }

            public void checkVisibility() {
                Rect scrollBounds = new Rect();
                scrollView.getDrawingRect(scrollBounds);

                View target = headerView.getRootView();

                // getLocalVisibleRect overwrites scrollBounds and returns true while any part of
                // the header is visible, so the toolbar stays hidden until the header has scrolled
                // completely out of view.
                boolean partVis = target.getLocalVisibleRect(scrollBounds);
                if (partVis) {
                    setToolbarVisibility(false);
                } else {
                    setToolbarVisibility(true);
                }
            }
        };

        // initView runs from the subclass constructor, before layout, so toolbar.getHeight() can
        // still be zero and the slide-up would not move it; zero alpha keeps it invisible until
        // the first show animates alpha to 1.
        toolbar.setAlpha(0f);
        setToolbarVisibility(false);

        ViewTreeObserver.OnScrollChangedListener listener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Each scroll event queues another check 50 ms later; posts of the same Runnable
                // are not merged, so a fling runs the check several times.
                scrollHandler.postDelayed(scrollThread, 50);
            }
        };

        scrollView.getViewTreeObserver().addOnScrollChangedListener(listener);
    }

    /**
     * Hiding only translates the toolbar up by its own height and leaves alpha alone; showing
     * resets both alpha and translation, which also undoes the initial zero alpha.
     */
    private void setToolbarVisibility(boolean isVisible) {
        if (isVisible) {
            toolbar.animate().alpha(1f).translationY(0);
        } else {
            toolbar.animate().translationY(toolbar.getHeight() * -1);
        }
    }

    /**
     * Renders the HTML into the popup and shows it centred over the lightbox. Both the close
     * button and a tap on the lightbox call closeFeatureWindow with settingKey, and this replaces
     * the lightbox's dismissPopup handler from initView.
     */
    private void showFeatureWindow(String html, final String settingKey) {
        featureWindow.getContentView().findViewById(R.id.tFeatureCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFeatureWindow(settingKey);
            }
        });

        TextView text = (TextView) featureWindow.getContentView().findViewById(R.id.tFeatureContent);

        text.setText(Html.fromHtml(html));

        lightBox.setVisibility(View.VISIBLE);
        lightBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFeatureWindow(settingKey);
            }
        });
        featureWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Does nothing when the layout has no browse-button holder. The Shop tag is what
     * removeBrowseButton later matches on.
     */
    public void addBrowseButton(BrowseButtonView cView, Shop shop) {

        if (browseButtonHolder == null) {
            return;
        }

        cView.getRootView().setTag(shop);

        // Inserts at the priority index only when that index is inside the current children and
        // otherwise appends: with 3 children, prio 1 goes to index 1 and prio 5 goes to the end;
        // an empty holder always appends.
        if (browseButtonHolder.getChildCount() > 0 && browseButtonHolder.getChildCount() > cView.getPrio()) {
            browseButtonHolder.addView(cView.getRootView(), cView.getPrio());
        } else {
            browseButtonHolder.addView(cView.getRootView());
        }
    }

    public abstract boolean canFinish();

    /**
     * Dismisses the popup, hides the lightbox and saves the string "true" under settingKey through
     * SettingsHelper.
     */
    protected void closeFeatureWindow(String settingKey) {
        featureWindow.dismiss();

        lightBox.setVisibility(View.GONE);

        SettingsHelper.putSettings(rootView.getContext(), settingKey, Boolean.TRUE.toString());
    }

    public abstract void dismissPopup();

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public List<View> getActionButtons() {
        return actionButtons;
    }

    public List<View> getClearButtons() {
        return clearButtons;
    }

    public Context getContext() {
        return rootView.getContext();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public List<AutoCompleteTextView> getSearchFields() {
        return searchFields;
    }

    public AutoCompleteTextView getToolbarSearchField() {
        return toolbarSearchField;
    }

    @Override
    public Bundle getViewState() {
        // No view state is saved or restored.
        return null;
    }

    protected void hideLightBox() {
        lightBox.setVisibility(View.GONE);
    }

    public void hideLoadingIndicator() {
        loadingIndicatorCounter--;
        if (loadingIndicatorCounter == 0) {
            campaignLoadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Every lookup assumes the layout has these ids; only header and browseButtonHolder are later
     * checked for null.
     */
    protected void initView() {
        scrollHandler = new Handler(getRootView().getContext().getMainLooper());
        header = (ViewStub) findViewById(R.id.fHomeHeader);
        scrollView = (ScrollView) findViewById(R.id.fHomeScrollbar);
        toolbar = findViewById(R.id.fHomeToolbar);
        homeToolbarLogo = findViewById(R.id.fHomeToolbarLogo);
        browseButtonHolder = (LinearLayout) findViewById(R.id.fHomeBrowseButtonHolder);
        campaignHolder = (LinearLayout) findViewById(R.id.fHomeCampaigns);
        campaignLoadingIndicator = findViewById(R.id.fHomeCampaignLoadingIndicator);
        dailyDealsContainer = findViewById(R.id.fHomeDailyDealsHolder);
        dailyDealsLoadingIndicator = findViewById(R.id.fHomeDailyDealsLoadingIndicator);
        toolbarSearchField = (AutoCompleteTextView) findViewById(R.id.fHomeSearchField);
        toolbarSearchField.clearFocus();
        findViewById(R.id.fHomeScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeClickListener != null) {
                    homeClickListener.doScan();
                }
            }
        });

        // The toolbar's field, clear button and action button become the first entry of each
        // shared list.
        searchFields.add(toolbarSearchField);
        View clearButton = findViewById(R.id.fHomeSearchFieldClear);
        clearButtons.add(clearButton);
        View actionButton = findViewById(R.id.fHomeSearchAction);
        actionButtons.add(actionButton);
        toolbarSearchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    homeToolbarLogo.setVisibility(View.GONE);
                } else {
                    homeToolbarLogo.setVisibility(View.VISIBLE);
                }
            }
        });

        // Shared with subclasses for their campaign and inspiration pagers; it scales
        // tCampaignItemImage to 0.9.
        transformer = new ScalePageTransformer(R.id.tCampaignItemImage);
        transformer.setScale(0.9f);

        lightBox = findViewById(R.id.fHomeLightBox);
        // Default lightbox tap: lets the subclass close whichever popup it has open.
        lightBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        featureWindow = new PopupWindow(inflater.inflate(R.layout.tem_feature_window, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Without the header stub there is no HeaderView, no header search entries and no scroll
        // watcher; initScrollHandler must stay inside this branch because its Runnable
        // dereferences headerView.
        if (header != null) {
            headerView = new HeaderView(header, null, new HeaderView.HeaderViewListener() {
                @Override
                public void menuToggleClicked() {
                    if (homeClickListener != null) {
                        homeClickListener.menuToggleClicked();
                    }
                }

                @Override
                public void scanClicked() {
                    if (homeClickListener != null) {
                        homeClickListener.doScan();
                    }
                }

                @Override
                public void searchClicked() {
                    if (homeClickListener != null) {
                        homeClickListener.searchClicked();
                    }
                }
            });
            getSearchFields().add(headerView.getSearchField());
            getActionButtons().add(headerView.getSearch());
            getClearButtons().add(headerView.getSearchFieldClear());

            initScrollHandler();
        }
    }

    public abstract void onDestroy();

    /**
     * Builds and binds the button without attaching it; addBrowseButton places it.
     */
    public BrowseButtonView populateBrowseButton(final Shop shop, BrowseButtonView.BrowseButtonListener listener) {
        BrowseButtonView browseButtonView = new BrowseButtonView(inflater, null, listener);

        browseButtonView.bind(shop);

        return browseButtonView;
    }

    /**
     * Reveals the holder first, then adds one button per shop, each forwarding its click to
     * browseShop with that shop; final order comes from each button's priority, not the array
     * order.
     */
    public void populateBrowseButtons(final Shop[] shops) {

        showBrowseButtonHolder();

        for (final Shop shop : shops) {

            BrowseButtonView browseButtonView = populateBrowseButton(shop,
                    new BrowseButtonView.BrowseButtonListener() {
                        @Override
                        public void clicked() {
                            if (homeClickListener != null) {
                                homeClickListener.browseShop(shop);
                            }
                        }
                    });

            addBrowseButton(browseButtonView, shop);
        }
    }

    public abstract void populateCampaign(String title, List<Notification> notifications, Shop owner);

    public abstract void populateInspiration(Inspirations body, Map<ShopCategory.Category, List<Inspiration>> sorted);

    public abstract void populateModeCategories(Map<ModeCategory.Category, List<ModeCategoryLoader.ShopCat>> cats);

    public abstract void populateShopCategories(Map<ShopCategory.Category, List<ShopCategoryLoader.ShopCat>> categories);

    /**
     * Matches the tag by reference (==), not equals, and removes only the first matching child; a
     * null shop or missing holder is a no-op.
     */
    public void removeBrowseButton(Shop shop) {
        if (shop == null) {
            return;
        }
        if (browseButtonHolder == null) {
            return;
        }

        View removeView = null;

        for (int i = 0; i < browseButtonHolder.getChildCount(); i++) {
            View child = browseButtonHolder.getChildAt(i);

            if (child.getTag() != null && child.getTag() instanceof Shop) {
                Shop tag = (Shop) child.getTag();
                if (tag == shop) {
                    removeView = child;
                    break;
                }
            }
        }

        if (removeView != null) {
            browseButtonHolder.removeView(removeView);
        }
    }

    /**
     * Hides the toolbar search field and clears the text of every registered search field, the
     * header's included.
     */
    public void resumed() {
        if (toolbarSearchField != null) {
            toolbarSearchField.setText("");
            toolbarSearchField.setVisibility(View.GONE);
        }
        for (AutoCompleteTextView text : searchFields) {
            text.setText("");
        }
    }

    public abstract void showBrowseButtonHolder();

    protected void showLightBox() {
        lightBox.setVisibility(View.VISIBLE);
    }

    public void showLoadingIndicator() {
        loadingIndicatorCounter++;
        campaignLoadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Callbacks for home-screen actions; every call site in these views checks for a null listener
     * first.
     */
    public interface HomeClickListener {
        void browseShop(Shop owner);

        void categoryClicked(RefinementModel category);

        void categoryClicked(ShopCategoryLoader.Category category, Shop owner);

        void doScan();

        void inspirationClicked(InspirationCategory category);

        void menuToggleClicked();

        void onCampaignClicked(Notification notification);

        void onModeCategoryClicked(ModeCategoryLoader.Category category, Shop shop);

        void onOneModeCategory(ModeCategoryLoader.ShopCat cat);

        void onOneShoppingCategory(ShopCategoryLoader.ShopCat cat);

        void onShopCategoryClicked(ShopCategoryLoader.Category category, Shop shop);

        void searchClicked();
    }
}
