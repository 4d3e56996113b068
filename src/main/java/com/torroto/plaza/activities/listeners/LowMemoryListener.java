/*
 * Callbacks for reacting to low and critical memory levels.
 */
package com.torroto.plaza.activities.listeners;

public interface LowMemoryListener {
    void onCriticalLevel();

    void onLowLevel();
}
