/*
 * Records the outcome of checking one URL of a given page kind: the constructor fixes kind and
 * URL, while the pass flag, reason text and parsed page are filled later through setters. The pass
 * flag stays false until it is set.
 */
package com.torroto.diagnose;

import com.torroto.diagnose.TestInput.TestType;
import com.torroto.model.PageModel;

public class TestResult {
	private TestType type;
	private String url;
	private boolean result;
	private String reason;
	private PageModel parsedPage;

	public TestResult(TestType type, String url) {
		this.url = url;
		this.type = type;
	}

	public PageModel getParsedPage() {
		return parsedPage;
	}

	public String getReason() {
		return reason;
	}

	public TestType getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public boolean isResult() {
		return result;
	}

	public void setParsedPage(PageModel parsedPage) {
		this.parsedPage = parsedPage;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setType(TestType type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
