/*
 * Records which kind of list a screen was opened from (last seen, favorites or a general list) and
 * the position within it, so it can be passed along as a Serializable. Context and position are
 * fixed at construction, while id and action stay null until their setters are called.
 */
package com.torroto.plaza.dtos;

import java.io.Serializable;

public class ListContext implements Serializable {

	public enum Context {
		LAST_SEEN, FAVORITE, LIST;
	}

	private String id;
	private String action;

	private final Context context;
	private final int currentPosition;

	public ListContext(final Context context, final int currentPosition) {
		super();
		this.context = context;
		this.currentPosition = currentPosition;
	}

	public String getAction() {
		return action;
	}

	public Context getContext() {
		return context;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public String getId() {
		return id;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setId(String id) {
		this.id = id;
	}

}
