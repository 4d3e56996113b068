package com.torroto.exceptions;

/**
 * Unchecked exception for technical failures such as connection or parse errors.
 */
public class TechnicalException extends RuntimeException {

	public TechnicalException(String message) {
		super(message);
	}

	public TechnicalException(Throwable cause) {
		super(cause);
	}
}
