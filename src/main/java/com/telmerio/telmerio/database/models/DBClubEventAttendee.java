package com.telmerio.telmerio.database.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "club_event_attendees")
public class DBClubEventAttendee {
    /**
     * The unique ID of the user.
     */
    @DatabaseField(columnName = "user_id")
    public int userId;

    /**
     * The linked event ID.
     */
    @DatabaseField(columnName = "event_id")
    public int eventId;

    /**
     * The unique ID to distinguish each link.
     */
    @DatabaseField(columnName = "id", id = true)
    public String id;

    /**
     * These must stay equal to the columnName values of the fields above.
     */
    public static final String USER_ID_COL = "user_id";
    public static final String EVENT_ID_COL = "event_id";

    public DBClubEventAttendee() {
    }

    public DBClubEventAttendee(int userId, int eventId) {
        this.userId = userId;
        this.eventId = eventId;

        // Composite key: user 12 and event 7 give "12:7". Each user-event pair maps to one row, so
        // saving the same pair again reaches the same row.
        this.id = String.format("%d:%d", userId, eventId);
    }
}
