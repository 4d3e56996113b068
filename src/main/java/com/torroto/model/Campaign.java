package com.torroto.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of campaigns.php: a list of notifications.
 */
public class Campaign {

    /**
     * Declared as ArrayList: callers cast the list to ArrayList and clone it.
     */
    private ArrayList<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }
}
