/*
 * Holds a URL string and an isSubstring flag, both set by the constructor and both changeable
 * later through setters; neither value is checked.
 */
package com.torroto.mto;

public class ControlUrlMTO {
	private String url;
	private boolean isSubstring;
	
	public ControlUrlMTO(String url, boolean isSubstring) {
		this.url = url;
		this.isSubstring = isSubstring;
	}
	
	public String getUrl() {
		return url;
	}
	
	public boolean isSubstring() {
		return isSubstring;
	}
	
	public void setSubstring(boolean isSubstring) {
		this.isSubstring = isSubstring;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
