/*
 * Builds an activity whose side drawer holds fixed buttons (home, settings, favorites, last seen)
 * and one menu group per shop, filled from background loaders. onCreate sets the layout, puts in
 * the toolbar, wires the drawer and buttons, then starts the menu loaders: one for the current
 * owner, or one per Shop value when there is none. Each MenuLoader checks the shop's server state
 * through its DAO, then returns that shop's menu items. onLoadFinished hands the list to
 * populateMenu, which inserts a group at the shop's priority slot. Clicking an item dispatches on
 * the item's command in handleMenuClick.
 */
package com.torroto.plaza.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torroto.dao.ShopDao;
import com.torroto.exceptions.ServerDownException;
import com.torroto.exceptions.ShopClosedException;
import com.torroto.exceptions.TechnicalException;
import com.torroto.exceptions.VersionOutOfDateException;
import com.torroto.model.MenuItemModel;
import com.torroto.model.ServerState;
import com.torroto.plaza.BuildConfig;
import com.torroto.plaza.Constants;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.AbstractDataLoader;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.SearchHistoryHelper;
import com.torroto.shops.Shop;
import com.torroto.utils.ShopHelper;

import java.util.List;

public abstract class AbstractDrawerActivity extends BaseActivity {

	/**
	 * Found in setUpNavigationDrawer; openDrawer, closeDrawer and toggleDrawer guard only on
	 * drawerHolder before touching this layout.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private DrawerLayout mDrawerLayout;
	private LayoutInflater inflater;
	private LinearLayout drawerHolder;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Replaced on every openSettings call, so it always refers to the listener of the most
	 * recently shown popup.
	 */
	private PopupMenu.OnMenuItemClickListener settingsMenu;

	private String getTitle(final Shop owner) {

		return ShopHelper.getOwnerTitle(this, owner);
	}

	/**
	 * Opens the same activity as gotoLastSeen; the two differ only in the intent action,
	 * "Favorite" or "LastSeen".
	 */
	private void gotoFavorites() {

		Intent intent = new Intent(this, FavoriteActivity.class);
		intent.setAction("Favorite");
		startActivity(intent);
	}

	private void gotoLastSeen() {

		Intent intent = new Intent(this, FavoriteActivity.class);
		intent.setAction("LastSeen");
		startActivity(intent);
	}

	/**
	 * Subclasses implement this; reload() passes it the activity's current intent again.
	 */
	protected abstract void handleIntent(Intent intent);

	/**
	 * Logs the click first, with the owner appended to the action and the command name as the
	 * label. LoadUrl and Parse both open the embedded browser on the item's link with no extra
	 * argument. Any other command only produces the event.
	 */
	private void handleMenuClick(final MenuItemModel menuItem) {

		final Shop owner = menuItem.getOwner();
		final MenuItemModel.Command command = menuItem.getCommand();
		sendEvent("Menu", "OpenMenu" + owner, command.name());
		switch (command) {
			case OpenExternal:
				ActivityUtils.openExternalUrl(this, menuItem.getLink());
				break;
			case LoadUrl:
				ActivityUtils.openEmbeddedBrowser(this, owner, menuItem.getLink(), null);
				break;
			case Parse:
				ActivityUtils.openEmbeddedBrowser(this, owner, menuItem.getLink(), null);
				break;
			default:
				break;
		}
	}

	/**
	 * If either the holder or the toolbar view is missing, no toolbar is set.
	 * setUpNavigationDrawer then creates no drawer toggle.
	 */
	protected void initToolbar() {

		View toolbar = getLayoutInflater().inflate(R.layout.tem_toolbar, null);

		LinearLayout toolbarHolder = (LinearLayout) findViewById(R.id.aMainToolbarHolder);
		if (toolbarHolder != null) {
			toolbarHolder.removeAllViews();
			toolbarHolder.addView(toolbar);

			Toolbar myToolbar = (Toolbar) toolbar.findViewById(R.id.aMainToolbar);
			if (myToolbar != null) {
				setToolbar(myToolbar);
				myToolbar.setNavigationIcon(R.drawable.ic_drawer);
				myToolbar.setSubtitleTextAppearance(getApplicationContext(), R.style.actionBarSubTitle);
			}
		}
	}

	/**
	 * With an owner set, only that shop's group is loaded. Otherwise every Shop value gets its own
	 * loader, and each finished load adds its group on its own.
	 */
	private void loadMenu() {

		final Shop owner = getOwner();
		if (owner != null) {
			loadMenu(owner);
		} else {
			for (Shop ownerOfMenu : Shop.values()) {
				loadMenu(ownerOfMenu);
			}
		}
	}

	private void loadMenu(final Shop owner) {

		// The loader id is the MENU id plus the shop id, so each shop's load has its own id in
		// loadAsyncData. With forceNew false, an existing loader that is not reset is reused
		// through initLoader rather than restarted.
		loadAsyncData(Constants.LoaderId.MENU.getId() + owner.getId(), null, new LoaderManager.LoaderCallbacks<AsyncResult<List<MenuItemModel>>>() {

			@Override
			public void onLoaderReset(Loader<AsyncResult<List<MenuItemModel>>> loader) {
			}

			@Override
			public Loader<AsyncResult<List<MenuItemModel>>> onCreateLoader(int id, Bundle args) {

				return new MenuLoader(AbstractDrawerActivity.this, owner);
			}

			@Override
			public void onLoadFinished(Loader<AsyncResult<List<MenuItemModel>>> loader, AsyncResult<List<MenuItemModel>> result) {

				// getResult sits in the try because it can throw the failure the loader stored.
				// When it throws, populateMenu is skipped and this shop gets no group in the
				// drawer.
				try {
					List<MenuItemModel> menuItems = result.getResult();
					populateMenu(menuItems);
				} catch (TechnicalException ex) {
					ex.printStackTrace();
				} catch (VersionOutOfDateException | ServerDownException ex) {
				} catch (Exception ex) {
				}
			}
		}, false);
	}

	@Override
	public void onBackPressed() {

		// An open drawer takes the back press and closes; only a closed drawer lets the activity
		// handle back normally.
		if (isDrawerOpen()) {
			closeDrawer();
			return;
		}
		super.onBackPressed();
	}

	public void closeDrawer() {

		if (drawerHolder != null) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		}
	}

	/**
	 * The order matters. The content view must exist before any findViewById. The inflater must be
	 * stored before loadMenu, because populateMenu uses it. initToolbar must run before
	 * setUpNavigationDrawer, because the drawer toggle is created only when a toolbar is already
	 * set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		inflater = getLayoutInflater();
		initToolbar();
		setUpNavigationDrawer(R.id.fDrawerHolder, R.id.aMainDrawerLayout);
		findViewById(R.id.fDrawerHomeButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				closeDrawer();
				Intent intent = new Intent(AbstractDrawerActivity.this, HomeActivity.class);
				// CLEAR_TOP together with NEW_TASK returns to an existing HomeActivity in the task
				// and clears the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		findViewById(R.id.fDrawerSettingsButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				openSettings(v);
			}
		});

		findViewById(R.id.fDrawerFavoriteButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				closeDrawer();
				gotoFavorites();
			}
		});

		findViewById(R.id.fDrawerLastSeenButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				closeDrawer();
				gotoLastSeen();
			}
		});
		loadMenu();
	}

	/**
	 * Shows the settings popup anchored on the tapped view. Each handled entry logs a "Menu"
	 * event, and all of them except About also close the drawer.
	 */
	private void openSettings(View anchor) {

		PopupMenu settingsPopup = new PopupMenu(this, anchor);
		settingsPopup.inflate(R.menu.settings);
		settingsMenu = new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// true tells the popup the click was consumed; unknown ids fall to default and
				// return false.
				boolean stop = true;
				switch (item.getItemId()) {
					case R.id.menuClearSearchHistory:
						closeDrawer();
						sendEvent("Menu", "ClearSearchHistory");
						SearchHistoryHelper.clearHistory(AbstractDrawerActivity.this);
						break;
					case R.id.menuReportBug:
						closeDrawer();
						sendEvent("Menu", "ReportBug");
						ActivityUtils.reportBugs(AbstractDrawerActivity.this);
						break;
					case R.id.menuShareApp:
						closeDrawer();
						sendEvent("Menu", "ShareApp");
						ActivityUtils.share(getString(R.string.shareApp), null, null, ActivityUtils.getMarketUrl(), AbstractDrawerActivity.this);
						break;
					case R.id.menuRateApp:
						closeDrawer();
						sendEvent("Menu", "RateApp");
						ActivityUtils.gotoMarket(AbstractDrawerActivity.this);
						break;
                    case R.id.menuAbout:
                        sendEvent("Menu", "About");
                        ActivityUtils.showAbout(AbstractDrawerActivity.this, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
                        break;
					default:
						stop = false;
				}
				return stop;
			}
		};
		settingsPopup.setOnMenuItemClickListener(settingsMenu);
		settingsPopup.show();
	}

	/**
	 * Does nothing for a null or empty list. The group's shop is taken from the first item, which
	 * matches because each loader serves one shop. The group goes at index getShopPrio(owner) only
	 * if the holder already has more children than that; otherwise it is appended. Example:
	 * priority 2 with three groups present inserts at index 2, but with one group present it
	 * appends at index 1. Arrival order of loaders therefore affects the final order.
	 */
	synchronized private void populateMenu(List<MenuItemModel> values) {

		if (values != null && !values.isEmpty()) {
			final Shop owner = values.get(0).getOwner();
			final int groupPosition = ShopHelper.getShopPrio(owner);
			final String groupTitle = getTitle(owner);

			View drawerGroup = inflater.inflate(R.layout.tem_drawer_group, null);

			TextView textView = (TextView) drawerGroup.findViewById(R.id.tDrawerGroupTitle);
			textView.setText(groupTitle);
			LinearLayout drawerGroupContainer = (LinearLayout) drawerGroup.findViewById(R.id.tDrawerGroupContainer);
			LinearLayout drawerMenuHolder = (LinearLayout) findViewById(R.id.fDrawerMenuHolder);
			if (drawerMenuHolder.getChildCount() > groupPosition) {
				drawerMenuHolder.addView(drawerGroup, groupPosition);
			} else {
				drawerMenuHolder.addView(drawerGroup);
			}
			for (final MenuItemModel menuItemModel : values) {
				View drawerItem = inflater.inflate(R.layout.tem_drawer_item, null);
				ImageView iconView = (ImageView) drawerItem.findViewById(R.id.tDrawerItemButtonIcon);
				TextView itemView = (TextView) drawerItem.findViewById(R.id.tDrawerItemText);
				// An icon resource of 0 means the item has no icon, so the image view is hidden
				// instead of keeping a stale or empty image.
				if (menuItemModel.getIconRes() == 0) {
					iconView.setVisibility(View.GONE);
				} else {
					iconView.setVisibility(View.VISIBLE);
					iconView.setImageResource(menuItemModel.getIconRes());
				}
				// Item titles are treated as HTML, so markup in them shows as formatting rather
				// than as text.
				itemView.setText(Html.fromHtml(menuItemModel.getTitle()));
				drawerItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						handleMenuClick(menuItemModel);
					}
				});
				drawerGroupContainer.addView(drawerItem);
			}
		}
	}

	/**
	 * Uses drawerHolder as the drawer view, so it relies on setUpNavigationDrawer having found
	 * both views.
	 */
	public boolean isDrawerOpen() {

		return mDrawerLayout.isDrawerOpen(drawerHolder);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// The home item is consumed here with no action, so it never reaches the superclass.
			case android.R.id.home:
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * syncState runs after the activity state is restored, so the toolbar indicator matches
	 * whether the drawer is open.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	public void openDrawer() {

		if (drawerHolder != null) {
			mDrawerLayout.openDrawer(GravityCompat.START);
		}
	}

	public void reload() {

		handleIntent(getIntent());
	}

	/**
	 * The scrim and toggle are set only when the drawer view is found, and the toggle also needs a
	 * toolbar set earlier through setToolbar. The drawer always ends up closed.
	 */
	public void setUpNavigationDrawer(int newDrawerViewId, int newLayoutId) {

		drawerHolder = (LinearLayout) findViewById(newDrawerViewId);
		mDrawerLayout = (DrawerLayout) findViewById(newLayoutId);

		if (drawerHolder != null) {
			mDrawerLayout.setScrimColor(getResources().getColor(R.color.semi_transparent));
			if (getToolbar() != null) {
				mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, getToolbar(), R.string.drawer_open, R.string.drawer_close);
				mDrawerToggle.setDrawerIndicatorEnabled(true);
				mDrawerLayout.addDrawerListener(mDrawerToggle);
			}
		}

		closeDrawer();
	}

	public void toggleDrawer() {

		if (drawerHolder != null) {
			if (isDrawerOpen()) {
				closeDrawer();
			} else {
				openDrawer();
			}
		}
	}

	/**
	 * Being static, it holds no implicit reference to the enclosing activity; only the context
	 * passed to the superclass is kept.
	 */
	private static class MenuLoader extends AbstractDataLoader<List<MenuItemModel>> {

		private final Shop owner;

		@SuppressWarnings("SameParameterValue")
		public MenuLoader(Context context, Shop owner) {

			super(context);
			this.owner = owner;
		}

		@Override
		public AsyncResult loadInBackground() {

			ShopDao dao = ShopHelper.getDao(owner);
			try {
				ServerState serverState = dao.getState();
				if (serverState != null) {
					if (serverState.getState() == ServerState.STATE.SERVER_DOWN) {
						return new AsyncResult(new ServerDownException(serverState.getMessage()));
					} else if (serverState.getState() == ServerState.STATE.CLOSED) {
						return new AsyncResult(new ShopClosedException());
					} else if (serverState.getState() == ServerState.STATE.CLIENT_OUT_OF_DATE) {
						return new AsyncResult(new ServerDownException(serverState.getMessage()));
					}
				}
			} catch (TechnicalException ex) {
				ex.printStackTrace();
			}
			dao.loadMTO();
			List<MenuItemModel> items = dao.getMenu();
			return new AsyncResult(items);
		}
	}
}
