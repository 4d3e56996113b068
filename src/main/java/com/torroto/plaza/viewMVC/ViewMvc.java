/*
 * Contract for view wrappers that expose their inflated root view and optional saved state.
 */
package com.torroto.plaza.viewMVC;

import android.os.Bundle;
import android.view.View;

public interface ViewMvc {

    View getRootView();

    Bundle getViewState();

    interface ItemClickListener{

        void onItemClicked();
    }
}
