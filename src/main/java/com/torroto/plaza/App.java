/*
 * Application subclass that keeps process-wide state in statics: the context, which onCreate sets
 * to this instance, and a list of LowMemoryListener objects that the trim-memory callback
 * registered at startup notifies. getAsyncOpenShops fetches server states from Dao, caches them in
 * an instance field and turns every state marked OK into a Shop. A failed fetch leaves the cache
 * null, so the next call tries again. Nothing in this class resets a successful result, so later
 * calls reuse it.
 */
package com.torroto.plaza;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.torroto.exceptions.TechnicalException;
import com.torroto.model.ServerState;
import com.torroto.model.ServerStates;
import com.torroto.plaza.activities.listeners.LowMemoryListener;
import com.torroto.plaza.activities.utils.RateThisApp;
import com.torroto.shops.Dao;
import com.torroto.shops.Shop;
import com.torroto.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class App extends Application implements ComponentCallbacks2 {

    private static Context context;
    /**
     * Plain list with no synchronization. Listeners are called in registration order, a listener
     * added twice is called twice, and remove drops only its first occurrence.
     */
    private static List<LowMemoryListener> memoryListeners = new ArrayList<LowMemoryListener>();
    private ServerStates serverStates;

    public static Context getContext() {
        return context;
    }

    public static void registerMemoryListener(LowMemoryListener listener) {
        Log.d(Constants.LOG_TAG, "register LowMemoryListener");
        memoryListeners.add(listener);
    }

    public static void setContext(Context context) {
        App.context = context;
    }

    public static void unregisterMemoryListener(LowMemoryListener listener) {
        Log.d(Constants.LOG_TAG, "unregister LowMemoryListener");
        memoryListeners.remove(listener);
    }

    /**
     * Returns a new list on each call, which is empty when the fetch fails or no state is OK.
     */
    public List<Shop> getAsyncOpenShops() {
        List<Shop> shops = new ArrayList<Shop>();
        if (serverStates == null) {
            try {
                serverStates = Dao.getInstance().getServerStates();
            } catch (TechnicalException e) {
                Log.e(Constants.LOG_TAG, e.getMessage(), e);
            }
        }
        if (serverStates != null) {
            for (ServerState serverState : serverStates.getStates()) {
                if (serverState.getState() == ServerState.STATE.OK) {
                    try {
                        // Any exception while converting the state's app name is logged at debug
                        // level, and that state is skipped.
                        Shop shop = Shop.valueOf(serverState.getApp());
                        if (shop != null) {
                            shops.add(shop);
                        }
                    } catch (Exception e) {
                        Log.d(Constants.LOG_TAG, e.getMessage(), e);
                    }
                }
            }
        }
        return shops;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getContext() returns this instance for everything that runs later in
        // startup and afterwards.
        App.context = this;
        RateThisApp.onStart(getApplicationContext());
        // Memory handling lives in this anonymous callback rather than in App's own
        // ComponentCallbacks2 methods, and its other two callbacks ignore their events.
        registerComponentCallbacks(new ComponentCallbacks2() {

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
            }

            @Override
            public void onTrimMemory(int level) {
                Log.d(Constants.LOG_TAG, "onTrimMemory() with level=" + level);
                // Worked levels: BACKGROUND(40) to below MODERATE(60) gives onLowLevel;
                // RUNNING_LOW(10), RUNNING_CRITICAL(15) and COMPLETE(80) give onCriticalLevel;
                // RUNNING_MODERATE(5), UI_HIDDEN(20) and MODERATE(60) notify nobody.
                if (level < TRIM_MEMORY_MODERATE || level >= TRIM_MEMORY_COMPLETE) {
                    if (level >= TRIM_MEMORY_BACKGROUND && level < TRIM_MEMORY_MODERATE) {
                        // app is in the background: release some memory
                        for (LowMemoryListener listener : memoryListeners) {
                            listener.onLowLevel();
                        }
                    } else if (level >= TRIM_MEMORY_RUNNING_LOW && level <= TRIM_MEMORY_RUNNING_CRITICAL
                            || level >= TRIM_MEMORY_COMPLETE) {
                        // memory is critically low: release as much as possible
                        for (LowMemoryListener listener : memoryListeners) {
                            listener.onCriticalLevel();
                        }
                    }
                }

            }
        });
    }

}
