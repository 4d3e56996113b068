/*
 * Describes one diagnostic check as a page kind paired with a URL; built empty and filled through
 * setters, or given both at once.
 */
package com.torroto.diagnose;

public class TestInput {

	public enum TestType {
		ProductDetail, ListResult, Category, Notification, ShopCategory, SearchResult
	}

	private String inputUrl;
	private TestType type;

	public TestInput() {

	}

	public TestInput(TestType type, String url) {
		this.type = type;
		this.inputUrl = url;
	}

	public String getInputUrl() {
		return inputUrl;
	}

	public TestType getType() {
		return type;
	}

	public void setInputUrl(String inputUrl) {
		this.inputUrl = inputUrl;
	}

	public void setType(TestType type) {
		this.type = type;
	}
}
