/*
 * Builds the fashion home screen on top of HomeBaseView. Campaign notifications are inserted into
 * the inherited campaign holder at a slot chosen by the shop's priority. Inspirations are grouped
 * into an InspirationsView pager. Each mode category becomes a large button that opens a centred
 * popup, where an ExpandableListView lists shops and their categories. Clicks at every level are
 * forwarded to homeClickListener. The pagers and auto-paging handlers created by
 * populateInspiration are kept in lists, so resumed can refresh the pagers and onDestroy can
 * cancel their pending runnables; canFinish and dismissPopup let the host query and close the
 * popup.
 */
package com.torroto.plaza.viewMVC.home;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torroto.model.Inspiration;
import com.torroto.model.InspirationCover;
import com.torroto.model.Inspirations;
import com.torroto.model.Notification;
import com.torroto.mto.ModeCategory;
import com.torroto.mto.ShopCategory;
import com.torroto.plaza.R;
import com.torroto.plaza.dtos.InspirationCategory;
import com.torroto.plaza.handlers.PagerHandler;
import com.torroto.plaza.loaders.ModeCategoryLoader;
import com.torroto.plaza.loaders.ShopCategoryLoader;
import com.torroto.plaza.viewMVC.CampaignItemView;
import com.torroto.plaza.viewMVC.ViewMvc;
import com.torroto.shops.Shop;
import com.torroto.utils.CommonShopHelper;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.ShopHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FashionHomeView
        extends HomeBaseView {

    /**
     * Created once in initView and reused for every mode category; populateCategories swaps its
     * title and adapter before each show.
     */
    private       PopupWindow  categoryPopupWindow;
    /**
     * Pagers collected from populateInspiration calls; resumed walks this list to refresh them.
     */
    private final List<ViewPager>      imagePagers      = new ArrayList<>();
    /**
     * Auto-paging handlers collected alongside the pagers; onDestroy removes their pending
     * runnables.
     */
    private final List<PagerHandler>   autoPagerHandler = new ArrayList<>();
    private       View                 menuToggle;

    public FashionHomeView(LayoutInflater inflater, ViewGroup parent, HomeClickListener homeClickListener) {
        super(inflater, R.layout.frag_home_fashion, parent, homeClickListener);
        initView();
    }

    @Override
    public boolean canFinish() {
        // False only while the popup exists and is on screen; before initView has built it, or
        // once it is dismissed, this returns true.
        return categoryPopupWindow == null || !categoryPopupWindow.isShowing();
    }

    @Override
    public void dismissPopup() {
        // Closes the popup and removes the light box that populateCategories showed, so the two
        // always disappear together.
        categoryPopupWindow.dismiss();
        hideLightBox();
    }

    @Override
    protected void initView() {
        super.initView();

        // The content is inflated without a parent, so the size given here (full width, height
        // fitting the content) decides the popup size rather than the layout root's own
        // parameters.
        categoryPopupWindow = new PopupWindow(
                inflater.inflate(R.layout.tem_categories, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imagePagers.clear();

        menuToggle = findViewById(R.id.fHomeMenuToggle);
        menuToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeClickListener != null) {
                    homeClickListener.menuToggleClicked();
                }
            }
        });

        // Set the hint text color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The Resources.getColor overload that takes a Theme exists only from API 23 (M);
            // older devices use the single-argument form.
            getToolbarSearchField().setHintTextColor(getContext().getResources().getColor(R.color.homeTintColor, null));
        } else {
            getToolbarSearchField().setHintTextColor(getContext().getResources().getColor(R.color.homeTintColor));
        }
    }

    @Override
    public void onDestroy() {
        // Cancels each pending auto-page runnable so no handler keeps posting page changes after
        // destruction; null handlers and handlers without a runnable are skipped.
        for (PagerHandler handler : autoPagerHandler) {
            if (handler != null && handler.getRunnable() != null) {
                handler.removeCallbacks(handler.getRunnable());
            }
        }
    }

    @Override
    public void populateCampaign(String key, List<Notification> notifications, Shop shop) {
        // The loading indicator is hidden before the empty check, so a null or empty list still
        // ends the loading state.
        hideLoadingIndicator();
        if (notifications == null || notifications.isEmpty()) {
            return;
        }

        // The shop's priority is used as the child index in campaignHolder.
        int prio = ShopHelper.getShopPrio(shop);

        // Transform each notification to a view and add them to the campaign holder view
        for (Notification notification : notifications) {
            CampaignItemView campaignItemView = new CampaignItemView(inflater, null, new CampaignItemView.CampaignListener() {
                @Override
                public void clicked(Notification notification) {
                    if (homeClickListener != null) {
                        homeClickListener.onCampaignClicked(notification);
                    }
                }
            });

            View campaignItemRoot = campaignItemView.getRootView();

            campaignItemView.bind(notification);

            // Inserts at index prio only when that many children already exist, otherwise appends.
            // Example: with 3 children and prio 1 the item goes to index 1; with 1 child and prio
            // 2 it is appended. Every notification in this call uses the same index, so when the
            // insert branch is taken later ones end up before earlier ones.
            if (campaignHolder.getChildCount() > prio) {
                campaignHolder.addView(campaignItemRoot, prio);
            } else {
                campaignHolder.addView(campaignItemRoot);
            }
        }

        campaignHolder.invalidate();
    }

    @Override
    public void populateInspiration(Inspirations inspirations, Map<ShopCategory.Category, List<Inspiration>> categories) {
        LinearLayout inspirationHolder = (LinearLayout) findViewById(R.id.fHomeInspirations);
        // Cleared first so a repeated call replaces the inspirations view instead of stacking
        // another one.
        inspirationHolder.removeAllViews();

        if (categories == null || categories.isEmpty()) {
            // Nothing to populate
            return;
        }

        inspirationHolder.setVisibility(View.VISIBLE);

        // Create a view for inspirations
        final InspirationsView inspirationsView = new InspirationsView(inflater, null, transformer, new InspirationsView.InspirationsListener() {
            @Override
            public void onClick(InspirationCategory category) {
                // Forward the inspiration click to the listener
                if (homeClickListener != null) {
                    homeClickListener.inspirationClicked(category);
                }
            }
        });

        View inspirationsRoot = inspirationsView.getRootView();
        Set<ShopCategory.Category> inspirationCategories = categories.keySet();

        // Check if the inspirations are available. If there is only one provide do not show the page indicator
        if (inspirationCategories == null || inspirationCategories.isEmpty()) {
            inspirationsView.hideImagePager();
            return;
        } else if (inspirationCategories.size() <= 1) {
            // With a single category there is only one page, so the title indicator is hidden.
            inspirationsView.hideTitleIndicator();
        }

        // Tracked so resumed can refresh this pager's adapter.
        imagePagers.add(inspirationsView.getImagePager());
        List<InspirationCategory> categoriesList = new ArrayList<>();

        for (ShopCategory.Category category : inspirationCategories) {
            List<Inspiration> inspirationList = categories.get(category);
            // A category without a cover, or whose cover image URL cannot be parsed, is left out
            // of the pager.
            InspirationCover cover = inspirations.getCoverForCat(category.name());
            if (cover == null) {
                continue;
            }
            URL url;

            try {
                url = new URL(cover.getImageUrl());
            } catch (MalformedURLException e) {
                // Ignore
                continue;
            }

            Map<String, String> query = ConnectionUtils.getQueryParams(url);
            // The optional bg query parameter of the cover URL becomes the category's background;
            // it stays null when the parameter is absent or no query map is returned.
            String background = query != null ? query.get("bg") : null;

            InspirationCategory cat = new InspirationCategory(category, cover, background);
            cat.setInspirations(inspirationList);
            categoriesList.add(cat);
        }

        inspirationsView.bind(categoriesList);

        // Add the inspirations view to the inspirations page
        inspirationHolder.addView(inspirationsRoot);
        // Tracked so onDestroy can cancel this handler's runnable.
        autoPagerHandler.add(inspirationsView.getPagerHandler());
    }

    @Override
    public void populateModeCategories(final Map<ModeCategory.Category, List<ModeCategoryLoader.ShopCat>> modeCategory) {
        final LinearLayout categoryButtonHolder = (LinearLayout) findViewById(R.id.fHomeCategoryButtonPlace);

        // A null map hides both the button holder and its scroll view.
        if (modeCategory == null) {
            // Nothing to populate
            categoryButtonHolder.setVisibility(View.GONE);
            findViewById(R.id.fHomeCategoryButtonPlaceScrollview).setVisibility(View.GONE);
            return;
        }

        // Create a button group for each main category and match the shop categories to each group
        for (ModeCategory.Category modeCat : modeCategory.keySet()) {
            final List<ModeCategoryLoader.ShopCat> categories = modeCategory.get(modeCat);

            // Mode categories with no shops get no button, which can leave the holder empty and
            // hidden below.
            if (categories.isEmpty()) {
                // Skip categories without children
                continue;
            }

            int titleRes = CommonShopHelper.getModeCategoryTitle(modeCat);
            // Captured by the anonymous listener below, which needs a final value.
            final int finalTitleRes = titleRes;

            // Create a single category item for each main category
            LargeCategoryItemView categoryItemView = new LargeCategoryItemView(inflater, null, new ViewMvc.ItemClickListener() {
                @Override
                public void onItemClicked() {
                    // Opens the popup anchored to the root view, titled with this mode category's
                    // resolved title string.
                    populateCategories(getRootView(), categories, getContext().getString(finalTitleRes));
                }
            });

            View categoryItemViewRoot = categoryItemView.getRootView();

            // Bind the main category data (logo, title and subtitle); the shop categories are shown when this item is clicked
            categoryItemView.bindData(CommonShopHelper.getModeCategoryLogo(modeCat), titleRes, CommonShopHelper.getModeCategorySubtitle(modeCat));

            // Add this view to the category button holder
            categoryButtonHolder.addView(categoryItemViewRoot);
        }

        // The holder and its scroll view are shown only if at least one button was added.
        if (categoryButtonHolder.getChildCount() != 0) {
            findViewById(R.id.fHomeCategoryButtonPlaceScrollview).setVisibility(View.VISIBLE);
            categoryButtonHolder.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fHomeCategoryButtonPlaceScrollview).setVisibility(View.GONE);
            categoryButtonHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void populateShopCategories(Map<ShopCategory.Category, List<ShopCategoryLoader.ShopCat>> shopCategories) {
        // Not to be used here
    }

    @Override
    public void resumed() {
        super.resumed();

        // Makes each tracked pager rebind its pages after the screen resumes; pagers without an
        // adapter are skipped.
        for (ViewPager vp : imagePagers) {
            if (vp != null && vp.getAdapter() != null) {
                vp.getAdapter().notifyDataSetChanged();
                vp.invalidate();
            }
        }
    }

    @Override
    public void showBrowseButtonHolder() {
        // Not to be used in this case
    }

    private void populateCategories(View parent, final List<ModeCategoryLoader.ShopCat> shopCategories, String categoryTitle) {
        // Null or empty lists do nothing. Exactly one shop with exactly one category skips the
        // popup and opens that category directly: [shop A: {Shoes}] calls
        // onModeCategoryClicked(Shoes, A), while [shop A: {Shoes, Bags}] opens the popup.
        if (shopCategories == null || shopCategories.isEmpty()) {
            // Nothing to populate
            return;
        } else if (shopCategories.size() == 1 && shopCategories.get(0).categories.size() == 1) {
            // One shop and an associated category. Go directly to the category products
            if (homeClickListener != null) {
                homeClickListener.onModeCategoryClicked(shopCategories.get(0).categories.get(0), shopCategories.get(0).owner);
            }
            return;
        }

        View popupRoot = categoryPopupWindow.getContentView();

        TextView titleView = (TextView) popupRoot.findViewById(R.id.tCategoryTitle);
        titleView.setText(categoryTitle);

        final ExpandableListView categoriesList = (ExpandableListView) popupRoot.findViewById(R.id.tCategoryExpandableList);
        // A new adapter is set on every open, so the list shows the categories of the button just
        // clicked.
        categoriesList.setAdapter(new ExpandableListAdapter(inflater, shopCategories, categoriesList, new ExpandableListAdapter.ModeCatListener() {
            @Override
            public void onClick(ModeCategoryLoader.Category category, Shop owner) {
                if (homeClickListener != null) {
                    homeClickListener.onModeCategoryClicked(category, owner);
                }
            }

            @Override
            public void onOneItem(ModeCategoryLoader.ShopCat category) {
                if (homeClickListener != null) {
                    homeClickListener.onOneModeCategory(category);
                }
            }
        }));

        // Shown centred over the parent with no offset.
        categoryPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        };

        // The close button goes through dismissPopup so the light box is removed along with the
        // popup.
        popupRoot.findViewById(R.id.tCategoryCloseButton).setOnClickListener(closeListener);
        // Shown together with the popup and hidden again by dismissPopup.
        showLightBox();
    }

    /**
     * Expandable list adapter showing the mode categories of each shop.
     */
    private static class ExpandableListAdapter
            extends BaseExpandableListAdapter {
        private       LayoutInflater          inflater;
        /**
         * One group per shop; each group's children are that shop's categories.
         */
        private final List<ModeCategoryLoader.ShopCat> list;
        private final ExpandableListView      listView;
        private       ModeCatListener         shopCatListener;

        public interface ModeCatListener {
            void onClick(ModeCategoryLoader.Category category, Shop owner);

            void onOneItem(ModeCategoryLoader.ShopCat category);
        }


        public ExpandableListAdapter(LayoutInflater inflater, List<ModeCategoryLoader.ShopCat> list, ExpandableListView listView, ModeCatListener shopCatListener) {
            this.inflater = inflater;
            this.list = list;
            this.listView = listView;
            this.shopCatListener = shopCatListener;
        }

        @Override
        public ModeCategoryLoader.Category getChild(int groupPosition, int childPosition) {
            ModeCategoryLoader.ShopCat group = getGroup(groupPosition);
            // Returns null when the shop has no category list or the child index is past its end.
            if (group == null
                    || group.categories == null
                    || childPosition >= group.categories.size()) {
                return null;
            }

            return group.categories.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which matches hasStableIds reporting false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view;
            final ModeCategoryLoader.ShopCat shopCat = getGroup(groupPosition);
            final ModeCategoryLoader.Category category = getChild(groupPosition, childPosition);

            // Inflate the category item into the view
            view = inflater.inflate(R.layout.tem_shop_category_subitem, null);
            ((TextView) view.findViewById(R.id.tShopCategorySubitemTitle)).setText(Html.fromHtml(category.name));

            // Add an on click listener to the view
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shopCatListener != null) {
                        shopCatListener.onClick(category, shopCat.owner);
                    }
                }
            });

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A shop whose category list is null counts as having no children.
            return list.get(groupPosition).categories != null ? list.get(groupPosition).categories.size() : 0;
        }

        @Override
        public ModeCategoryLoader.ShopCat getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            View view;

            // Group rows reuse the recycled view when one is given; child rows are always inflated
            // fresh.
            if (convertView != null) {
                view = convertView;
            } else {
                // Inflate the category item into the view
                view = inflater.inflate(R.layout.tem_shop_category_item, null);
            }

            final ModeCategoryLoader.ShopCat cat = getGroup(groupPosition);

            ((ImageView) view.findViewById(R.id.tShopCategoryItemIcon)).setImageResource(ShopHelper.getOwnerLogo(cat.owner));

            // Add an on click listener to the view
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A shop with exactly one category reports it through onOneItem instead of
                    // expanding to a single row.
                    if (cat.categories.size() == 1) {
                        if (shopCatListener != null) {
                            shopCatListener.onOneItem(cat);
                        }
                        return;
                    }

                    // Toggles using the expansion state captured when this row was bound.
                    if (isExpanded) {
                        listView.collapseGroup(groupPosition);
                    } else {
                        listView.expandGroup(groupPosition);
                    }
                }
            });

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

}
