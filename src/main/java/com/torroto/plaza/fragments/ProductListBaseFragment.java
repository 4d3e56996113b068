/*
 * Shows a paged grid of products for a result screen. Above the grid sit a header with chips for
 * the active filters, a sort popup menu, and a filters popup window that holds an expandable list
 * of categories. Subclasses supply the shop, the title and the actions for sorting, refining and
 * removing refinements, and this class builds the views and passes user choices to those abstract
 * methods. onCreateView must run first, because it sets the inflater, view wrapper, grid and popup
 * that the populate methods use. populateProductList installs the first page and a
 * LoadMoreScrollListener, and populateMoreProducts appends later pages to the same list the
 * adapter displays.
 */
package com.torroto.plaza.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.views.ViewWrapper;
import com.torroto.model.CategoryModel;
import com.torroto.model.Filter;
import com.torroto.model.MaxMinRefinementModel;
import com.torroto.model.OriginalRequestModel;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementModel;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.AbsDefaultActivity;
import com.torroto.plaza.activities.BaseActivity;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.interfaces.ExtendableList;
import com.torroto.plaza.activities.listeners.LoadMoreScrollListener;
import com.torroto.plaza.activities.utils.SettingsHelper;
import com.torroto.plaza.adapter.ProductListAdapter;
import com.torroto.shops.Shop;
import com.torroto.utils.FactoryUtil;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;
import com.torroto.views.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment hands itself to the LoadMoreScrollListener it creates, so it must implement
 * ExtendableList.
 */
public abstract class ProductListBaseFragment extends BaseFragment  implements ExtendableList {

    public static final String 		INTENT_PARAM_REFINEMENT_IDS 	= "RefinmentIds";
    /**
     * Settings key for the saved layout type. onCreateView parses the stored value with
     * LayoutType.valueOf, so it must be the exact name of a LayoutType constant, or valueOf throws
     * IllegalArgumentException.
     */
    public static final String 		LAYOUT_TYPE 					= "LAYOUT_TYPE";
    public static final String 		PARAM_REFINEMENT 				= "REFINEMENT";

    public static final String 		PARAM_REQUEST 					= "Request";

    public static final String 		PARAM_RESULT 					= "Result";

    /**
     * Replaced by a new adapter on each call to populateProductList.
     */
    private ProductListAdapter adapter;

    /**
     * Captured in onCreateView and used later by populateActiveFilters to inflate the filter
     * chips.
     */
    private LayoutInflater inflater;

    private ViewWrapper view;

    /**
     * Created once per view in onCreateView, filled by populateFilters and dismissed in
     * onDestroyView.
     */
    private PopupWindow filtersPopupWindow;

    private long numberOfProducts;
    /**
     * The same list instance the adapter displays, so appending to it in populateMoreProducts
     * shows more items. It is null until the first page arrives.
     */
    private List<ProductModel> products;
    /**
     * Null until populateProductList runs, which is why noMoreItems checks it.
     */
    LoadMoreScrollListener scrollListener;

    private GridView gridView;

    /**
     * Inline progress bar for loading further pages. It is separate from the activity-wide spinner
     * driven by startSpinner and stopSpinner.
     */
    private ProgressBar waitSpinner;
    /**
     * Called with the option the user picked from the sort popup built in populateSort.
     */
    protected abstract void doSort(RefinementModel sortModel);
    /**
     * Layout state lives on the host activity, so the fragment must be hosted by a
     * ListResultActivity or the cast fails.
     */
    public ListResultActivity.LayoutType getCurrentLayoutType() {
        return ((ListResultActivity) this.getActivity()).getCurrentLayoutType();
    }

    public long getNumberOfProducts() {
        return this.numberOfProducts;
    }


    /**
     * Its string form is appended to the screen and event names sent for analytics.
     */
    public abstract Shop getOwner();
    public abstract String getTitle();


    /**
     * Subclasses call this when the source has no more pages. Before the first page is shown there
     * is no listener, so the call does nothing.
     */
    protected void noMoreItems() {
        if (scrollListener != null) {
            scrollListener.noMoreItems();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The screen name uses getOwner's string form, for example "ListResult-" followed by that
        // value.
        getBaseActivity().sendScreenName("ListResult-" + getOwner());
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.frag_productlist, container, false);
        // Starts the activity-wide spinner, which populateProductList stops once the first page is
        // installed.
        startSpinner();
        this.view = new ViewWrapper(view);
        gridView = (GridView) view.findViewById(R.id.fProductListGridView);
        // A saved layout wins. Otherwise the bool resources pick GRID on landscape or large
        // screens and LIST elsewhere; for example, with no saved value and both bools false, the
        // result is LIST.
        String layoutType = SettingsHelper.getSettings(this.getActivity(), LAYOUT_TYPE);
        ListResultActivity.LayoutType type;
        if (!StringUtil.isEmpty(layoutType)) {
            type = ListResultActivity.LayoutType.valueOf(layoutType);
        } else {
            if (this.getActivity().getResources().getBoolean(R.bool.isLandscape) || this.getActivity().getResources().getBoolean(R.bool.isLargeScreen)) {
                type = ListResultActivity.LayoutType.GRID;
            } else {
                type = ListResultActivity.LayoutType.LIST;
            }
        }
        // The section background is only applied here, so switching to LARGE later through
        // updateLayout does not set it.
        if (type == ListResultActivity.LayoutType.LARGE) {
            gridView.setBackgroundColor(getResources().getColor(R.color.sectionBg));
        }
        setCurrentLayoutType(type);
        waitSpinner = (ProgressBar) view.findViewById(R.id.fProductListProgressBar);
        // Header, filter button and sort button stay hidden until populateFilters finds content
        // for them.
        this.view.findView(R.id.fProductListHeader).setVisibility(View.GONE);
        this.view.findView(R.id.fProductListFilterButton).setVisibility(View.GONE);
        this.view.findView(R.id.fProductListSortButton).setVisibility(View.GONE);
        // The overlay is shown by showFilters; tapping it closes the filter popup and hides the
        // overlay again.
        this.view.findView(R.id.fProductListLightBox).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                closeRefinements();
            }
        });
        // Full-width popup sized to its content; populateFilters fills its content view later.
        filtersPopupWindow = new PopupWindow(inflater.inflate(R.layout.tem_filters, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sets the grid columns for the chosen type and asks the activity to refresh its menu.
        updateLayout(type);
        return view;
    }

    /**
     * Returns false after closing an open filter popup, so the first call only closes the filters
     * and a second call returns true.
     */
    public boolean canFinish() {
        if (this.filtersPopupWindow != null && this.filtersPopupWindow.isShowing()) {
            this.filtersPopupWindow.dismiss();
            this.view.findView(R.id.fProductListLightBox).setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * Dereferences the popup without a null check, so onCreateView must have run first.
     */
    protected void closeRefinements() {
        if (!isAdded()) {}

        this.filtersPopupWindow.dismiss();
        this.view.findView(R.id.fProductListLightBox).setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Dismisses the popup so it does not stay on screen after the fragment's view is
        // destroyed.
        if (this.filtersPopupWindow != null) {
            this.filtersPopupWindow.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume scrolls the header strip back to its start.
        if (this.view != null) {
            final HorizontalScrollView hsView = (HorizontalScrollView) this.view.findView(R.id.fproductListHeaderScrollView).getView();
            if (hsView != null) {
                hsView.smoothScrollTo(0, 0);
            }
        }
    }

    /**
     * Flattens the refinements of every category in the request, drops duplicates by equals, and
     * adds one chip per refinement in first-seen order; tapping a chip calls removeRefinement. For
     * example, categories A{r1,r2} and B{r2,r3} give chips r1, r2, r3. If the request has no
     * refinements, existing chips are left as they are.
     */
    protected void populateActiveFilters(final OriginalRequestModel request) {
        if (!isAdded()) return;

        if ((request != null) && (request.getRefinements() != null) && !request.getRefinements().isEmpty()) {
            final LinearLayout list = (LinearLayout) this.view.findView(R.id.fProductListActiveFilters).getView();
            list.removeAllViews();
            List<RefinementModel> filters = new ArrayList<>();
            for (CategoryModel category : request.getRefinements()) {
                if (category != null) {
                    // Each non-null category is expected to return a non-null refinements list,
                    // since the loop iterates it directly.
                    List<RefinementModel> refinements = category.getRefinements();
                    for (RefinementModel refinementModel : refinements) {
                        if (refinementModel != null) {
                            if (!filters.contains(refinementModel)) {
                                filters.add(refinementModel);
                            }
                        }
                    }
                }
            }
            for(final RefinementModel ref: filters)  {
                View activeFilterView = this.inflater.inflate(R.layout.tem_active_filter, null);
                list.addView(activeFilterView);
                ((TextView) activeFilterView.findViewById(R.id.tActiveFilterLabel)).setText(ref.getName());
                activeFilterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductListBaseFragment.this.removeRefinement(ref);
                    }
                });
            }
        }
    }

    protected abstract void removeRefinement(RefinementModel ref);

    /**
     * Installs a new adapter over the given categories on each call and wires the popup's close
     * button to closeRefinements.
     */
    private void populateFilters(View filters, List<CategoryModel> maxMinRefinements) {
        if (isAdded() || maxMinRefinements != null) {
            final ExpandableListView expandableListView = (ExpandableListView) filters.findViewById(R.id.tFiltersExpandableList);
            ExpandableListAdapter adapter = new ExpandableListAdapter(ProductListBaseFragment.this, maxMinRefinements, expandableListView);
            expandableListView.setAdapter(adapter);
            filters.findViewById(R.id.tFiltersCloseButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ProductListBaseFragment.this.closeRefinements();
                }
            });
        }
    }

    /**
     * Builds a new PopupMenu on each call, with one entry per named option. Each item id is the
     * option's index in sorting, so a click maps straight back. For example, [a, null, c] gives
     * ids 0 and 2, and choosing id 2 sorts by c. A null or empty list hides the button.
     */
    private void populateSort(final List<RefinementModel> sorting) {
        if (sorting == null || sorting.isEmpty()) {
            this.view.findView(R.id.fProductListSortButton).setVisibility(View.GONE);
            return;
        }
        final View sortButton = this.view.findView(R.id.fProductListSortButton).setVisibility(View.VISIBLE).getView();
        final PopupMenu popup = new PopupMenu(getActivity(), sortButton);
        sortButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
        Menu menu = popup.getMenu();
        for (int i = 0; i < sorting.size(); i++) {
            RefinementModel sortModel = sorting.get(i);
            if (sortModel != null && sortModel.getName() != null) {
                // The index serves as both item id and order, so entries keep the order of the
                // list.
                menu.addSubMenu(0, i, i, sortModel.getName());
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Item ids come from indexes of the same list, so this check only guards against
                // ids added from elsewhere.
                if (itemId < sorting.size()) {
                    RefinementModel sortModel = sorting.get(itemId);
                    getBaseActivity().sendEvent("ListResult", "Sort:" + getOwner(), sortModel.getName());
                    doSort(sortModel);
                }
                return false;
            }
        });
    }

    /**
     * First hides the header, then shows it again if there are sort options, all-button
     * refinements, filter categories or active request refinements. The filter button is only made
     * visible here and never hidden, so it keeps the hidden state from onCreateView when there are
     * no categories.
     */
    protected void populateFilters(CategoryModel sorting, CategoryModel allButton, final List<CategoryModel> maxMinRefinements, final OriginalRequestModel request) {
        if (isAdded()) {
            List<CategoryModel> categoryModels = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            // Keep only categories with a unique name
            if (maxMinRefinements != null) {
                for (CategoryModel categoryModel : maxMinRefinements) {
                    if (categoryModel != null) {
                        String name =  categoryModel.getName();
                        if (name != null && !titles.contains(name)) {
                            titles.add(name);
                            categoryModels.add(categoryModel);
                        }
                    }
                }
            }
            // The names were only needed for the duplicate check above.
            titles.clear();
            View header = this.view.findView(R.id.fProductListHeader).setVisibility(View.GONE).getView();
            // A non-null sorting category must have a non-null refinements list.
            if (sorting != null && !sorting.getRefinements().isEmpty()) {
                header.setVisibility(View.VISIBLE);
                populateSort(sorting.getRefinements());
            }

            if (allButton != null && !allButton.getRefinements().isEmpty()) {
                // Marking it as a category means refinements picked under it reach refine with
                // isCategory true, because getChildView passes categoryModel.isCategory().
                allButton.setCategory(true);
                header.setVisibility(View.VISIBLE);
                // Inserted after the duplicate check, so its name is not compared with the others,
                // and it becomes the first group.
                categoryModels.add(0, allButton);
            }

            if (categoryModels != null && !categoryModels.isEmpty()) {
                header.setVisibility(View.VISIBLE);
                populateFilters(this.filtersPopupWindow.getContentView(), categoryModels);
                this.view.findView(R.id.fProductListFilterButton).setVisibility(View.VISIBLE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        showFilters();
                    }
                });
            }
            if ((request != null) && (request.getRefinements() != null) && !request.getRefinements().isEmpty()) {
                header.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Appends a further page to the list the adapter already holds and notifies the grid. If
     * populateProductList has not yet set this.products, the page is logged as an error and
     * dropped.
     */
    public void populateMoreProducts(final List<ProductModel> products) {
        if (!isAdded()) return;
        if ((products != null) && (gridView != null) && (this.products != null)) {
            this.products.addAll(products);
            gridView.deferNotifyDataSetChanged();
            ((ProductListAdapter)(gridView.getAdapter())).notifyDataSetChanged();
            Log.i("DE_PLAZA_COM", "gridView.deferNotifyDataSetChanged(); size: " + gridView.getAdapter().getCount());

        } else {
            Log.e("DE_PLAZA_COM", "Products or gridView is null");
        }
    }

    /**
     * Same as the three-argument form with minimumFirst false.
     */
    public void populateProductList(final List<ProductModel> products, Long hits) {
        populateProductList(products, hits, false);
    }
    /**
     * Each call creates a new adapter and a new scroll listener, so a new result set starts paging
     * afresh. The hit count, the visible threshold from resources and minimumFirst are all passed
     * on to LoadMoreScrollListener.
     */
    protected void populateProductList(final List<ProductModel> products, Long hits, boolean minimumFirst) {
        if (!isAdded()) return;
        if ((products != null) && (gridView != null)) {
            // A copy of its own, so later pages are not appended to the caller's page model.
            this.products = new ArrayList<>(products);
            adapter = new ProductListAdapter((BaseActivity) this.getActivity(), R.layout.tem_productlist_item, this.products, this.getCurrentLayoutType());
            gridView.setAdapter(adapter);
            scrollListener = new LoadMoreScrollListener(this, hits, this.getResources().getInteger(R.integer.listVisibleThreshold), minimumFirst);
            gridView.setOnScrollListener(scrollListener);
            stopSpinner();
        } else {
            Log.e("DE_PLAZA_COM", "Products or gridView is null");
        }
    }

    protected abstract void refine(MaxMinRefinementModel maxMinRefinementModel, boolean isCategory);

    protected abstract void refine(RefinementModel refinement, boolean isCategory);

    public void setCurrentLayoutType(final ListResultActivity.LayoutType type) {
        ((ListResultActivity) this.getActivity()).setCurrentLayoutType(type);
    }

    public void setNumberOfProducts(final long numberOfProducts) {
        this.numberOfProducts = numberOfProducts;
    }

    /**
     * Anchors the popup directly below the filter button with no offset and shows the overlay;
     * closeRefinements and canFinish undo both.
     */
    protected void showFilters() {
        this.filtersPopupWindow.showAsDropDown(this.view.findView(R.id.fProductListFilterButton).getView(), 0, 0);
        this.view.findView(R.id.fProductListLightBox).setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before onCreateView has found the progress bar.
     */
    public void startLoadMoreSpinner() {
        if (waitSpinner != null)
            waitSpinner.setVisibility(View.VISIBLE);
    }
    @Override
    public void startSpinner() {
        // getActivity is null once the fragment is detached, so the call is forwarded only while
        // the fragment is added.
        AbsDefaultActivity activity = (AbsDefaultActivity)this.getActivity();
        if (isAdded())
            activity.startSpinner();
    }

    public void stopLoadMoreSpinner() {
        if (waitSpinner != null)
            waitSpinner.setVisibility(View.GONE);
    }

    /**
     * Hides only the inline load-more bar, not the activity-wide spinner.
     */
    @Override
    public void stopLoading() {
        stopLoadMoreSpinner();
    }

    @Override
    public void stopSpinner() {
        AbsDefaultActivity activity = (AbsDefaultActivity)this.getActivity();
        if (isAdded())
            activity.stopSpinner();
    }

    /**
     * Types with more than one column use AUTO_FIT and a fixed column width, so the column count
     * follows the screen width divided by gridItemWidth. Single-column types set their count
     * directly; for example, 1 gives setNumColumns(1). The adapter is not rebuilt here.
     */
    public void updateLayout(ListResultActivity.LayoutType type) {
        setCurrentLayoutType(type);
        if (gridView != null) {
            int numOfCols = getCurrentLayoutType().getNumberOfCols();
            if (numOfCols > 1) {
                gridView.setNumColumns(GridView.AUTO_FIT);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.gridItemWidth));
            } else {
                gridView.setNumColumns(numOfCols);
            }
        }
        ((ListResultActivity) this.getActivity()).updateMenuItems();
    }

    /**
     * Adapter for the filter categories (CategoryModels) and their refinements.
     */
    private static class ExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Used to reach the activity and owner for events and to call refine on the fragment.
         */
        private ProductListBaseFragment parent;

        private LayoutInflater inflater;

        private final ExpandableListView listView;

        /**
         * Group order is the order of this list, which the constructor stores without copying.
         */
        private final List<CategoryModel> list;

        public ExpandableListAdapter(ProductListBaseFragment parent, final List<CategoryModel> list, final ExpandableListView listView) {
            this.inflater = LayoutInflater.from(parent.getActivity());
            this.list = list;
            this.listView = listView;
            this.parent = parent;
        }

        /**
         * Returns the refinement at childPosition when that index is in range, otherwise the
         * category's max-min refinement, otherwise null. For example, a category with no
         * refinements and a max-min refinement reports one child (see getChildrenCount), and child
         * 0 returns the max-min refinement.
         */
        @Override
        public Filter getChild(final int groupPosition, final int childPosition) {
            CategoryModel category = getGroup(groupPosition);
            if ((category != null) && (category.getRefinements() != null) && childPosition < category.getRefinements().size()) {
                return category.getRefinements().get(childPosition);
            }
            if ((category != null) && (category.getMaxMinRefinement() != null)) {
                return category.getMaxMinRefinement();
            }
            return null;
        }

        @Override
        public long getChildId(final int groupPosition, final int childPosition) {
            return childPosition;
        }

        /**
         * Inflates a new row on every call instead of reusing the passed view. Any child that is
         * not a RefinementModel is cast to MaxMinRefinementModel.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View view, ViewGroup container) {
            final CategoryModel categoryModel = getGroup(groupPosition);
            final Filter filter = getChild(groupPosition, childPosition);
            if (filter instanceof RefinementModel) {
                view = inflater.inflate(R.layout.tem_filter_subitem, null);
                final RefinementModel refinement = (RefinementModel) filter;
                final TextView text = ((TextView) view.findViewById(R.id.tFilterSubitemTitle));
                final String name = refinement.getName();
                // The count is shown in parentheses only when it is nonzero; for example, name
                // "Red" with count 12 shows "Red (12)". The name goes through Html.fromHtml, so
                // markup in it is interpreted.
                text.setText(Html.fromHtml(refinement.getCount() != 0 ? name + " <font color=\"#c0c0c0\">(" + refinement.getCount() + ")</font>" : name));
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        parent.getBaseActivity().sendEvent("ListResult", "Refine:"+ parent.getOwner(), refinement.getName());
                        parent.refine(refinement, categoryModel.isCategory());
                    }
                });
            } else {
                view = inflater.inflate(R.layout.tem_filter_maxmin_subitem, null);
                final MaxMinRefinementModel ref = (MaxMinRefinementModel) filter;
                final View btn = view.findViewById(R.id.tFilterSubitemOKButton);
                final TextView maxMinLabel = ((TextView) view.findViewById(R.id.tFilterSubitemMaxMinLabel));

                // The label starts at the full range the model offers.
                maxMinLabel.setText(String.format("%s - %s", FactoryUtil.formatPrice("" + ref.getMinValue()), FactoryUtil.formatPrice("" + ref.getMaxValue())));
                // The seek bar's bounds come from the model's min and max values.
                final RangeSeekBar seekBar = new RangeSeekBar<>(ref.getMinValue(), ref.getMaxValue(), parent.getBaseActivity());

                // Rewrites the label live as the thumbs move, using the same price format as the
                // initial label.
                seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

                    @Override
                    public void onRangeSeekBarValuesChanged(final RangeSeekBar<?> bar, final Integer minValue, final Integer maxValue) {
                        String minLabel = FactoryUtil.formatPrice("" + minValue);
                        String maxLabel = FactoryUtil.formatPrice("" + maxValue);
                        maxMinLabel.setText(String.format("%s - %s", minLabel, maxLabel));
                    }
                });

                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        // Builds a new model from the selected range and keeps the URL template,
                        // leaving the offered range in ref unchanged for the next time the row is
                        // drawn.
                        final MaxMinRefinementModel refinement = new MaxMinRefinementModel();
                        refinement.setMaxValue((Integer) seekBar.getSelectedMaxValue());
                        refinement.setMinValue((Integer) seekBar.getSelectedMinValue());
                        refinement.setUrlTemplate(ref.getUrlTemplate());
                        parent.getBaseActivity().sendEvent("ListResult", "Refine:"+ parent.getOwner(), "MaxMinRefinement");
                        parent.refine(refinement, categoryModel.isCategory());
                    }
                });
                ((LinearLayout) view.findViewById(R.id.tFilterSubitemSeekBarHolder)).addView(seekBar);
            }
            return view;
        }

        /**
         * Returns the number of refinements, or 1 when there are none but a max-min refinement
         * exists, matching the fallback in getChild.
         */
        @Override
        public int getChildrenCount(final int groupPosition) {
            int count = list.get(groupPosition).getRefinements() != null ? list.get(groupPosition).getRefinements().size() : 0;
            if ((count == 0) && (list.get(groupPosition).getMaxMinRefinement() != null)) {
                count = 1;
            }
            return count;
        }

        @Override
        public CategoryModel getGroup(final int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        /**
         * Ids are plain positions, which fits hasStableIds returning false.
         */
        @Override
        public long getGroupId(final int groupPosition) {
            return groupPosition;
        }

        /**
         * Reuses the passed view when there is one. The click toggles expansion according to the
         * isExpanded value the row was drawn with.
         */
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View view, ViewGroup container) {
            if (view == null) {
                view = inflater.inflate(R.layout.tem_filter_item, null);
            }
            final CategoryModel group = getGroup(groupPosition);
            final String name = group.getName();
            if (name != null) {
                ((TextView) view.findViewById(R.id.tFilterItemTitle)).setText(Html.fromHtml(name));
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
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
        public boolean isChildSelectable(final int groupPosition, final int childPosition) {
            // Returning true lets the list treat refinement and range rows as selectable.
            return true;
        }
    }
}
