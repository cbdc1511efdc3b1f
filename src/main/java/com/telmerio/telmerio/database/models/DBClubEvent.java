package com.telmerio.telmerio.database.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telmerio.telmerio.models.ClubEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Defines a small set of details for an event being hosted by the club.
 */
@DatabaseTable(tableName = "club_events")
public class DBClubEvent {
    /**
     * The unique identifier of the event.
     */
    @DatabaseField(columnName = "event_id", id = true)
    public int eventId;

    /**
     * The unique identifier of the club that hosts the event.
     */
    @DatabaseField(columnName = "club_id")
    public int clubId;

    @DatabaseField(columnName = "title")
    public String title;

    @DatabaseField(columnName = "attendee_count")
    public int attendeeCount;

    @DatabaseField(columnName = "imageUrl")
    public String imageUrl;

    @DatabaseField(columnName = "body")
    public String body;

    /**
     * Seconds since the Unix epoch, not milliseconds. It stays 0 when the incoming date string
     * fails to parse.
     */
    @DatabaseField(columnName = "unix_event_date_time")
    public long unixEventDateTime;

    /**
     * These names must stay equal to the columnName values above, because queries filter and sort
     * by them.
     */
    public static final String CLUB_ID_COL = "club_id";
    public static final String DATE_COL = "unix_event_date_time";

    public DBClubEvent() {
    }

    /**
     * Initializes the object using a JSON response's data.
     * @param jsonModel The club event object received from the API.
     */
    public DBClubEvent(ClubEvent jsonModel) {
        this.eventId = jsonModel.eventId;
        this.clubId = jsonModel.clubId;

        this.title = jsonModel.title;
        this.attendeeCount = jsonModel.attendeeCount;
        this.imageUrl = jsonModel.imageUrl;
        this.body = jsonModel.body;

        // Convert the "yyyy-MM-dd HH:mm:ss" date into unix time (seconds)
        try {
            // The pattern is read in the device's default time zone, so the stored seconds depend
            // on that zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date parsedDate = dateFormat.parse(jsonModel.dateTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(parsedDate);

            // Milliseconds become seconds with the fraction dropped: 1,000,000,999 ms is stored as
            // 1,000,000 s.
            this.unixEventDateTime = cal.getTimeInMillis()/1000L;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the stored event date as a calendar date object.
     * @return The formatted calendar object.
     */
    public Calendar getDate() {
        Calendar result = Calendar.getInstance();
        // Turns the stored seconds back into milliseconds. The result is shown in the default time
        // zone, the same one used when parsing.
        result.setTimeInMillis(this.unixEventDateTime*1000L);
        return result;
    }
}
