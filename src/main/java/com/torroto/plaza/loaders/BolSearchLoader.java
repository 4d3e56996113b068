/*
 * Runs a product search against the bol service through the shared BolDao. Unless told to skip it,
 * it first reads the server state and turns a down, closed or outdated-client state into the
 * matching exception. It then maps the stored ListResultRequest into a SearchResultsRequest and
 * passes that to searchProducts. Every outcome, whether the search model or any exception raised
 * along the way, is returned wrapped in an AsyncResult rather than thrown.
 */
package com.torroto.plaza.loaders;

import android.content.Context;

import com.bol.openapi.client.request.SearchResultsRequest;
import com.torroto.exceptions.ServerDownException;
import com.torroto.exceptions.ShopClosedException;
import com.torroto.exceptions.VersionOutOfDateException;
import com.torroto.model.SearchModel;
import com.torroto.model.ServerState;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.AbstractDataLoader;
import com.torroto.shops.bol.dao.BolDao;
import com.torroto.shops.bol.dto.requestDtos.ListResultRequest;
import com.torroto.shops.bol.utils.MapperUtils;

public class BolSearchLoader extends AbstractDataLoader<SearchModel> {

    /**
     * When true, getState is never called and the search goes straight to the service.
     */
    private boolean ignoreServerState;

    private final ListResultRequest bolRequest;
    private BolDao dao = BolDao.getInstance();

    public BolSearchLoader(Context context, ListResultRequest bolRequest, boolean ignoreServerState) {
        super(context);
        this.ignoreServerState = ignoreServerState;
        this.bolRequest = bolRequest;
    }

    @Override
    public AsyncResult<SearchModel> loadInBackground() {
        AsyncResult<SearchModel> result;
        try {
            //if serverstate should be checked
            if (!ignoreServerState) {
                ServerState state = dao.getState();
                // A null state counts as no objection. Only SERVER_DOWN, CLOSED and
                // CLIENT_OUT_OF_DATE stop the search; OK and any other value let it proceed.
                if (state != null) {
                    if (state.getState() == ServerState.STATE.SERVER_DOWN) {
                        throw new ServerDownException(state.getMessage());
                    }
                    if (state.getState() == ServerState.STATE.CLOSED) {
                        throw new ShopClosedException();
                    }
                    if (state.getState() == ServerState.STATE.CLIENT_OUT_OF_DATE) {
                        throw new VersionOutOfDateException(state.getMessage());
                    }
                }
            }
            //load data
            SearchModel searchModel = BolDao.getInstance().searchProducts(
                    (SearchResultsRequest) MapperUtils.map(bolRequest));
            //data found
            result = new AsyncResult<SearchModel>(searchModel);
        } catch (Exception e) {
            // The three state exceptions above land here too, so the caller sees them as the
            // AsyncResult's error.
            result = new AsyncResult<SearchModel>(e);
        }
        return result;
    }
}
