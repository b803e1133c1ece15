package com.eldabex.server;

/**
 * Thrown when a name is already taken. Like InnerException it extends IllegalArgumentException,
 * so handlers for bad input catch it too.
 */
public class NameExistException extends IllegalArgumentException {

	private static final long serialVersionUID = 2815044193706328513L;

	public NameExistException(String message) {
		super(message);
	}
}
