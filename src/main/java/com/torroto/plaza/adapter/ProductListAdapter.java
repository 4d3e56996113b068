/*
 * Binds a list of ProductModel entries to rows of a product results list, recycling each row's
 * child views through a ViewHolder kept in the view's tag. getView fills the texts, prices, stamp,
 * rating and availability, and loads a resized thumbnail with Picasso. It also wires click,
 * long-click and touch listeners. A click calls openProduct, which starts a ProductDetailLoader
 * through the parent BaseActivity and opens the detail screen when the load finishes, while
 * blockClick turns away further clicks until then. A long press opens a quick-view dialog held in
 * quickViewDialog, and the row's touch listener closes it when the finger lifts.
 */
package com.torroto.plaza.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torroto.exceptions.TechnicalException;
import com.torroto.model.OfferModel;
import com.torroto.model.ProductModel;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.BaseActivity;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.IntentHandlerUtil;
import com.torroto.plaza.loaders.ProductDetailLoader;
import com.torroto.plaza.viewMVC.QuickImageView;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class ProductListAdapter extends ArrayAdapter<ProductModel> {

    /**
     * Loader id passed to parentActivity.loadAsyncData on every product open, so every row shares
     * this one id.
     */
    public static final int CLICK_LOADER = 1502050745;
    private LayoutInflater inflater;
    /**
     * Same list handed to the superclass; getCount and getItem read this field directly and treat
     * null as an empty list.
     */
    private List<ProductModel> items;
    /**
     * Chooses both the row layout resource and the thumbnail size; getView reads it on every bind.
     */
    private ListResultActivity.LayoutType layoutType;
    /**
     * Set when openProduct starts a load and cleared in onLoadFinished's finally block; while set,
     * clicks only show a wait message.
     */
    private boolean blockClick;
    private BaseActivity parentActivity;
    /**
     * Most recently shown quick-view dialog, null until the first long press.
     */
    private Dialog quickViewDialog;

    /**
     * The context must be a BaseActivity because openProduct calls loadAsyncData on it and the
     * callbacks use it for strings, dialogs and navigation.
     */
    public ProductListAdapter(BaseActivity context, int textViewResourceId, List<ProductModel> items, ListResultActivity.LayoutType layoutType) {
        super(context, textViewResourceId, items );
        this.inflater = (LayoutInflater) context.getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
        this.items = items;
        this.parentActivity = context;
        this.layoutType = layoutType;
    }

    /**
     * Looks up each child once per inflated row; an id missing from the current layout leaves its
     * field null, and getView null-checks every field except title before use.
     */
    private ViewHolder createViewHolder( View convertView ) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.title = (TextView) convertView.findViewById(R.id.tProductListTitleLab);
        viewHolder.summary = (TextView) convertView.findViewById( R.id.tProductListSummaryLab );
        viewHolder.stamp = (TextView) convertView.findViewById( R.id.tProductListStamp );
        viewHolder.listPrice = (TextView) convertView.findViewById(R.id.tProductListListPriceLab);
        viewHolder.price = (TextView) convertView.findViewById(R.id.tProductListPriceLab);
        viewHolder.rating = (RatingBar) convertView.findViewById(R.id.tProductListRating );
        viewHolder.availability = (TextView) convertView.findViewById(R.id.tProductListAvailabilityLab);
        viewHolder.image = (ImageView) convertView.findViewById( R.id.tProductListImage );
        viewHolder.loading = convertView.findViewById( R.id.tProductListLoading );
        return viewHolder;
    }

    private class ViewHolder {
        public TextView title ;
        public TextView summary ;
        public TextView stamp;
        public TextView listPrice;
        public TextView price;
        public RatingBar rating;
        public TextView availability;
        public ImageView image;
        public View loading;
    }

    /**
     * Shows the row's loading view, then loads full product details asynchronously and navigates
     * on success; loading and image may be null and are only passed along or null-checked.
     */
    private void openProduct(final ProductModel productListItem, final View loading, final ImageView image) {
        if (blockClick) {
            ActivityUtils.showInfo( parentActivity, parentActivity.getString(R.string.waitPlease) );
        } else {
            blockClick = true;
            if (loading != null) {
                loading.setVisibility( View.VISIBLE );
            }
            // The bundle goes to loadAsyncData, but onCreateLoader builds its loader from the
            // captured productListItem rather than from args.
            Bundle params = new Bundle();
            params.putSerializable("productListItem", productListItem);
            LoaderManager.LoaderCallbacks<AsyncResult<ProductModel>> callback = new LoaderManager.LoaderCallbacks<AsyncResult<ProductModel>>() {
                @Override
                public Loader<AsyncResult<ProductModel>> onCreateLoader(int id, Bundle args) {
                    return new ProductDetailLoader( parentActivity, productListItem.getId(), productListItem.getOwner());
                }

                @Override
                public void onLoadFinished(Loader<AsyncResult<ProductModel>> loader, AsyncResult<ProductModel> data) {
                    try {
                        // Rethrows any failure held in the result, so a failed load reaches one of
                        // the catch blocks instead of building an intent.
                        data.throwException();
                        Intent i = ActivityUtils.getProductDetailIntent( parentActivity, productListItem.getId(), data, productListItem.getOwner() );
                        // Returning here still runs the finally block, so the click lock and
                        // spinner are reset even when no intent is built.
                        if (i == null) {
                            return;
                        }
                        ActivityUtils.openAnimatedActivity( parentActivity, i, image, parentActivity.getString(R.string.transition_product_detail ));
                    } catch (TechnicalException te) {
                        Log.e("DE_PLAZA_COM", te.getMessage(), te);
                        ActivityUtils.showError( parentActivity, parentActivity.getString(R.string.error) );
                    } catch (IntentHandlerUtil.UnableToParseException e) {
                        Log.e("DE_PLAZA_COM", e.getMessage(), e);
                        ActivityUtils.openUrl( parentActivity, productListItem.getOwner(), e.getUrl(), "" );
                    } catch (Exception e) {
                        Log.e("DE_PLAZA_COM", e.getMessage(), e);
                        ActivityUtils.showError( parentActivity, parentActivity.getString(R.string.error));
                    }
                    finally {
                        blockClick = false;
                        if (loading != null) {
                            loading.setVisibility( View.INVISIBLE );
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<AsyncResult<ProductModel>> loader) {

                }
            };
            parentActivity.loadAsyncData( CLICK_LOADER, params, callback, true );
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public ProductModel getItem(int position) {
        // Returns null for a position at or beyond the list size instead of throwing.
        return items  != null && position < items.size() ? items.get( position ) : null;
    }

    public ListResultActivity.LayoutType getLayoutType() {
        return layoutType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProductModel item = getItem( position );
        final OfferModel offerModel = item.getOffer();
        if (item != null) {
            ViewHolder viewHolder = null;
            boolean noCache = false;
            // Thumbnails default to 200 pixels square; LARGE raises this to 400 and skips
            // Picasso's memory cache, and any other layout type keeps the defaults.
            int imageSize = 200;
            switch (layoutType) {
                case LARGE:
                    imageSize = 400;
                    noCache = true;
                    break;
            }
            // Reuses the holder stored on a recycled view; otherwise the current layout is
            // inflated without a parent and gets a new holder in its tag.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate( layoutType.getLayout(), null );
                viewHolder = createViewHolder( convertView );
                convertView.setTag( viewHolder );
           }

            if ( item.getTitle() != null) {
                viewHolder.title.setText( Html.fromHtml( item.getTitle() ) );
            }
            // Every optional field is set back to visible or hidden on each bind, because a
            // recycled row still shows the previous item's state.
            if ( viewHolder.summary != null ) {
                if ( !StringUtil.isEmpty( item.getSubTitle() ) ) {
                    viewHolder.summary.setText( Html.fromHtml( item.getSubTitle() ));
                    viewHolder.summary.setVisibility( View.VISIBLE );
                } else {
                    viewHolder.summary.setVisibility( View.INVISIBLE );
                }
            }
            if (viewHolder.listPrice != null) {
                if (offerModel != null && !StringUtil.isEmpty( offerModel.getListPrice() )) {
                    viewHolder.listPrice.setVisibility( View.VISIBLE );
                    viewHolder.listPrice.setText( Html.fromHtml( offerModel.getListPrice() ) );
                    // Strikes through the list price; this view and the stamp use GONE so they
                    // take no space, while the other optional views use INVISIBLE and keep their
                    // space.
                    viewHolder.listPrice.setPaintFlags( Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG );
                } else {
                    viewHolder.listPrice.setVisibility( View.GONE );
                }
            }
            if (viewHolder.price != null) {
                if (offerModel != null && !StringUtil.isEmpty( offerModel.getPrice() )) {
                    viewHolder.price.setVisibility( View.VISIBLE );
                    viewHolder.price.setText( Html.fromHtml( offerModel.getPrice() ) );
                } else {
                    viewHolder.price.setVisibility( View.INVISIBLE );
                }
            }
            if (viewHolder.stamp != null) {
                if ( !StringUtil.isEmpty( item.getStampText() ) ) {
                    viewHolder.stamp.setText( item.getStampText() );
                    viewHolder.stamp.setVisibility( View.VISIBLE );
                } else {
                    viewHolder.stamp.setVisibility( View.GONE );
                }
            }

            final ImageView image = viewHolder.image;
            final View loading = viewHolder.loading;
            if ( viewHolder.image != null) {
                String thumbnailUrl = item.getThumbnailUrl();
                // Picasso resizes to imageSize by imageSize, fits with centerInside, and shows
                // no_image both while loading and on error.
                RequestCreator requestCreator = Picasso.with(getContext()).load(thumbnailUrl).resize(imageSize, imageSize);
                if (noCache == true) {
                    requestCreator.memoryPolicy( MemoryPolicy.NO_CACHE);
                }

                requestCreator.centerInside().error(R.drawable.no_image).placeholder(R.drawable.no_image).into(viewHolder.image);

                // Returning false leaves the long press unconsumed by this listener.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showQuickView(item, loading, image);
                        return false;
                    }
                });

                // On ACTION_UP, closes the quick-view dialog opened by a long press; returning
                // false lets the row's normal click and long-click handling carry on.
                convertView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP ) {
                            if (quickViewDialog != null) {
                                quickViewDialog.dismiss();
                            }
                        }
                        return false;
                    }
                });
            }
            if (viewHolder.rating != null) {
                // Consuming every touch makes the rating bar display-only, so the user cannot
                // change the shown rating.
                viewHolder.rating.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                // A rating of exactly 0 hides the bar; any other value, such as 3.5, is shown as
                // given.
                if (item.getRating() != 0) {
                    viewHolder.rating.setVisibility( View.VISIBLE );
                    viewHolder.rating.setRating( item.getRating() );
                } else {
                    viewHolder.rating.setVisibility( View.INVISIBLE );
                }

                viewHolder.rating.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            // Availability text is parsed as HTML like the other offer strings and hidden when the
            // offer or its description is missing.
            if (viewHolder.availability != null) {
                if (offerModel != null && !StringUtil.isEmpty( offerModel.getAvDescription() ) ) {
                    viewHolder.availability.setText( Html.fromHtml( offerModel.getAvDescription() ));
                    viewHolder.availability.setVisibility( View.VISIBLE );
                } else {
                    viewHolder.availability.setVisibility( View.INVISIBLE );
                }
            }
            // Replaced on every bind so that a recycled row opens the item it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProduct( item, loading, image );
                }
            });
        }
        return convertView;
    }

    /**
     * A recycled row keeps the layout it was inflated with, because getView reuses any view that
     * has a tag; the new image size applies on the next bind.
     */
    public void setLayoutType(ListResultActivity.LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * Each call replaces quickViewDialog. The row touch listener therefore only dismisses the most
     * recent dialog.
     */
    public void showQuickView(final ProductModel model, final View loading, final ImageView image) {

        quickViewDialog = new Dialog( this.parentActivity, R.style.myDialog );
        quickViewDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        // A click inside the quick view opens the product exactly as a row click would and then
        // closes the dialog; a release just closes it.
        QuickImageView quickImageView = new QuickImageView(inflater, null, new QuickImageView.QuickImageListener() {
            @Override
            public void clicked() {
                openProduct( model, loading, image);
                quickViewDialog.dismiss();
            }

            @Override
            public void released() {
                quickViewDialog.dismiss();
            }
        });
        // The dialog shows only the item's thumbnail and title, set before the view becomes the
        // dialog's content.
        quickImageView.bind( model.getThumbnailUrl(), model.getTitle() );
        quickViewDialog.setContentView( quickImageView.getRootView() );
        quickViewDialog.show();
    }

    public void unbindDrawables() {
    }

}
