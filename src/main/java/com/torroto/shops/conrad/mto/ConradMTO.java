package com.torroto.shops.conrad.mto;

/**
 * Conrad type; extends com.torroto.mto.MTO, not the MTO class in this package.
 */
public class ConradMTO extends com.torroto.mto.MTO {

}
