package com.torroto.shops.wehkamp.mto;

import com.torroto.mto.MTO;
import com.torroto.mto.PageMTO;

public class WehkampMTO extends MTO
{
    private String basketUrl;
    private String wishListUrl;
    private String orderHistoryUrl;
    private String serviceUrl;
    /**
     * This PageMTO is the shared com.torroto.mto type, not the one in the deprecated package.
     */
    private PageMTO page;
}
