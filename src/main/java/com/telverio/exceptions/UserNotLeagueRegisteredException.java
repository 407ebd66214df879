/*
 * Unchecked exception with a no-argument and a message constructor, so callers need not declare it
 * or catch it.
 */
package com.telverio.exceptions;

public class UserNotLeagueRegisteredException extends RuntimeException {

	public UserNotLeagueRegisteredException() {
		super();
	}
	
	public UserNotLeagueRegisteredException(String message)
	{
		super(message);
	}
}
