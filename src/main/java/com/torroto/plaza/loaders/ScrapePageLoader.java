/*
 * Loads or refines a scraped shop page through the owner's ShopDao. A non-empty url takes
 * precedence and goes to parsePage; otherwise the RefinementModel goes to refinePage, and with
 * neither present the result is a TechnicalException. Both calls also receive the PageModel given
 * at construction, which is null for the refinement constructor. The server-state check runs only
 * when the five-argument constructor turns it on, and any failure comes back as an AsyncResult
 * error.
 */
package com.torroto.plaza.loaders;

import android.content.Context;

import com.torroto.dao.ShopDao;
import com.torroto.exceptions.ServerDownException;
import com.torroto.exceptions.ShopClosedException;
import com.torroto.exceptions.TechnicalException;
import com.torroto.exceptions.VersionOutOfDateException;
import com.torroto.model.PageModel;
import com.torroto.model.RefinementModel;
import com.torroto.model.ServerState;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.AbstractDataLoader;
import com.torroto.shops.Shop;
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;

public class ScrapePageLoader extends AbstractDataLoader<PageModel> {

    /**
     * Set only by the first constructor; the url constructors leave it null, so they can only
     * parse.
     */
    private RefinementModel ref;
    private String url;
    private ShopDao dao;
    private boolean ignoreServerState;

    /**
     * Passed unchanged to parsePage or refinePage alongside the url or refinement.
     */
    private PageModel pageModel;

    public ScrapePageLoader(Context context, RefinementModel ref, Shop owner) {
        super(context);
        this.ref = ref;
        dao = ShopHelper.getDao(owner);
        // The two shorter constructors always skip the state check.
        this.ignoreServerState = true;
    }

    public ScrapePageLoader(Context context, String url, Shop owner, PageModel product) {
        super(context);
        this.url = url;
        dao = ShopHelper.getDao(owner);
        this.ignoreServerState = true;
        pageModel = product;
    }

    public ScrapePageLoader(Context context, String url, Shop owner, PageModel pageModel, boolean ignoreServerState) {
        super(context);
        this.url = url;
        dao = ShopHelper.getDao(owner);
        this.ignoreServerState = ignoreServerState;
        this.pageModel = pageModel;
    }

    @Override
    public AsyncResult<PageModel> loadInBackground() {
        AsyncResult<PageModel> result;
        if (dao == null) {
            result = new AsyncResult<PageModel>(new TechnicalException("Dao may not be null"));
        } else {
            try {
                //if serverstate should be checked
                if (!ignoreServerState) {
                    ServerState state = dao.getState();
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
                //load data based on url, else ref
                if (!StringUtil.isEmpty(url)) {
                    PageModel page = dao.parsePage(url, pageModel);
                    result = new AsyncResult<PageModel>(page);
                } else if (ref != null) {
                    PageModel page = dao.refinePage(ref, pageModel);
                    result = new AsyncResult<PageModel>(page);
                } else {
                    result = new AsyncResult<PageModel>(new TechnicalException("Ref and url may not be null"));
                }
            } catch (Exception e) {
                result = new AsyncResult<PageModel>(e);
            }
        }
        return result;
    }

    public void setUrlToParse(String urlToParse) {
        this.url = urlToParse;
    }

}
