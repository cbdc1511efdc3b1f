package com.telmerio.telmerio.database.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * DB model used for when a user wishes to view their availability-set events for various players
 * they represent.
 * <p/>
 * A user can represent 1 or more players (e.g. in case of a guardian or a manager who needs to
 * be aware of players.)
 */
@DatabaseTable(tableName = "club_players")
public class DBClubPlayer {
    /**
     * The unique player ID.
     */
    @DatabaseField(columnName = "player_id", id = true)
    public int playerId;

    /**
     * The ID of the user who represents the player.
     */
    @DatabaseField(columnName = "user_id")
    public int userId;

    /**
     * The ID of the club that the player is part of.
     */
    @DatabaseField(columnName = "club_id")
    public int clubId;

    /**
     * The ID of the team that the player is part of.
     */
    @DatabaseField(columnName = "team_id")
    public int teamId;

    /**
     * The player's name.
     */
    @DatabaseField(columnName = "player_name")
    public String playerName;

    /**
     * The player's user ID column.
     */
    public static final String COL_USER_ID = "user_id";

    /**
     * The player's club ID column.
     */
    public static final String COL_CLUB_ID = "club_id";

    /**
     * Parameter-less constructor for ORMLite.
     */
    public DBClubPlayer() {
    }

    /**
     * Initializes the object with the supplied data.
     * @param userId The ID of the user who represents the player.
     * @param clubId The ID of the club that the player is part of.
     * @param playerId The unique player ID.
     * @param teamId The unique team ID.
     * @param playerName The player's name.
     */
    public DBClubPlayer(int userId, int clubId, int playerId, int teamId, String playerName) {
        // The parameters run userId, clubId, playerId, which is not the field order. All three are
        // int, so swapped arguments still compile. playerId is the primary key, so a player's row
        // holds a single userId.
        this.playerId = playerId;
        this.userId = userId;
        this.clubId = clubId;
        this.teamId = teamId;
        this.playerName = playerName;
    }
}
