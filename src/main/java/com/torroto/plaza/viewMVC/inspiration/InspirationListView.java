/*
 * Shows a list of inspirations in a RecyclerView grid, where horizontal items span two columns and
 * the list opens scrolled to the first item of a chosen category. The constructor inflates the
 * layout and wires the grid, adapter, span lookup and window insets. bindData then hands the data
 * to GridAdapter, which loads each item's images and colour and reports clicks to the listener.
 * onActivityReenter pairs the listener's postpone and start calls so that a returning transition
 * waits until the grid has laid out.
 */
package com.torroto.plaza.viewMVC.inspiration;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroto.model.Inspiration;
import com.torroto.model.Inspirations;
import com.torroto.mto.ShopCategory;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.viewMVC.ViewMvc;
import com.torroto.utils.StringUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class InspirationListView implements ViewMvc{

    /**
     * With a non-null parent, inflate attaches the layout and returns the parent itself, so this
     * may be the parent rather than the layout's own root.
     */
    private View rootView;
    /**
     * Carries the system UI flags and the one-shot insets listener.
     */
    private View holder;
    private RecyclerView grid;
    private GridAdapter gridAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Sized to the top window inset so it fills the area behind the status bar.
     */
    private View statusBarView;

    private InspirationListViewListener listener;

    public InspirationListView(LayoutInflater inflater, ViewGroup parent, InspirationListViewListener listener) {
        this.rootView = inflater.inflate(R.layout.act_inspiration_list, parent);
        this.listener = listener;
        initView();
    }

    private void initView(){
        holder = rootView.findViewById(R.id.actInspirationListHolder);
        statusBarView = rootView.findViewById(R.id.aInspirationListStatusBarStub);
        // These flags let content draw behind the status and navigation bars, which is why
        // initWindowInset pads the grid by hand.
        holder.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        grid = (RecyclerView) rootView.findViewById(R.id.aInspirationListGrid);
        // Starts empty: getItemCount returns 0 until bindData supplies data.
        gridAdapter = new GridAdapter(null, listener);
        grid.setAdapter(gridAdapter);
        layoutManager = new GridLayoutManager(rootView.getContext(),
                rootView.getContext().getResources().getInteger(R.integer.inspiration_list_col_count));
        grid.setLayoutManager(layoutManager);
        grid.setItemAnimator(new HomeGridItemAnimator());

        // Without this lookup every cell would take one column, so horizontal items would not
        // widen.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return gridAdapter.getItemColumnSpan(position);
            }
        });
        initWindowInset();
        grid.setHasFixedSize(true);
    }

    private void initWindowInset(){
        // Window insets and this listener exist only from API 20 (KITKAT_WATCH), so older devices
        // get no extra padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            holder.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                @TargetApi(20)
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // Left, right and bottom insets are added to the existing padding, while the
                    // top padding is replaced by the top inset. For example, a top inset of 48 px
                    // gives a top padding of exactly 48.
                    grid.setPadding(grid.getPaddingLeft()+ insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop()
                            , grid.getPaddingRight() + insets.getSystemWindowInsetRight(),
                            grid.getPaddingBottom() + insets.getSystemWindowInsetBottom());
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) statusBarView.getLayoutParams();
                    layoutParams.height = insets.getSystemWindowInsetTop();
                    statusBarView.setLayoutParams(layoutParams);
                    // Removing the listener after its first call keeps later inset passes from
                    // adding the insets to the padding again.
                    holder.setOnApplyWindowInsetsListener(null);
                    // Consuming the insets stops them from being applied a second time further
                    // down the view tree.
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
    }

    public void bindData(Inspirations inspirations, ShopCategory.Category category){
        // Stays 0 when no item matches the category, so the grid then opens at the top.
        int pos = 0;
        if (inspirations != null && inspirations.getInspirations() != null) {
            //Seek the selected category
            for (int i=0;i<inspirations.getInspirations().size();i++){
                Inspiration item = inspirations.getInspirations().get(i);
                if (item != null) {
                    // Matches the enum constant's name against the item's category string; null
                    // items are skipped.
                    if (category.name().equals(item.getCat())){
                        pos = i;
                        break;
                    }
                }
            }
            gridAdapter.setInspirations(inspirations);
            gridAdapter.notifyDataSetChanged();
            // Runs after the adapter is notified, so the target position exists in the adapter.
            layoutManager.scrollToPosition(pos);
        }
    }

    public View getHolder() {
        return holder;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public Bundle getViewState() {
        // No state is saved for this view.
        return null;
    }

    public void onActivityReenter(int resultCode) {
        // The result code is read as an adapter position, with -1 meaning there is no position to
        // restore.
        int startingPosition = resultCode;
        if (startingPosition != -1 && gridAdapter.getItemCount() > 0){
            // A null holder means that row is not laid out yet, so the transition waits for the
            // next layout pass.
            if (grid.findViewHolderForAdapterPosition(startingPosition) == null) {
                if (listener != null){
                    listener.postponeEnterTransition();
                }
                grid.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Removed before resuming so the postponed transition is started only
                        // once.
                        grid.removeOnLayoutChangeListener(this);
                        if (listener != null){
                            listener.startPostponedEnterTransition();
                        }
                    }
                });
            }
        }
    }

    /**
     * Postpone and start are called as a pair by onActivityReenter; itemClicked receives the
     * cell's image view together with the whole list.
     */
    public interface InspirationListViewListener{
        void itemClicked(View itemView, int position, Inspirations inspirations);
        void postponeEnterTransition();
        void startPostponedEnterTransition();
    }

    public static class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder>{

        private Inspirations inspirations;
        private InspirationListViewListener listener;

        public GridAdapter(Inspirations inspirations, InspirationListViewListener listener) {
            this.inspirations = inspirations;
            this.listener = listener;
        }

        public Inspirations getInspirations() {
            return inspirations;
        }

        @Override
        public GridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tem_inspirationlist_item, parent, false);
            return new GridAdapter.ViewHolder(item);
        }

        public int getItemColumnSpan(int position){
            int columnSpan = 1;
            if (inspirations != null) {
                // Reads the item at the position directly, so it relies on the lookup only asking
                // for positions below getItemCount.
                Inspiration inspiration = inspirations.getInspirations().get(position);
                if (inspiration.isHorizontal()) {
                    columnSpan = 2;
                }
            }

            return columnSpan;
        }

        @Override
        public void onBindViewHolder(final GridAdapter.ViewHolder holder, final int position) {
            // getItemCount returns 0 while the data is null, so binding only happens once data
            // exists.
            final Inspiration inspiration = inspirations.getInspirations().get(position);
            if (!StringUtil.isEmpty(inspiration.getImageUrl())){
                Picasso.with(holder.imageView.getContext()).load(inspiration.getImageUrl()).into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Runs only after the main image has loaded, passing the filled image view
                        // on.
                        ActivityUtils.setBlurredBackground(holder.imageView);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

            if (!StringUtil.isEmpty(inspiration.getBgImage())) {
                // The holder keeps the target: the image loader holds it only weakly.
                Picasso.with(holder.rootView.getContext()).load(inspiration.getBgImage()).into(holder.bgTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Sets the loaded bitmap as the image view's background. The colour from
                        // bgColor below may also set it, and whichever is applied last wins.
                        holder.imageView.setBackground(new BitmapDrawable(holder.rootView.getResources(), bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }


            String bgColor = inspiration.getBgColor();
            if (!StringUtil.isEmpty(bgColor)){
                // Inserts an alpha byte after the hash, so "#112233" becomes "#AA112233", an ARGB
                // colour with alpha 0xAA.
                bgColor = bgColor.replace("#", "#AA");
                int color = 0;
                try {
                    // An input that already has eight digits becomes ten, which parseColor
                    // rejects; the catch leaves color at 0.
                    color = Color.parseColor(bgColor);
                } catch (Exception e){

                }
                // 0 marks a failed parse here, so on failure both backgrounds keep their previous
                // values.
                if (color != 0) {
                    holder.imageView.setBackgroundColor(color);
                    holder.rootView.setBackgroundColor(color);
                }
            }
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // Uses the position captured when this cell was bound.
                        listener.itemClicked(holder.imageView, position, inspirations);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Empty or absent data yields 0 rows rather than an error.
            return inspirations != null ? inspirations.getInspirations().size() : 0;
        }

        /**
         * Only stores the reference: callers must notify the adapter themselves, as bindData does.
         */
        public void setInspirations(Inspirations inspirations) {
            this.inspirations = inspirations;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder{
            public View rootView;
            public ImageView imageView;
            public TextView title;
            /**
             * Holds a strong reference to the background target for as long as the view holder
             * lives.
             */
            public Target bgTarget;

            public ViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                imageView = (ImageView) itemView.findViewById(R.id.tInspirationlistItemImage);
                title = (TextView) itemView.findViewById(R.id.tInspirationlistItemTitle);
            }
        }
    }
}
