package com.torroto.exceptions;

/**
 * Checked exception for an app version the backend no longer supports, carrying the server's message.
 */
public class VersionOutOfDateException extends Exception {

	public VersionOutOfDateException(String message) {
		super(message);
	}
}
