/*
 * Home screen variant for a single store, built on HomeBaseView with the frag_home_singlestore
 * layout. initView wires the browse and menu toggle buttons to the HomeClickListener, prepares a
 * category popup and tints the search hint. Campaigns are inserted as CampaignItemView rows at a
 * shop-priority position. Category buttons are built from RefinementModel entries, and their row
 * is shown only when buttons were actually added. resumed and onDestroy walk the imagePagers and
 * autoPagerHandler lists to refresh pager adapters and cancel auto-advance callbacks. A private
 * ExpandableListAdapter renders ShopCat groups with their categories as children.
 */
package com.torroto.plaza.viewMVC.home;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Html;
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
import com.torroto.model.Inspirations;
import com.torroto.model.Notification;
import com.torroto.model.RefinementModel;
import com.torroto.mto.ModeCategory;
import com.torroto.mto.ShopCategory;
import com.torroto.plaza.R;
import com.torroto.plaza.handlers.PagerHandler;
import com.torroto.plaza.loaders.ModeCategoryLoader;
import com.torroto.plaza.loaders.ShopCategoryLoader;
import com.torroto.plaza.viewMVC.CampaignItemView;
import com.torroto.shops.Shop;
import com.torroto.utils.ShopHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SingleStoreHomeView extends HomeBaseView {

    private View menuToggle;
    private View searchButton;
    private View browseButton;

    /**
     * Each pager's adapter is refreshed in resumed; the list is cleared whenever initView runs.
     */
    private final List<ViewPager> imagePagers = new ArrayList<>();
    /**
     * Created in initView. canFinish treats a null popup as closed.
     */
    private PopupWindow categoryPopupWindow;
    /**
     * On destroy, each handler's stored runnable is removed so no auto-advance fires after the
     * view is gone.
     */
    private final List<PagerHandler> autoPagerHandler = new ArrayList<>();

    public SingleStoreHomeView(LayoutInflater inflater, ViewGroup parent, HomeClickListener homeClickListener) {
        super(inflater, R.layout.frag_home_singlestore, parent, homeClickListener);
        initView();
    }

    private void populateCategories(View view, List<ModeCategoryLoader.ShopCat> categories, String title) {
    }

    @Override
    public boolean canFinish() {
        // The screen may finish only when no category popup is showing; otherwise the caller is
        // expected to dismiss the popup first.
        return categoryPopupWindow == null || !categoryPopupWindow.isShowing();
    }

    @Override
    public void dismissPopup() {
        // The constructor runs initView, which creates the popup, so it is non-null here; the
        // light box is hidden together with it.
        categoryPopupWindow.dismiss();
        hideLightBox();
    }

    @Override
    protected void initView() {
        super.initView();
        // Content is inflated with a null parent because a PopupWindow hosts it; the popup spans
        // the full width and wraps its height.
        categoryPopupWindow = new PopupWindow(inflater.inflate(R.layout.tem_categories, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Cleared so that running initView again does not keep pagers from an earlier layout.
        imagePagers.clear();

        browseButton = findViewById(R.id.fHomeBrowseButton);
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeClickListener != null && homeClickListener != null) {
                    // null is passed as the shop argument.
                    homeClickListener.browseShop(null);
                }
            }
        });

        menuToggle = findViewById(R.id.fHomeMenuToggle);
        menuToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeClickListener != null) {
                    homeClickListener.menuToggleClicked();
                }
            }
        });

        // getColor with a Theme argument exists only from API 23 (M); older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getToolbarSearchField().setHintTextColor(getContext().getResources().getColor(R.color.homeTintColor, null));
        } else {
            getToolbarSearchField().setHintTextColor(getContext().getResources().getColor(R.color.homeTintColor));
        }

    }

    @Override
    public void onDestroy() {
        for (final PagerHandler handler : autoPagerHandler) {
            // Handlers without a stored runnable are skipped, since there is nothing to cancel.
            if (handler != null && handler.getRunnable() != null) {
                handler.removeCallbacks(handler.getRunnable());
            }
        }
    }

    @Override
    public void populateBrowseButtons(Shop[] ownerAllowedShops) {
        // showBrowseButtonHolder has an empty body in this class, so the shops array is not used
        // here.
        showBrowseButtonHolder();
    }

    @Override
    public void populateCampaign(String msg, final List<Notification> campaignItem, Shop shopCat) {
        // The loading indicator is hidden even when there are no campaigns to show.
        hideLoadingIndicator();

        if (campaignItem != null && !campaignItem.isEmpty()) {
            // Each row goes in at index position if the holder already has more children than
            // that, otherwise at the end. Example: position 1 with 3 existing rows and items A
            // then B: A goes to index 1, then B also goes to index 1, so B ends up above A.
            int position = ShopHelper.getShopPrio(shopCat);
            for (final Notification item : campaignItem) {
                CampaignItemView campaignItemView = new CampaignItemView(inflater, null, new CampaignItemView.CampaignListener() {
                    @Override
                    public void clicked(Notification data) {
                        if (homeClickListener != null) {
                            homeClickListener.onCampaignClicked(data);
                        }
                    }
                });
                campaignItemView.bind(item);
                if (campaignHolder.getChildCount() > position) {
                    campaignHolder.addView(campaignItemView.getRootView(), position);
                } else {
                    campaignHolder.addView(campaignItemView.getRootView());
                }
            }
            // Requests a redraw after the rows have been added.
            campaignHolder.invalidate();
        }
    }

    @Override
    public void populateInspiration(Inspirations inspirations, Map<ShopCategory.Category, List<Inspiration>> shopInspirations) {
    }

    @Override
    public void populateModeCategories(Map<ModeCategory.Category, List<ModeCategoryLoader.ShopCat>> categories) {
    }

    @Override
    public void populateShopCategories(Map<ShopCategory.Category, List<ShopCategoryLoader.ShopCat>> categories) {
    }

    public void populateSingleShopCategories(List<RefinementModel> singleShopCategories) {
        final LinearLayout place = (LinearLayout) findViewById(R.id.fHomeCategoryButtonPlace);
        boolean visible = false;
        // A null or empty list falls through to the else branch, which hides both the row and its
        // scroll view.
        if (singleShopCategories != null && !singleShopCategories.isEmpty()) {
            for (final RefinementModel category : singleShopCategories) {
                // Null entries are skipped and produce no button.
                if (category != null) {
                    CategoryBrowseButtonView buttonView = new CategoryBrowseButtonView(inflater, null, new CategoryBrowseButtonView.BrowseButtonListener() {
                        @Override
                        public void clicked() {
                            if (homeClickListener != null) {
                                // The click reports the RefinementModel captured for this button.
                                homeClickListener.categoryClicked(category);
                            }
                        }
                    });
                    buttonView.bind(category.getName(), category.getImageUrl());
                    place.addView(buttonView.getRootView());
                }
            }
            // Visibility follows the real child count, so a list that holds only null entries
            // hides the row.
            visible = place.getChildCount() != 0;
            if (visible) {
                findViewById(R.id.fHomeCategoryButtonPlaceScrollview).setVisibility(View.VISIBLE);
                place.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.fHomeCategoryButtonPlaceScrollview).setVisibility(View.GONE);
                place.setVisibility(View.GONE);
            }
        } else {
            place.setVisibility(View.GONE);
            findViewById(R.id.fHomeCategoryButtonPlaceScrollview).setVisibility(View.GONE);
        }
    }

    @Override
    public void resumed() {
        super.resumed();
        for (final ViewPager pager : imagePagers) {
            if (pager != null && pager.getAdapter() != null) {
                // notifyDataSetChanged makes each adapter re-read its data when the screen comes
                // back.
                pager.getAdapter().notifyDataSetChanged();
                pager.invalidate();
            }
        }
    }

    @Override
    public void showBrowseButtonHolder() {
    }

    /**
     * Groups are ShopCat entries from the list; the children of a group are its categories. Group
     * and child IDs are their positions.
     */
    private static class ExpandableListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;
        private final List<ModeCategoryLoader.ShopCat> list;
        private final ExpandableListView listView;
        private ModeCatListener shopCatListener;

        public interface ModeCatListener {
            void onClick(ModeCategoryLoader.Category category, Shop shopMode);

            void onOneItem(ModeCategoryLoader.ShopCat catItem);
        }

        public ExpandableListAdapter(LayoutInflater inflater, List<ModeCategoryLoader.ShopCat> list, ExpandableListView listView, ModeCatListener shopCatListener) {
            this.inflater = inflater;
            this.list = list;
            this.listView = listView;
            this.shopCatListener = shopCatListener;
        }

        @Override
        public ModeCategoryLoader.Category getChild(int groupPosition, int childPosition) {
            // Returns null when the group has no category list or childPosition is past its end.
            ModeCategoryLoader.Category category = null;
            ModeCategoryLoader.ShopCat shopCat = getGroup(groupPosition);
            if (shopCat != null && shopCat.categories != null && childPosition < shopCat.categories.size())
                category = shopCat.categories.get(childPosition);
            return category;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Positions double as IDs, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ModeCategoryLoader.ShopCat shopCat = getGroup(groupPosition);
            final ModeCategoryLoader.Category category = getChild(groupPosition, childPosition);

            {
                // A new child view is inflated on every call; convertView is not reused here.
                View view = inflater.inflate(R.layout.tem_shop_category_subitem, null);
                ((TextView) view.findViewById(R.id.tShopCategorySubitemTitle)).setText(Html.fromHtml(category.name));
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
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null category list counts as zero children.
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
            // Group views are reused when the list offers one, and the icon and click handler are
            // set again below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tem_shop_category_item, null);
            }

            final ModeCategoryLoader.ShopCat shopCat = getGroup(groupPosition);

            ((ImageView) convertView.findViewById(R.id.tShopCategoryItemIcon)).setImageResource(ShopHelper.getOwnerLogo(shopCat.owner));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A group with exactly one category reports that group through onOneItem
                    // instead of expanding.
                    if (shopCat.categories.size() == 1) {
                        if (shopCatListener != null) {
                            shopCatListener.onOneItem(shopCat);
                        }
                    } else {
                        // isExpanded is the state at the time this view was bound; the click
                        // toggles from that state.
                        if (isExpanded) {
                            listView.collapseGroup(groupPosition);
                        } else {
                            listView.expandGroup(groupPosition);
                        }
                    }
                }
            });
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // IDs are positional, so they do not stay stable when the list changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
