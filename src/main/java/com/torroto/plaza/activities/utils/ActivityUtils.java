/*
 * Static helpers that screens call to open other screens, show messages and dialogs, and keep the
 * favorite and last-seen product lists. The navigation helpers build intents that carry the shop's
 * enum name under "Owner", along with a url, title, product or page model. They send these to the
 * web view, browse or product detail activities, and openUrl and fallBack both go through
 * createOpenUrlIntent. Each favorite change is stored through FavoriteHelper and then shown in a
 * snackbar whose action undoes it, so addToFavorite and deleteFavorite call each other from those
 * actions. Other helpers free the bitmaps and drawables of views that are being torn down.
 */
package com.torroto.plaza.activities.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.torroto.exceptions.PermissionNotGrantedException;
import com.torroto.model.Notification;
import com.torroto.model.OfferModel;
import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.plaza.BuildConfig;
import com.torroto.plaza.Constants;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.AbsDefaultActivity;
import com.torroto.plaza.activities.BaseActivity;
import com.torroto.plaza.activities.BrowseActivity;
import com.torroto.plaza.activities.WebViewActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.shops.Shop;
import com.torroto.utils.CommonShopHelper;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityUtils
{
	private static final float BITMAP_SCALE = 0.2f;

	/**
	 * Kinds of message that showError, showConfirm and showInfo pass to showMessage.
	 */
	private enum MessageType
	{
		Error, Confirm, info
	}

	private static final float BLUR_RADIUS = 10.0f;

	/**
	 * Moves the product to the head of the stored favorites, or adds it there, and keeps at most
	 * the first 50. It then shows a snackbar whose action deletes the product again.
	 */
	public static void addToFavorite(final Activity activity, final ProductModel product)
	{
		final List<ProductModel> favorite = FavoriteHelper.getFavorite(activity);
		if (favorite != null)
		{
			// Removing an equal entry first stops the product from appearing twice once it is put
			// at the front.
			if (favorite.contains(product))
			{
				favorite.remove(product);
			}

			favorite.add(0, product);
			// With 50 stored items the new product makes 51, and subList(0, 50) drops the oldest
			// one at the tail. With 3 items, all 4 are stored.
			FavoriteHelper.putFavorite(activity, favorite.subList(0, Math.min(50, favorite.size())));
			final OnClickListener listener = new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					deleteFavorite(activity, product);
				}
			};
			showSnackbar(activity, activity.getString(R.string.favoriteAddedMessage), activity.getString(R.string.delete), listener, false);
		}
	}

	/**
	 * Does the same move-to-front as addToFavorite, but stores the list without showing a
	 * snackbar.
	 */
	public static void addToLastSeen(final Activity activity, final ProductModel product)
	{
		final List<ProductModel> lastSeen = LastSeenHelper.getLastSeen(activity);
		if (lastSeen != null)
		{
			if (lastSeen.contains(product))
			{
				lastSeen.remove(product);
			}

			lastSeen.add(0, product);
			// Trims from the tail while the size is 10 or more, so at most 9 items are stored. For
			// example, 8 items plus the new one gives 9, which are kept, while 9 plus one gives
			// 10, which is trimmed to 9.
			while (lastSeen.size() >= 10)
			{
				lastSeen.remove(lastSeen.size() - 1);
			}

			LastSeenHelper.putLastSeen(activity, lastSeen);
			final OnClickListener listener = new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					deleteLastSeen(activity, product);
				}
			};
		}
	}

	/**
	 * Scales the source down to a tiny filtered bitmap: 8x5 when the ratio is at least 1,
	 * otherwise 5x8. The ratio comes from integer division before it is widened, so 400x300 gives
	 * 1 (landscape) and 300x400 gives 0 (portrait).
	 */
	public static Bitmap blur(Context ctx, Bitmap src)
	{
		double ratio = src.getWidth() / src.getHeight();
		int orginalWidth = (ratio >= 1) ? 8 : 5;
		int orginalHeight = (ratio >= 1) ? 5 : 8;

		return Bitmap.createScaledBitmap(src, orginalWidth, orginalHeight, true);
	}

	/**
	 * Creates an intent that opens the url in the embedded browser
	 * 
	 * @param context Context to create the intent with
	 * @param owner Shop the url belongs to. Can be null
	 * @param url URL to load
	 * @param title Title for the shown page. Can be null
	 */
	public static Intent createOpenUrlIntent(final Context context, Shop owner, final String url, final String title)
	{
		final Intent intent = new Intent(context, WebViewActivity.class);
		// The "openUrl" action tells this intent apart from the "loadData" intent that loadData
		// sends to the same activity.
		intent.setAction("openUrl");
		// A null owner is stored as an empty string rather than left out, so the "Owner" extra is
		// always present.
		intent.putExtra("Owner", owner != null ? owner.name() : "");
		intent.putExtra("Owner", owner != null ? owner.name() : "");
		intent.putExtra("url", url);
		// The title extra is left out for null or empty titles; getFallBackIntent passes null
		// here.
		if (!StringUtil.isEmpty(title))
		{
			intent.putExtra("title", title);
		}

		Log.i("DE_PLAZA_COM", "Opening: " + url);
		return intent;
	}

	/**
	 * Removes the product by id through FavoriteHelper. The snackbar's action calls addToFavorite,
	 * which puts the product back at the front, not at its old position.
	 */
	public static void deleteFavorite(final Activity activity, final ProductModel product)
	{
		FavoriteHelper.delete(activity, product);
		final OnClickListener listener = new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				addToFavorite(activity, product);
			}
		};

		showSnackbar(activity, activity.getString(R.string.favoriteDeletedMessage), activity.getString(R.string.add), listener, false);
	}

	public static void deleteLastSeen(final Activity activity, ProductModel product)
	{
		LastSeenHelper.delete(activity, product);
	}

	/**
	 * Throws instead of asking for the camera permission, so the caller must request it and retry.
	 * When the permission is granted, the ZXing IntentIntegrator starts the scan, and the result
	 * comes back through the activity's onActivityResult.
	 */
	public static void doScan(AbsDefaultActivity activity) throws PermissionNotGrantedException
	{

		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			throw new PermissionNotGrantedException(Manifest.permission.CAMERA);
		}

		IntentIntegrator integrator = new IntentIntegrator(activity);
		integrator.initiateScan();
	}

	/**
	 * Opens the url in the embedded web view, titled with the shop's display title. When close is
	 * true, the calling activity finishes after the web view is started, so the web view takes its
	 * place on the back stack.
	 */
	public static void fallBack(final Activity activity, final String url, Shop owner, final boolean close)
	{
		final String ownerTitle = ShopHelper.getOwnerTitle(activity, owner);
		openEmbeddedBrowser(activity, owner, url, ownerTitle);
		if (close)
		{
			activity.finish();
		}
	}

	/**
	 * The dialog cannot be cancelled, so neither back nor a tap outside dismisses it. Both buttons
	 * finish the activity; Update first opens the store page.
	 */
	public static void forceUpdateApp(final BaseActivity activity)
	{
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.update_title)).setCancelable(false).setMessage(activity.getString(R.string.force_update_descrption))
				.setPositiveButton(R.string.update, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						gotoMarket(activity);
						activity.finish();
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						activity.finish();
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String text)
	{
		// From API 24 on, Html.fromHtml needs a mode flag; FROM_HTML_MODE_LEGACY matches the older
		// one-argument form used below 24.
		if (Build.VERSION.SDK_INT >= 24)
		{
			return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
		}
		else
		{
			return Html.fromHtml(text);
		}
	}

	/**
	 * Calculates the ActionBar height, and returns that value
	 */
	private static int getActionbarHeight(final Activity activity)
	{
		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		// If the theme does not resolve actionBarSize, the height stays 0.
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}

	/**
	 * owner must not be null, because its name is read directly. The url goes under "ID" and the
	 * page model under "Result", each only when present. The action is the shop's browse action
	 * from ShopHelper.
	 */
	public static Intent getListResultIntent(final Context context, Shop owner, final String url, final PageModel search)
	{

		Intent intent = new Intent(context, BrowseActivity.class);
		intent.putExtra("Owner", owner.name());
		if (url != null)
		{
			intent.putExtra("ID", url);
		}
		if (search != null)
		{
			intent.putExtra("Result", search);
		}

		intent.setAction(ShopHelper.getBrowseAction(owner));
		return intent;
	}

	/**
	 * Picks the Play Store or the Amazon Appstore details url from Constants.isAndroid and appends
	 * the fixed package name. reportBugs also puts this url in its message.
	 */
	public static String getMarketUrl()
	{
		return (Constants.isAndroid() ? "https://play.google.com/store/apps/details?id=" : "http://www.amazon.com/gp/mas/dl/android?p=") + "com.torroto.easyshop";
	}

	/**
	 * Any exception while building the detail intent, such as a null result, is logged. In that
	 * case the method returns an intent that opens url in the web view instead.
	 */
	public static Intent getProductDetailIntent(Activity activity, final String url, final AsyncResult<ProductModel> result, Shop owner)
	{
		Intent intent = null;
		try
		{
			intent = IntentHandlerUtil.getProductDetail(activity, owner, result.getResult());
			// A null owner throws here, which also leads to the web view fallback.
			intent.putExtra("Owner", owner.name());

		}
		catch (Exception e)
		{
			Log.e("DE_PLAZA_COM", e.getMessage(), e);
			intent = IntentHandlerUtil.getFallBackIntent(activity, owner, url);
		}

		return intent;
	}

	/**
	 * Lets ShopHelper build the url for the product's own shop and the given offer.
	 */
	public static String getProductUrl(final ProductModel product, final OfferModel offer)
	{
		return ShopHelper.getProductUrl(product.getOwner(), product, offer);
	}

	/**
	 * Builds one "Label:value" line for each item: the app version and build number, then device
	 * fields from Build. reportBugs uses it for the message body.
	 */
	private static String getSysInfo()
	{
		StringBuilder info = new StringBuilder();
		info.append("App version:").append(BuildConfig.VERSION_NAME).append("\n");
		info.append("BuildNr:").append(BuildConfig.VERSION_CODE).append("\n");
		info.append("Device:").append(Build.DEVICE).append("\n");
		info.append("Manufacturer:").append(Build.MANUFACTURER).append("\n");
		info.append("Model:").append(Build.MODEL).append("\n");
		info.append("Product:").append(Build.PRODUCT).append("\n");
		info.append("Build:").append(Build.DISPLAY).append("\n");
		info.append("SDK:").append(Build.VERSION.SDK_INT).append("\n");
		return info.toString();
	}

	/**
	 * Returns null both when the reference is null and when its target has already been collected.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getView(View view, WeakReference<T> reference)
	{
		if (reference == null || reference.get() == null)
		{
			return null;
		}

		return reference.get();
	}

	/**
	 * Campaigns with no owner shop are ignored. Otherwise an event is sent through the base
	 * activity before ShopHelper opens the campaign.
	 */
	public static void gotoCampaign(BaseFragment fragment, final Notification campaign)
	{
		Shop owner = campaign.getOwner();
		if (owner != null)
		{
			fragment.getBaseActivity().sendEvent("Campaign", "Open:" + owner, campaign.getTitle());
			ShopHelper.gotoCampaign(fragment, campaign);
		}
	}

	public static void gotoListResult(Context context, Shop shop, String url, PageModel search)
	{
		context.startActivity(getListResultIntent(context, shop, url, search));
	}

	/**
	 * FLAG_ACTIVITY_NEW_DOCUMENT opens the store in its own task. If no app can handle the url, an
	 * error toast is shown instead of letting ActivityNotFoundException escape.
	 */
	public static void gotoMarket(Activity activity)
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUrl()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try
		{
			activity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			showError(activity, activity.getString(R.string.no_playstor_found));
		}
	}

	/**
	 * Same as the other gotoMarket, but with a caller-supplied url and a fixed error text.
	 */
	public static void gotoMarket(Activity activity, String url)
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try
		{
			activity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			showError(activity, "Geen Android Play app gevonden.");
		}
	}

	/**
	 * Sends raw content to WebViewActivity for display under the "loadData" action, while
	 * createOpenUrlIntent sends a url to load.
	 */
	public static void loadData(final Activity activity, final String title, final String data)
	{
		final Intent intent = new Intent(activity, WebViewActivity.class);
		intent.setAction("loadData");
		intent.putExtra("title", title);
		intent.putExtra("data", data);
		activity.startActivity(intent);
	}

	/**
	 * Opens the developer page on the Play Store, or the Amazon Appstore url, depending on
	 * Constants.isAndroid.
	 */
	public static void moreApps(Activity activity)
	{
		gotoMarket(activity, Constants.isAndroid() ? "https://play.google.com/store/apps/developer?id=Sample+Developer" : "http://www.amazon.com/gp/mas/dl/android?p=");
	}

	@SuppressWarnings("unchecked")
	public static void openAnimatedActivity(BaseActivity activity, Intent intent, View view, String transitionName)
	{
		// A shared-element transition needs Lollipop and a view to animate from; without both, the
		// activity starts plainly. The Pair links the view to transitionName, which the target
		// screen must use for the same element.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null)
		{
			Bundle b = ActivityOptions.makeSceneTransitionAnimation(activity, Pair.create(view, transitionName)).toBundle();
			activity.startActivity(intent, b);
		}
		else
		{
			activity.startActivity(intent);
		}
	}

	public static void openBrowser(Activity activity, String url)
	{
		// There is no ActivityNotFoundException handling here, so the exception reaches the caller
		// when no app can handle the url.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void openEmbeddedBrowser(Activity activity, Shop shop, String url, String title)
	{
		openUrl(activity, shop, url, title);
	}

	public static void openExternalUrl(final Activity activity, final String url)
	{
		// Opens the url in a Custom Tab with the builder's default styling.
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		CustomTabsIntent customTabsIntent = builder.build();
		customTabsIntent.launchUrl(activity, Uri.parse(url));
	}

	public static void openUrl(final Context context, Shop owner, final String url, final String title)
	{

		context.startActivity(createOpenUrlIntent(context, owner, url, title));
	}

	public static View populateProductCarrouselView(LayoutInflater inflater, BaseActivity activity, View row, ProductModel product)
	{
		// Inflating with a null parent means the layout_* attributes on the layout's root are not
		// applied.
		final View view = inflater.inflate(R.layout.tem_prod_carousel, null);
		final ImageView image = (ImageView) view.findViewById(R.id.tCarImage);
		// Picasso shows no_image while the image loads and when it fails.
		Picasso.with(activity).load(product.getThumbnailUrl()).error(R.drawable.no_image).placeholder(R.drawable.no_image).into(image);
		final TextView carTitle = (TextView) view.findViewById(R.id.tCarTitleLabel);
		final TextView carPublisher = (TextView) view.findViewById(R.id.tCarOwnerLabel);

		final String title = product.getTitle();
		// A product without a title gives null, so callers must skip the tile. The image load
		// above has already started at this point.
		if (StringUtil.isEmpty(title))
		{
			return null;
		}

		carTitle.setText(Html.fromHtml(title));
		final String ownerTitle = ShopHelper.getOwnerTitle(activity, product.getOwner());
		carPublisher.setVisibility(View.VISIBLE);
		// The publisher label is always made visible, but it is filled only when the app serves
		// more than one shop. In single-shop mode it keeps the text from the layout.
		if (!CommonShopHelper.isSingleShop())
		{
			carPublisher.setText(ownerTitle);
		}

		final TextView priceLabel = (TextView) view.findViewById(R.id.tCarPriceLabel);
		// The price is rendered as HTML when the offer has one; otherwise the label is removed
		// from the layout.
		if (product.getOffer() != null && product.getOffer().getPrice() != null)
		{
			priceLabel.setText(Html.fromHtml(product.getOffer().getPrice()));
		}
		else
		{
			priceLabel.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Only BitmapDrawables are recycled. Their bitmap must not be drawn again, because drawing a
	 * recycled bitmap throws.
	 */
	public static void recycleDrawable(final Drawable drawable)
	{
		if (drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap bitmap = bd.getBitmap();
			if (bitmap != null)
			{
				bitmap.recycle();
			}
		}
	}

	/**
	 * Frees the memory of the bitmap that is in the image
	 * 
	 * @param img
	 */
	public static void recycleImage(final ImageView img)
	{
		if (img != null)
		{

			Drawable draw = img.getDrawable();
			// The image is detached before its bitmap is recycled, so the view never draws the
			// recycled bitmap.
			img.setImageDrawable(null);
			recycleDrawable(draw);

		}
	}

	/**
	 * Opens a share chooser addressed to the support mailbox. The body holds the store url and the
	 * getSysInfo lines.
	 */
	public static void reportBugs(final Activity activity)
	{
		share("Bugs doorgeven", "Bugs", "info@apps.example", String.format("Foutmelding: \n\n\n-------\napp: %s\n---System info:---\n%s \n", getMarketUrl(), getSysInfo()), activity);
	}

	public static void setBlurredBackground(final ImageView imgView)
	{
		if (imgView != null)
		{
			// The cast requires the image to hold a BitmapDrawable; any other drawable type throws
			// ClassCastException.
			BitmapDrawable drawable = (BitmapDrawable) imgView.getDrawable();
			if (drawable != null)
			{
				Bitmap blurTemplate = blur(imgView.getContext(), drawable.getBitmap());
				if (blurTemplate != null)
				{
					// The tiny scaled copy becomes the view's background, stretched to the view's
					// size.
					imgView.setBackground(new BitmapDrawable(imgView.getResources(), blurTemplate));
				}
			}

		}
	}

	/**
	 * The subject and recipient extras are added only when they are non-empty. EXTRA_EMAIL takes
	 * an array, and createChooser shows the chooser even when only one app matches.
	 */
	public static void share(final String title, final String subject, final String emailAddress, final String message, final Context context)
	{

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		if (!StringUtil.isEmpty(subject))
		{
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}

		if (!StringUtil.isEmpty(emailAddress))
		{
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress });
		}

		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		intent.setType("text/plain");
		Intent chooserIntent = Intent.createChooser(intent, title);
		context.startActivity(chooserIntent);
	}

	public static void showAbout(final Activity activity, final String version, final int buildNr)
	{
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_about);
		// A transparent window background lets the shape of the layout itself show as the dialog's
		// outline.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		final TextView versionText = (TextView) dialog.findViewById(R.id.dialogVersion);
		// Shows the version with the build number in parentheses after it.
		versionText.setText("Versie: " + version + " (" + buildNr + ")");
		dialog.show();
	}

	public static void showConfirm(final Activity activity, final String message)
	{
		showMessage(activity, message, MessageType.Confirm);
	}

	/**
	 * Both title and content are parsed as HTML, and the close view dismisses the dialog.
	 */
	public static void showDialog(final Activity context, final String ttl, final String content)
	{
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tem_title_content);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		final View closeImage = dialog.findViewById(R.id.tTitleContentCloseButton);
		closeImage.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				dialog.dismiss();

			}
		});

		final TextView title = (TextView) dialog.findViewById(R.id.tTitleContentTitle);
		final TextView txtContent = (TextView) dialog.findViewById(R.id.tTitleContentContent);
		title.setText(Html.fromHtml(ttl));
		txtContent.setText(Html.fromHtml(content));

		dialog.show();
	}

	public static void showError(final Activity activity, final String message)
	{
		showMessage(activity, message, MessageType.Error);
	}

	public static void showInfo(final Activity activity, final String message)
	{
		showMessage(activity, message, MessageType.info);
	}

	/**
	 * Puts the message into the custom message layout and shows it as a short Toast. A null
	 * activity shows nothing. The text is set as plain text, not HTML.
	 */
	private static void showMessage(final Activity activity, final String message, final MessageType type)
	{
		if (activity != null)
		{

			LayoutInflater inflater = activity.getLayoutInflater();
			View root = inflater.inflate(R.layout.tem_messages, null);
			final ImageView messageIcon = (ImageView) root.findViewById(R.id.tMessageIcon);
			final TextView messageText = (TextView) root.findViewById(R.id.tMessageText);
			messageText.setText(message);
			final Toast toast = new Toast(activity);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(root);
			toast.show();
		}
	}

	/**
	 * Unlike forceUpdateApp, this dialog can be cancelled, and OK opens the store without
	 * finishing the activity.
	 */
	public static void showOutOfDateDialog(final Activity activity, final String versionDescription)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.myDialog);
		builder.setTitle(activity.getString(R.string.info)).setMessage(versionDescription);

		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				gotoMarket(activity);
			}
		});
		builder.show();
	}

	public static void showSnackbar(Activity activity, String text, String actionText, OnClickListener listener, boolean isLong)
	{

		// isLong picks LENGTH_INDEFINITE, which stays until the user acts or dismisses it;
		// otherwise LENGTH_LONG is used. The snackbar is anchored to the activity's content root.
		Snackbar.make(activity.findViewById(android.R.id.content), text, isLong ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG).setAction(actionText, listener).show();
	}

	public static void startPostponedEnterTransition(Activity activity)
	{
		// Below Lollipop there are no postponed transitions, so the call is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			activity.startPostponedEnterTransition();
		}

	}

	/**
	 * Walks the view tree and drops backgrounds and their callbacks, so the drawables stop holding
	 * references to the views.
	 */
	public static void unbindDrawables(View view)
	{
		if (view != null)
		{
			if (view.getBackground() != null)
			{
				// Clearing the callback unlinks the drawable from this view before the background
				// is removed.
				view.getBackground().setCallback(null);
				view.setBackground(null);
			}

			if (view instanceof ImageView)
			{
				((ImageView) view).setBackground(null);
			}

			// AdapterViews are skipped as a whole, because AdapterView throws on removeAllViews
			// and its children belong to its adapter.
			if ((view instanceof ViewGroup) && !(view instanceof AdapterView))
			{
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				{
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}

				if (!(view instanceof AbsSpinner) && !(view instanceof AbsListView))
				{
					((ViewGroup) view).removeAllViews();
				}
			}
		}

	}

	/**
	 * A gentler update prompt: an indefinite snackbar whose Update action opens the store, while
	 * the user can go on using the app.
	 */
	public static void updateApp(final BaseActivity activity)
	{
		showSnackbar(activity, activity.getString(R.string.force_update_descrption), activity.getString(R.string.update), new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				gotoMarket(activity);

			}
		}, true);
	}
}
