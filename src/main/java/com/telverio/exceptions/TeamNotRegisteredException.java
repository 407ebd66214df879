/*
 * Checked exception with a no-argument and a message constructor, so callers must catch or declare
 * it.
 */
package com.telverio.exceptions;

public class TeamNotRegisteredException extends Exception {

	public TeamNotRegisteredException() {
		super();
	}
	
	public TeamNotRegisteredException(String message)
	{
		super(message);
	}
}
