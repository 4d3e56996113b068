/*
 * Loads the campaign notifications for one shop, using the ShopDao that ShopHelper picks for the
 * owner at construction. The shop's state is read first. A failure reading it is only logged, but
 * a down, closed or outdated-client state aborts with the matching exception before
 * getNotifications is called. The result is always an AsyncResult holding either a non-null list
 * or the error.
 */
package com.torroto.plaza.loaders;

import android.content.Context;
import android.util.Log;

import com.torroto.dao.ShopDao;
import com.torroto.exceptions.ServerDownException;
import com.torroto.exceptions.ShopClosedException;
import com.torroto.exceptions.TechnicalException;
import com.torroto.exceptions.VersionOutOfDateException;
import com.torroto.model.Notification;
import com.torroto.model.RefinementModel;
import com.torroto.model.ServerState;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.AbstractDataLoader;
import com.torroto.shops.Shop;
import com.torroto.utils.ShopHelper;

import java.util.ArrayList;
import java.util.List;

public class CampaignLoader extends AbstractDataLoader<List<Notification>> {
    /**
     * Null when ShopHelper has no dao for the owner; loadInBackground then reports a
     * TechnicalException without making any dao call.
     */
    private ShopDao dao;
    private RefinementModel ref;
    private Shop owner;

    boolean includeDefaultButtons;

    public CampaignLoader(Context context, Shop owner, boolean includeDefaultButtons) {
        super(context);
        dao = ShopHelper.getDao(owner);
        this.owner = owner;
        this.includeDefaultButtons = includeDefaultButtons;
    }

    @Override
    public AsyncResult<List<Notification>> loadInBackground() {
        AsyncResult<List<Notification>> result;
        //if dao is null skip load
        if (dao == null) {
            result = new AsyncResult<List<Notification>>(new TechnicalException("Dao may not be null"));
        } else {

            try {
                ServerState state = null;
                // This inner try keeps a failed state lookup from blocking the campaign: state
                // stays null and every state check below is skipped.
                try {
                    //load state
                    state = dao.getState();
                } catch (Exception e) {
                    //log exception
                    Log.e("DE_PLAZA_COM", e.getMessage(), e);
                }

                if (state != null) {
                    //if server is down or shop closed
                    if (state.getState() == ServerState.STATE.SERVER_DOWN) {
                        throw new ServerDownException(state.getMessage());
                    } else if (state.getState() == ServerState.STATE.CLOSED) {
                        throw new ShopClosedException();
                    }
                    if (state.getState() == ServerState.STATE.CLIENT_OUT_OF_DATE) {
                        throw new VersionOutOfDateException(state.getMessage());
                    }
                }
                //load campaign
                List<Notification> notifications = dao.getNotifications("187");
                //check if null
                if (notifications == null) {
                    // A null answer becomes an empty list, so callers can iterate the result
                    // without a null check, and an empty campaign counts as success rather than an
                    // error.
                    notifications = new ArrayList<Notification>();
                }
                //data found
                result = new AsyncResult<List<Notification>>(notifications);
            } catch (Exception e) {
                // Catches the state exceptions thrown above as well as any failure from
                // getNotifications.
                result = new AsyncResult<List<Notification>>(e);
            }
        }
        return result;
    }
}
