/*
 * Holds owner, team and maglia for one row; the constructor sets all three and, with no setters,
 * the getters only read them afterwards.
 */
package com.telverio.adapters;

public class ManageTeamsColumns {
    private String owner;
    private String team;
    private int maglia;

    public String getOwner() {
        return owner;
    }

    public String getTeam() {
        return team;
    }

    public int getMaglia() {
        return maglia;
    }

    public ManageTeamsColumns(String owner, String team, int maglia) {
        this.owner = owner;
        this.team = team;
        this.maglia = maglia;
    }
}
