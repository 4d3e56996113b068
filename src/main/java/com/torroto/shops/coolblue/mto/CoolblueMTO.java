package com.torroto.shops.coolblue.mto;

import com.torroto.mto.MTO;

/**
 * Shop configuration that adds the URL of the shop's assortment overview.
 */
public class CoolblueMTO extends MTO {

	private String shops;

	public CoolblueMTO() {
		super();
	}

	public String getShops() {
		return shops;
	}

	public void setShops(String shops) {
		this.shops = shops;
	}
}
