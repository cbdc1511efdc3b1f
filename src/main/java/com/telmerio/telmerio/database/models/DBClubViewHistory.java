package com.telmerio.telmerio.database.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Defines the history of club detail page views.
 */
@DatabaseTable(tableName = "user_club_views")
public class DBClubViewHistory {
    /**
     * The unique auto-incrementing ID.
     */
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * The ID of the user who viewed the club page.
     */
    @DatabaseField(columnName = "user_id")
    public int userId;

    /**
     * The ID of the club that was viewed.
     */
    @DatabaseField(columnName = "club_id")
    public int clubId;

    /**
     * The database user ID column.
     */
    public static final String USER_ID_COL = "user_id";

    /**
     * The database club ID column.
     */
    public static final String CLUB_ID_COL = "club_id";

    /**
     * The constructor required for ORMLite operations.
     */
    public DBClubViewHistory() {
    }

    /**
     * Initializes the object with the passed parameters.
     * @param userId The ID of the user who viewed the club page.
     * @param clubId The ID of the club that was viewed.
     */
    public DBClubViewHistory(int userId, int clubId) {
        // The ID is generated on insert, so every view adds a new row. Repeated views of one club
        // build up as separate rows rather than overwriting.
        this.userId = userId;
        this.clubId = clubId;
    }
}
