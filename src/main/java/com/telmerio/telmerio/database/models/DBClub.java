package com.telmerio.telmerio.database.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telmerio.telmerio.models.Club;

/**
 * Defines a user's club.
 */
@DatabaseTable(tableName = "clubs")
public class DBClub {

    /**
     * The club's unique ID.
     */
    @DatabaseField(columnName = "club_id", id = true)
    public int clubId;

    /**
     * The club's name.
     */
    @DatabaseField(columnName = "club_name")
    public String clubName;

    /**
     * The club's primary colour.
     */
    @DatabaseField(columnName = "primary_colour")
    public String primaryColour;

    /**
     * The club's secondary colour.
     */
    @DatabaseField(columnName = "secondary_colour")
    public String secondaryColour;

    /**
     * Blank constructor for ORMLite.
     */
    public DBClub() {
    }

    /**
     * Initializes the object using the club's JSON data.
     * @param jsonClub The club data from the response
     * @return An initialized object.
     */
    public static DBClub initWithJsonClub(Club jsonClub) {
        // Only the four scalar fields are copied. clubId is the primary key, so persisting the
        // result for a club already stored targets that club's existing row rather than adding a
        // second one.
        DBClub result = new DBClub();
        result.clubId = jsonClub.clubId;
        result.clubName = jsonClub.clubName;
        result.primaryColour = jsonClub.primaryColour;
        result.secondaryColour = jsonClub.secondaryColour;
        return result;
    }
}
