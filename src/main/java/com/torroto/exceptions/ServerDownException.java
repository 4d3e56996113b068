package com.torroto.exceptions;

/**
 * Checked exception for a backend that reports itself down, carrying the server's message.
 */
public class ServerDownException extends Exception {

	public ServerDownException(String message) {
		super(message);
	}
}
