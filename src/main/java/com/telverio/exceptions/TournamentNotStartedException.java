/*
 * Checked exception with a no-argument and a message constructor, so callers must catch or declare
 * it.
 */
package com.telverio.exceptions;

public class TournamentNotStartedException extends Exception {

	public TournamentNotStartedException() {
		super();
	}
	
	public TournamentNotStartedException(String message)
	{
		super(message);
	}
}
