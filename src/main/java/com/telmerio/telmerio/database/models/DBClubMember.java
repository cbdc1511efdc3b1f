package com.telmerio.telmerio.database.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Defines which clubs a member belongs to and the role(s) they play within the club.
 */
@DatabaseTable(tableName = "club_membership")
public class DBClubMember {
    /**
     * The unique ID of the user.
     */
    @DatabaseField(columnName = "user_id")
    public int userId;

    /**
     * The linked club ID.
     */
    @DatabaseField(columnName = "club_id")
    public int clubId;

    /**
     * The roles played by the user in the club.
     */
    @DatabaseField(columnName = "roles")
    public String roles;

    /**
     * The unique ID to distinguish each link.
     */
    @DatabaseField(columnName = "id", id = true)
    public String id;

    /**
     * These must stay equal to the columnName values of the fields above, because queries use
     * them.
     */
    public static final String USER_ID_COL = "user_id";
    public static final String CLUB_ID_COL = "club_id";

    public DBClubMember() {
    }

    /**
     * Initializes the object.
     * @param userId The user's ID
     * @param clubId The club's ID
     * @param roles The roles
     */
    public DBClubMember(int userId, int clubId, String roles) {
        this.userId = userId;
        this.clubId = clubId;
        this.roles = roles;

        // Same composite form as the attendee link: user 12 in club 3 gives "12:3". There is one
        // link per user-club pair, whatever the roles.
        this.id = userId + ":" + clubId;
    }
}
