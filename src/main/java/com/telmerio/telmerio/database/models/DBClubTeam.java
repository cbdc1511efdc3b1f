package com.telmerio.telmerio.database.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telmerio.telmerio.models.Club;

/**
 * Defines a representation of the club's teams.
 */
@DatabaseTable(tableName = "club_teams")
public class DBClubTeam {
    /**
     * The ID of the team.
     */
    @DatabaseField(columnName = "team_id", id = true)
    public int teamId;

    /**
     * The ID of the club that the team is part of.
     */
    @DatabaseField(columnName = "club_id")
    public int clubId;

    /**
     * The name of the team.
     */
    @DatabaseField(columnName = "name")
    public String name;

    /**
     * The section key of the team.
     */
    @DatabaseField(columnName = "section_key")
    public String sectionKey;

    /**
     * The team's rank.
     */
    @DatabaseField(columnName = "rank")
    public int rank;

    /**
     * The column used to identify the team's club ID.
     */
    public static final String CLUB_ID_COLUMN = "club_id";

    /**
     * Empty constructor required for ORMLite.
     */
    public DBClubTeam() {
    }

    /**
     * Initializes the object.
     * @param clubId The club's ID
     * @param team The team
     */
    public DBClubTeam(int clubId, Club.Team team) {
        // The club ID is taken from the caller, not from team.
        this.clubId = clubId;
        this.teamId = team.teamId;
        this.name = team.name;
        this.sectionKey = team.sectionKey;
        this.rank = team.rank;
    }

    /**
     * Initializes the team with an ID only (for comparisons).
     * @param teamId The team's ID
     */
    public DBClubTeam(int teamId) {
        // Every other field keeps its default (clubId 0, name and sectionKey null), so this
        // instance only serves as a probe for equals.
        this.teamId = teamId;
    }

    /**
     * Compares the current object with a given object.
     * @param obj The object to compare to
     * @return True if the passed object represents the same team (via the teamId).
     */
    @Override
    public boolean equals(Object obj) {
        // Identity is teamId alone. ActivityFeedFragment relies on this to remove a team from a
        // list using a probe built with the ID-only constructor.
        if (obj instanceof DBClubTeam) {
            return ((DBClubTeam)obj).teamId == teamId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return teamId;
    }
}
