/*
 * Holds a server status from the STATE enum and a message, both set by the constructor; app is not
 * set there and stays null until setApp is called.
 */
package com.torroto.model;

public class ServerState {
	public enum STATE {
		OK, SERVER_DOWN, SERVER_SLOW, CLIENT_OUT_OF_DATE, NO_INTERNET, CLOSED;
	}

	private String app;
	private String message;
	private STATE state;

	public ServerState(STATE state, String message) {
		setState(state);
		setMessage(message);
	}

	public String getApp() {
		return app;
	}

	public String getMessage() {
		return message;
	}

	public STATE getState() {
		return state;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setState(STATE state) {
		this.state = state;
	}
}
