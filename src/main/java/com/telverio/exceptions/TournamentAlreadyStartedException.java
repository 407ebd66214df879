/*
 * Checked exception with a no-argument and a message constructor, so callers must catch or declare
 * it.
 */
package com.telverio.exceptions;

public class TournamentAlreadyStartedException extends Exception {

	public TournamentAlreadyStartedException() {
		super();
	}
	
	public TournamentAlreadyStartedException(String message)
	{
		super(message);
	}
}
