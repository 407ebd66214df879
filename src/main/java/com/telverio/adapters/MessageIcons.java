/*
 * Pairs four message icon kinds with integer codes; getById scans the constants and returns null
 * for unknown codes.
 */
package com.telverio.adapters;

public enum MessageIcons {
	Error(16),
	Question(32),
	Warning(48),
	Info(64);
	

	private final int id;

	MessageIcons(int id) { this.id = id; }

	public int getValue() { return id; }

	public static MessageIcons getById(int id) {
		for (MessageIcons e : values()) {
			if (e.id == id)
				return e;
		}
		return null;
	}

}
