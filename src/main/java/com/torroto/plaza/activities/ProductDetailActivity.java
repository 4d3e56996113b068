/*
 * Shows one product in a fragment chosen by the intent action. gotoProductDetail derives that
 * action from the shop, and init maps it back to a fragment through ShopHelper. When a running
 * instance receives a new intent, it pushes the current intent onto a static stack and rebuilds
 * the fragment. Back presses pop that stack to return to earlier products before the screen
 * closes, and exit empties the stack.
 */
package com.torroto.plaza.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.torroto.model.ProductModel;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.plaza.fragments.BaseProductDetailFragment;
import com.torroto.shops.Shop;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;

import java.util.Stack;

public class ProductDetailActivity extends BaseActivity {
	public static final String INTENT_PARAM_PRODUCT = "PRODUCT";
	public static final String INTENT_PARAM_PRODUCT_ID = "PRODUCT_ID";

	/**
	 * The stack is static, so it outlives any one activity and is shared by every instance. Only
	 * exit clears it.
	 */
	private static Stack<Intent> intentStack = new Stack<>();

	BaseProductDetailFragment fragment;
	private ViewFlipper switcher;

	/**
	 * Does nothing for a null product. Otherwise it sends the whole serialized product, while the
	 * overload below sends only an id. On API 21 and up, a given view becomes the shared element
	 * under the transition name.
	 */
	public static void gotoProductDetail(Activity parent, ProductModel product, View transitionView) {
		if (product != null) {
			Intent intent = new Intent(parent, ProductDetailActivity.class);
			Shop owner = product.getOwner();
			intent.setAction(ShopHelper.getProductDetailAction(owner));
			intent.putExtra("Owner", owner.name());
			Bundle b = new Bundle();
			b.putSerializable(INTENT_PARAM_PRODUCT, product);
			intent.putExtras(b);

			if (Build.VERSION.SDK_INT >= 21 && transitionView != null) {
				ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(parent,
						Pair.create(transitionView, parent.getString(R.string.transition_product_detail)));
				parent.startActivity(intent, options.toBundle());
			}
			else {
				parent.startActivity(intent);
			}
		}
	}

	public static void gotoProductDetail(Activity parent, String productId, Shop shop,
	                                     View transitionView) {
		Intent intent = new Intent(parent, ProductDetailActivity.class);
		intent.setAction(ShopHelper.getProductDetailAction(shop));
		intent.putExtra("Owner", shop.name());
		intent.putExtra(INTENT_PARAM_PRODUCT_ID, productId);

		if (Build.VERSION.SDK_INT >= 21 && transitionView != null) {
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(parent,
					Pair.create(transitionView, parent.getString(R.string.transition_product_detail)));
			parent.startActivity(intent, options.toBundle());
		}
		else {
			parent.startActivity(intent);
		}
	}

	@Override
	public void exit() {
		intentStack.clear();
		if (Build.VERSION.SDK_INT >= 21) {
			finishAfterTransition();
		}
		else {
			super.finish();
		}
	}

	@Override
	public BaseFragment getFragment() {
		return fragment;
	}

	/**
	 * The action string is both the key that selects the fragment and the fragment's tag. An
	 * action with no matching fragment closes the activity and logs an error.
	 */
	protected void init() {
		ownerizeGui();
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			fragment = ShopHelper.getProductFragment(action);
			if (fragment == null) {
				finish();
				Log.e("DE_PLAZA_COM", "ProductDetail was null");
			}
			else {
				getFragmentManager().beginTransaction().add(R.id.aProductContainer, fragment, action).commit();
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent back = null;
		// Skips null entries until it finds an intent or the stack is empty. An empty stack closes
		// the screen, using the exit transition from API 21.
		while (back == null && !intentStack.isEmpty()) {
			back = intentStack.pop();
		}
		if (back == null) {
			if (Build.VERSION.SDK_INT >= 21) {
				finishAfterTransition();
			}
			else {
				super.finish();
			}
		}
		else {
			//reinitialize
			destroyCurrentLoaders();
			// Loaders are stopped and the current fragment is removed before the earlier intent is
			// restored and init adds a fragment for it.
			getFragmentManager().beginTransaction().remove(fragment).commit();
			setIntent(back);
			init();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The enter transition is postponed before any layout. Passing null to super discards
		// saved state, so init always builds the fragment from the intent.
		ActivityCompat.postponeEnterTransition(this);
		super.onCreate(null);
		setContentView(R.layout.act_product);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		switcher = (ViewFlipper) findViewById(R.id.aProductViewSwitcher);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fragment != null) {
			ActivityUtils.unbindDrawables(fragment.getView());
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		destroyCurrentLoaders();
		// The current intent is saved before it is replaced, so onBackPressed can return to this
		// product.
		intentStack.push(getIntent());
		FragmentManager fm = getFragmentManager();
		// The fragment is torn down by hand and removed, along with whatever the container holds,
		// so init adds into an empty container.
		if (fragment != null) {
			fragment.recycle();
			fragment.onDestroyView();
			fragment.onDestroy();
			fm.popBackStack();
			fm.beginTransaction().remove(fragment).commit();
			fm.beginTransaction().remove(fm.findFragmentById(R.id.aProductContainer)).commit();
			fragment = null;
		}
		setIntent(intent);
		init();
	}

	@Override
	public void startSpinner() {
		if (switcher != null) {
			// Child 1 of the flipper is shown while loading and child 0 otherwise. Neither call
			// does anything before onCreate has found the flipper.
			switcher.setDisplayedChild(1);
		}
	}

	@Override
	public void stopSpinner() {
		if (switcher != null) {
			switcher.setDisplayedChild(0);
		}
	}
}
