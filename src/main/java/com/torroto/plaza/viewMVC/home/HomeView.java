/*
 * Fills the frag_home layout: campaign blocks ordered by shop priority, an inspiration carousel
 * built from category covers, and a row of shop-category buttons. Tapping a category button either
 * reports its single subcategory at once or opens a popup whose expandable list groups the
 * subcategories by shop. Each ViewPager and PagerHandler created is kept so resumed() can refresh
 * the pagers and onDestroy() can cancel their pending auto-page callbacks. populateModeCategories
 * does nothing, so mode categories never appear here.
 */
package com.torroto.plaza.viewMVC.home;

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
import com.torroto.plaza.viewMVC.CampaignView;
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

public class HomeView extends HomeBaseView {

    /**
     * Both lists grow with each campaign or inspiration added; initView clears only imagePagers.
     */
    private final List<ViewPager> imagePagers = new ArrayList<>();
    private PopupWindow categoryPopupWindow;
    private LinearLayout dailyDealsHolder;

    private final List<PagerHandler> autoPagerHandler = new ArrayList<>();

    /**
     * Calls initView from the constructor, so categoryPopupWindow exists before any populate,
     * canFinish or dismissPopup call.
     */
    public HomeView(LayoutInflater inflater, ViewGroup parent, HomeClickListener homeClickListener) {
        super(inflater, R.layout.frag_home, parent, homeClickListener);

        initView();
    }

    /**
     * Null or empty input does nothing. One shop holding exactly one category skips the popup and
     * reports that category straight away; one shop with two categories, or two shops, opens the
     * popup.
     */
    private void populateCategories(final View root, final List<ShopCategoryLoader.ShopCat> collectedCategories, String title) {

        if (collectedCategories == null || collectedCategories.isEmpty()) {
            return;
        }

        if (collectedCategories.size() == 1 && collectedCategories.get(0).categories.size() == 1) {
            if (homeClickListener != null) {
                homeClickListener.categoryClicked(collectedCategories.get(0).categories.get(0), collectedCategories.get(0).owner);
            }
            return;
        }

        View popupRoot = categoryPopupWindow.getContentView();

        TextView titleField = (TextView) popupRoot.findViewById(R.id.tCategoryTitle);

        titleField.setText(title);

        ExpandableListView list = (ExpandableListView) popupRoot.findViewById(R.id.tCategoryExpandableList);

        // A fresh adapter is built on each open, so the list shows only the tapped category's
        // shops.
        ExpandableListAdapter adapter = new ExpandableListAdapter(inflater, collectedCategories, list, new ExpandableListAdapter.ShopCatListener() {
            @Override
            public void onClick(ShopCategoryLoader.Category category, Shop owner) {
                if (homeClickListener != null) {
                    homeClickListener.onShopCategoryClicked(category, owner);
                }
            }

            @Override
            public void onOneItem(ShopCategoryLoader.ShopCat cat) {
                if (homeClickListener != null) {
                    homeClickListener.onOneShoppingCategory(cat);
                }
            }
        });

        list.setAdapter(adapter);

        // root only supplies the window token; Gravity.CENTER places the popup in the middle.
        categoryPopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);

        View.OnClickListener clc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        };

        popupRoot.findViewById(R.id.tCategoryCloseButton).setOnClickListener(clc);

        // The lightbox tap handler from HomeBaseView.initView calls dismissPopup, which closes
        // this popup.
        showLightBox();
    }

    @Override
    public boolean canFinish() {
        // Reports false while the category popup is open, so the caller can close the popup before
        // finishing.
        return categoryPopupWindow == null || !categoryPopupWindow.isShowing();
    }

    @Override
    public void dismissPopup() {
        categoryPopupWindow.dismiss();
        hideLightBox();
    }

    @Override
    protected void initView() {
        super.initView();

        imagePagers.clear();

        dailyDealsHolder = (LinearLayout) findViewById(R.id.fHomeDailyDeals);
        // Daily deals start hidden and nothing in these views shows them.
        dailyDealsHolder.setVisibility(View.GONE);

        categoryPopupWindow = new PopupWindow(inflater.inflate(R.layout.tem_categories, null), ViewGroup.LayoutParams
                .MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroy() {
        for (PagerHandler ph : autoPagerHandler) {
            if (ph != null && ph.getRunnable() != null) {
                ph.removeCallbacks(ph.getRunnable());
            }
        }
    }

    @Override
    public void populateCampaign(String title, List<Notification> notifications, Shop owner) {
        // Balances one earlier showLoadingIndicator; the indicator hides once every pending
        // campaign has arrived.
        hideLoadingIndicator();

        CampaignView cView = new CampaignView(inflater, null, transformer, new CampaignItemView.CampaignListener() {
            @Override
            public void clicked(Notification item) {
                if (homeClickListener != null) {
                    homeClickListener.onCampaignClicked(item);
                }
            }
        });

        cView.bind(title, notifications, owner);

        imagePagers.add(cView.getImagePager());
        autoPagerHandler.add(cView.getPagerHandler());

        // Inserts at the shop's priority while that index is inside the current children,
        // otherwise appends: with 2 campaigns, prio 1 goes to index 1 and prio 2 goes to the end.
        int prio = ShopHelper.getShopPrio(owner);

        if (campaignHolder.getChildCount() > prio) {
            campaignHolder.addView(cView.getRootView(), prio);
        } else {
            campaignHolder.addView(cView.getRootView());
        }

        campaignHolder.invalidate();
    }

    @Override
    public void populateInspiration(Inspirations body, Map<ShopCategory.Category, List<Inspiration>> sorted) {
        // Clearing first makes a repeat call replace the carousel rather than stack a second one,
        // but the pager lists still keep the older entries.
        LinearLayout insHolder = (LinearLayout) findViewById(R.id.fHomeInspirations);

        insHolder.removeAllViews();

        // With no categories the holder keeps whatever visibility it had.
        if (sorted == null || sorted.isEmpty()) {
            return;
        }

        insHolder.setVisibility(View.VISIBLE);

        InspirationsView iView = new InspirationsView(inflater, null, transformer, new InspirationsView
                .InspirationsListener() {

            @Override
            public void onClick(InspirationCategory item) {
                if (homeClickListener != null) {
                    homeClickListener.inspirationClicked(item);
                }
            }
        });

        View rootView = iView.getRootView();

        Set<ShopCategory.Category> catList = sorted.keySet();

        if (catList != null && !catList.isEmpty()) {
            // A single category has nothing to page between, so its title indicator is hidden.
            if (catList.size() <= 1) {
                iView.hideTitleIndicator();
            }
        } else {
            iView.hideImagePager();

            return;
        }

        imagePagers.add(iView.getImagePager());

        List<InspirationCategory> items = new ArrayList<>();

        for (ShopCategory.Category cat : catList) {

            List<Inspiration> catInspirations = sorted.get(cat);

            // The cover is looked up by the enum constant's name; categories without a cover or
            // with an unparsable image URL are left out of the carousel.
            InspirationCover cover = body.getCoverForCat(cat.name());

            if (cover == null) {
                continue;
            }

            URL imageUrl = null;
            try {
                imageUrl = new URL(cover.getImageUrl());
            } catch (MalformedURLException e) {
                continue;
            }

            // The cover URL's bg query parameter becomes the category's background colour; it
            // stays null when the URL has no query or no bg entry.
            Map<String, String> queryParams = ConnectionUtils.getQueryParams(imageUrl);

            String bgColor = null;

            if (queryParams != null) {
                bgColor = queryParams.get("bg");
            }

            InspirationCategory catDto = new InspirationCategory(cat, cover, bgColor);

            catDto.setInspirations(catInspirations);

            items.add(catDto);
        }

        iView.bind(items);

        insHolder.addView(rootView);

        // The handler is registered only after bind, so onDestroy can remove its runnable.
        autoPagerHandler.add(iView.getPagerHandler());
    }

    @Override
    public void populateModeCategories(Map<ModeCategory.Category, List<ModeCategoryLoader.ShopCat>> cats) {

    }

    @Override
    public void populateShopCategories(Map<ShopCategory.Category, List<ShopCategoryLoader.ShopCat>> categories) {
        // A null map hides the button row; otherwise both the placeholder and the row are shown
        // before the buttons are added.
        LinearLayout holder = (LinearLayout) findViewById(R.id.fHomeCategoryButtonHolder);

        if (categories == null) {
            holder.setVisibility(View.GONE);

            return;
        }

        findViewById(R.id.fHomeCategoryButtonPlace).setVisibility(View.VISIBLE);

        holder.setVisibility(View.VISIBLE);

        // Each category with a non-empty shop list and a known title gets one button; a category
        // whose title lookup returns null is skipped and its inflated view is discarded.
        for (ShopCategory.Category category : categories.keySet()) {
            final List<ShopCategoryLoader.ShopCat> shopCats = categories.get(category);

            if (shopCats.isEmpty()) {
                continue;
            }

            final View itemRoot = inflater.inflate(R.layout.tem_shopcategory, null);

            ImageView logo = (ImageView) itemRoot.findViewById(R.id.tBrowseLogo);

            TextView title = (TextView) itemRoot.findViewById(R.id.tBrowseTitle);

            final int iconResource = CommonShopHelper.getCategoryLogo(category);

            final String categoryTitle = CommonShopHelper.getCategoryTitle(getContext(), category);

            if (categoryTitle == null) {
                continue;
            }

            logo.setImageResource(iconResource);
            title.setText(categoryTitle);

            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The closure keeps this category's shop list and title for the popup.
                    populateCategories(itemRoot, shopCats, categoryTitle);
                }
            });

            holder.addView(itemRoot);
        }
    }

    @Override
    public void resumed() {
        super.resumed();
        // Asking each adapter to refresh and redrawing each pager lets pager content catch up
        // after the screen returns.
        for (ViewPager pager : imagePagers) {
            if (pager != null && pager.getAdapter() != null) {
                pager.getAdapter().notifyDataSetChanged();
                pager.invalidate();
            }
        }
    }

    @Override
    public void showBrowseButtonHolder() {
        findViewById(R.id.fHomeBrowseButtonPlace).setVisibility(View.VISIBLE);
    }

    /**
     * Adapts a list of ShopCat entries: each group is one shop shown by its owner logo, and its
     * children are that shop's categories shown by name.
     */
    private static class ExpandableListAdapter extends BaseExpandableListAdapter {

        private final List<ShopCategoryLoader.ShopCat> list;
        private final ExpandableListView listView;
        private LayoutInflater inflater;
        private ShopCatListener shopCatListener;

        public ExpandableListAdapter(LayoutInflater inflater, List<ShopCategoryLoader.ShopCat> collectedCategories,
                                     ExpandableListView list, ShopCatListener shopCatListener) {
            this.inflater = inflater;
            this.list = collectedCategories;
            this.listView = list;
            this.shopCatListener = shopCatListener;
        }

        @Override
        public ShopCategoryLoader.Category getChild(int groupPosition, int childPosition) {
            final ShopCategoryLoader.ShopCat group = getGroup(groupPosition);

            if (group == null || group.categories == null) {
                return null;
            }

            return group.categories.size() > childPosition ? group.categories.get(childPosition) : null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Always inflates a new row, ignoring convertView; a click reports the child category
         * together with its group's owner.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {

            final ShopCategoryLoader.ShopCat shop = getGroup(groupPosition);
            final ShopCategoryLoader.Category filter = getChild(groupPosition, childPosition);

            View view = inflater.inflate(R.layout.tem_shop_category_subitem, null);

            TextView title = (TextView) view.findViewById(R.id.tShopCategorySubitemTitle);

            title.setText(Html.fromHtml(filter.name));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shopCatListener != null) {
                        shopCatListener.onClick(filter, shop.owner);
                    }
                }
            });

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group with a null category list counts as having no children.
            return list.get(groupPosition).categories != null ? list.get(groupPosition).categories.size() : 0;
        }

        @Override
        public ShopCategoryLoader.ShopCat getGroup(int groupPosition) {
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

        /**
         * Reuses convertView but sets a fresh click listener on every bind, so the captured
         * position and expanded flag belong to the group drawn last.
         */
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup
                parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tem_shop_category_item, null);
            }

            final ShopCategoryLoader.ShopCat cat = getGroup(groupPosition);
            ImageView icon = (ImageView) convertView.findViewById(R.id.tShopCategoryItemIcon);

            icon.setImageResource(ShopHelper.getOwnerLogo(cat.owner));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A shop with exactly one category reports it through onOneItem instead of
                    // expanding; otherwise the tap toggles the group using the expanded state it
                    // had when this row was bound.
                    if (cat.categories.size() == 1) {
                        if (shopCatListener != null) {
                            shopCatListener.onOneItem(cat);
                        }
                    } else if (isExpanded) {
                        listView.collapseGroup(groupPosition);
                    } else {
                        listView.expandGroup(groupPosition);
                    }
                }
            });
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are just positions, so they are declared unstable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public interface ShopCatListener {

            void onClick(ShopCategoryLoader.Category category, Shop owner);

            void onOneItem(ShopCategoryLoader.ShopCat cat);
        }
    }
}
