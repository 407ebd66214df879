/*
 * Unchecked exception with a no-argument and a message constructor, so callers need not declare
 * it.
 */
package com.telverio.exceptions;

public class ServerOfflineException extends RuntimeException {

	public ServerOfflineException() {
		super();
	}
	
	public ServerOfflineException(String message)
	{
		super(message);
	}
}
