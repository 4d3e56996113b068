/*
 * Extends MTO with two extra search URL templates, one for the men's section and one for the kids'
 * section, set beside the inherited search URL.
 */
package com.torroto.shops.zalando.mto;

import com.torroto.mto.MTO;

public class ZalandoMTO extends MTO {

	private String menSearchUrl;
	private String kidsSearchUrl;
	
	public String getKidsSearchUrl() {
		return kidsSearchUrl;
	}
	public String getMenSearchUrl() {
		return menSearchUrl;
	}
	public void setKidsSearchUrl(String kidsSearchUrl) {
		this.kidsSearchUrl = kidsSearchUrl;
	}
	public void setMenSearchUrl(String menSearchUrl) {
		this.menSearchUrl = menSearchUrl;
	}	
}
