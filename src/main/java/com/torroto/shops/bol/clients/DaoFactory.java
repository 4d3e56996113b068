/*
 * Lazily creates one shared OpenApiDaoImpl on the first request and returns that same instance
 * afterwards.
 */
package com.torroto.shops.bol.clients;

import java.net.URISyntaxException;

public class DaoFactory  {

	private static OpenApiDaoImpl daoInstance;
	
	
	/**
	 * Later calls return the cached instance without building it again.
	 */
	public static OpenApiDaoImpl getDaoInstance() throws URISyntaxException {
		if(daoInstance == null){
			daoInstance = new OpenApiDaoImpl();
		}
		return daoInstance;	
	}

}
