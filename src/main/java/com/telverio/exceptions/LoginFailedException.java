/*
 * Unchecked exception with a no-argument and a message constructor, so callers need not declare
 * it.
 */
package com.telverio.exceptions;

public class LoginFailedException extends RuntimeException {

	public LoginFailedException() {
		super();
	}
	
	public LoginFailedException(String message)
	{
		super(message);
	}
}
