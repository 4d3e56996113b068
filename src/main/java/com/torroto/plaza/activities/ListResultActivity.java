/*
 * Hosts a product list fragment chosen from the intent action and lets the user cycle the list
 * layout through list, grid and large image. The chosen layout is stored in settings under
 * LAYOUT_TYPE, read back in onCreate, and the menu icon always shows the layout the next switch
 * leads to. A loading flag, set by the spinner overrides, blocks layout switches while data loads,
 * and finish defers to the fragment's canFinish.
 */
package com.torroto.plaza.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.torroto.plaza.R;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.SettingsHelper;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.plaza.fragments.ProductListBaseFragment;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;

public class ListResultActivity extends AbsDefaultActivity {
    public static final String LAYOUT_TYPE = "LAYOUT_TYPE";
    private ProductListBaseFragment fragment;
    private LayoutType currentLayoutType;
    private MenuItem gridSwitcherMenuItem;
    private boolean loading = false;

    /**
     * Each constant carries an id, its row layout, a column count and a menu icon; for example
     * GRID uses two columns. Settings store the constant's name, not its id.
     */
    public enum LayoutType {
        LIST(0, R.layout.tem_productlist_item, 1, R.drawable.list_view),
        GRID(1, R.layout.tem_productlist_grid_item, 2, R.drawable.grid_view),
        LARGE(3, R.layout.tem_productlist_image_item, 1, R.drawable.image_view);

        private int id;
        private int layout;
        private int numberOfCols;
        private int icon;

        private LayoutType(int id, int layout, int numberOfCols, int icon) {
            this.id = id;
            this.layout = layout;
            this.numberOfCols = numberOfCols;
            this.icon = icon;
        }

        public int getIcon() {
            return icon;
        }

        public int getId() {
            return id;
        }

        public int getLayout() {
            return layout;
        }

        public int getNumberOfCols() {
            return numberOfCols;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLayout(int layout) {
            this.layout = layout;
        }

        public void setNumberOfCols(int numberOfCols) {
            this.numberOfCols = numberOfCols;
        }
    }

    public static void gotoListPage(Context context) {

    }

    /**
     * LIST goes to GRID, GRID to LARGE, and LARGE back to LIST. The new name is stored and the
     * menu invalidated so its icon is refreshed, then the list is reloaded; while loading, the
     * switch is refused with a wait message.
     */
    private void switchView() {
        if (loading) {
            ActivityUtils.showInfo(this, getString(R.string.waitPlease));
            return;
        }
        switch (currentLayoutType) {
            case LIST:
                currentLayoutType = LayoutType.GRID;
                break;
            case GRID:
                currentLayoutType = LayoutType.LARGE;
                break;
            default:
                currentLayoutType = LayoutType.LIST;
        }
        sendEvent("ListResult", "ChangeLayout", currentLayoutType.name());
        SettingsHelper.putSettings(this, LAYOUT_TYPE, currentLayoutType.name());
        invalidateOptionsMenu();
        reload();
    }

    /**
     * With no fragment the activity finishes normally; with one, the call is ignored unless
     * canFinish returns true.
     */
    @Override
    public void finish() {
        if (fragment == null) {
            super.finish();
        } else if (fragment.canFinish()) {
            super.finish();
        }
    }

    public LayoutType getCurrentLayoutType() {
        return currentLayoutType;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        // When no fragment is returned for the action, the activity finishes and the case is
        // logged.
        fragment = ShopHelper.getProductListFragment(action);
        if (fragment == null) {
            finish();
            Log.e("DE_PLAZA_COM", "ListFragment was null");
        } else {
            // The action string doubles as the fragment tag.
            getFragmentManager().beginTransaction().replace(R.id.aMainContainer, fragment, action).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ownerizeGui();
        super.onCreate(savedInstanceState);
        setDisplayUseLogoEnabled(false);
        String layoutType = SettingsHelper.getSettings(this, LAYOUT_TYPE);
        // A stored name is turned back with valueOf, so it must match a constant name exactly;
        // with nothing stored the list layout is used.
        currentLayoutType = layoutType != null ? LayoutType.valueOf(layoutType) : LayoutType.LIST;
        sendEvent("ListResult", "CurrentLayout", currentLayoutType.name());
        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.products, menu);
        // Kept so updateMenuItems can change its icon after each layout switch.
        gridSwitcherMenuItem = menu.findItem(R.id.menuLayout);
        updateMenuItems();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuLayout:
                switchView();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    public void setCurrentLayoutType(LayoutType currentLayoutType) {
        this.currentLayoutType = currentLayoutType;
    }

    @Override
    public void startSpinner() {
        // Sets the flag that switchView checks before the spinner is shown.
        loading = true;
        super.startSpinner();
    }

    @Override
    public void stopSpinner() {
        loading = false;
        super.stopSpinner();
    }

    public void updateMenuItems() {

        int iconId;
        if (gridSwitcherMenuItem != null) {
            // the icon shows the layout that the next switch leads to
            switch (currentLayoutType) {
                case LIST:
                    iconId = LayoutType.GRID.getIcon();
                    break;
                case GRID:
                    iconId = LayoutType.LARGE.getIcon();
                    break;
                default:
                    iconId = LayoutType.LIST.getIcon();
            }
            if (gridSwitcherMenuItem != null) {
                gridSwitcherMenuItem.setIcon(getResources().getDrawable(iconId));
            }
        }
    }
}
