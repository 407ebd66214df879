/*
 * Holds one row of winDate, owner, team and maglia; the constructor sets every field and there are
 * no setters, so afterwards the getters only read them.
 */
package com.telverio.adapters;

import java.util.Date;

public class AlboColumns {
	private Date winDate;
	private String owner;
	private String team;
	private int maglia;

	public Date getWinDate() {
		return winDate;
	}

	public String getOwner() {
		return owner;
	}

	public String getTeam() {
		return team;
	}

	public int getMaglia() {
		return maglia;
	}

	public AlboColumns(Date winDate, String owner, String team, int maglia) {
		this.winDate = winDate;
		this.owner = owner;
		this.team = team;
		this.maglia = maglia;
	}
}
