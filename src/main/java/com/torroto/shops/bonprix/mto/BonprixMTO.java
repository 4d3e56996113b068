/*
 * Shop-specific configuration type that adds nothing to MTO itself.
 */
package com.torroto.shops.bonprix.mto;

import com.torroto.mto.MTO;

public class BonprixMTO extends MTO {

	public BonprixMTO() {
		super();
	}
	
}
