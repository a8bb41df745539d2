/*
 * Holds one batch of parsed pages with the before and after paging cursors, plus a flag callers
 * set to record whether the batch was refreshed.
 */
package uk.co.senab.blueNotify.model;

import java.util.List;

public class PagesResponse {

	private List<Page> pages;

	private boolean refreshedFromFb;

	private String after;

	private String before;

	public PagesResponse(List<Page> pages, String beforeToken, String afterToken) {
		this.pages = pages;
		// Stays false until setRefreshedFromFb is called.
		this.refreshedFromFb = false; //default value
		this.before = beforeToken;
		this.after = afterToken;
	}

	public final List<Page> getPages() {
		return pages;
	}

	public final String getAfter() {
		return after;
	}

	/**
	 * @return true if this response was refreshed from Facebook
	 */
	public final boolean isRefreshedFromFb() {
		return refreshedFromFb;
	}

	public final void setRefreshedFromFb(boolean refershedFromFb) {
		this.refreshedFromFb = refershedFromFb;
	}
	
}
