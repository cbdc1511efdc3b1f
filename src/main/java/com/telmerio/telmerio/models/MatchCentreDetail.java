/*
 * Holds one fixture's match-centre data as Gson reads it from the JSON keys named in the
 * annotations, with nested report, album, team-info and location types. Helper getters pick the
 * first album image or the first report image. They also turn the date strings into Calendars,
 * which are parsed once and then cached for the object's life. The title string is built from the
 * cached fixture date and the club team.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.helpers.StringHelpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MatchCentreDetail {

    @SerializedName("homescore")
    public String homeScore;

    @SerializedName("awayscore")
    public String awayScore;

    @SerializedName("hometeam")
    public String homeTeam;

    @SerializedName("awayteam")
    public String awayTeam;

    @SerializedName("full_date")
    public String fullDate;

    @SerializedName("club_team")
    public String clubTeam;

    @SerializedName("has_score")
    public boolean hasScore;

    @SerializedName("match_report")
    public MatchReport report;

    @SerializedName("albums")
    public List<FixtureAlbum> albums;

    @SerializedName("videos")
    public List<APIVideo> videos;

    @SerializedName("fixture_team_info")
    public TeamInfo teamInfo;

    @SerializedName("events")
    public List<MatchEvent> events;

    @SerializedName("selections")
    public List<MatchCentreSelection> selections;

    @SerializedName("comments")
    public CommentsEligibility commentsEligibility;

    public class FixtureAlbum {

        @SerializedName("album_id")
        public int albumId;

        @SerializedName("images")
        public List<APIImage> images;
    }

    /**
     * Only the first album counts, and later albums are ignored. With no albums a new empty list
     * is returned, but the first album's own list is handed back as is, so it is null if its JSON
     * had no images key.
     */
    public List<APIImage> getImages() {
        if (albums == null || albums.size() < 1) {
            return new ArrayList<>();
        }
        return albums.get(0).images;
    }

    public class TeamInfo {

        @SerializedName("info")
        public String info;

        @SerializedName("location")
        public Location location;

        @SerializedName("meet")
        public String meet;

        @SerializedName("created_by")
        public User user;
    }

    public class Location {

        @SerializedName("lng")
        public double lng;

        @SerializedName("notes")
        public String notes;

        @SerializedName("lat")
        public double lat;

        @SerializedName("name")
        public String name;
    }

    public class MatchReport {

        @SerializedName("created")
        public String created;

        @SerializedName("created_by")
        public User author;

        @SerializedName("images")
        public List<APIImage> images;

        @SerializedName("report_stripped")
        public String reportStripped;

        @SerializedName("tagline")
        public String tagline;

        @SerializedName("title")
        public String title;

        /**
         * Set lazily by getDate and reused by every later call.
         */
        private Calendar date;

        public Calendar getDate() {
            if (date == null) {
                try {
                    // The Calendar is assigned before parsing, so on a ParseException it keeps the
                    // current time and stays cached; later calls return that time instead of
                    // trying again.
                    date = Calendar.getInstance();
                    // The pattern parses in the device's default zone, and this calendar reads its
                    // fields in that zone too.
                    date.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created));
                } catch (ParseException e) {
                    // TODO: Handle
                }
            }
            return date;
        }

        public APIImage getImage() {
            if (images == null || images.size() < 1) {
                return null;
            }
            return images.get(0);
        }
    }

    /**
     * Cached result of getDate below, with the same lazy parse and the same fallback to the
     * current time as the report's date.
     */
    private Calendar date;

    public Calendar getDate() {
        if (date == null) {
            try {
                date = Calendar.getInstance();
                date.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fullDate));
            } catch (ParseException e) {
                // TODO: Handle
            }
        }
        return date;
    }

    /**
     * The day suffix sits between single quotes in the pattern, so SimpleDateFormat prints it as
     * literal text instead of reading its letters as fields. Day and month names follow the
     * default locale, and HH gives 24-hour time. A formatted date D and a clubTeam C give "D. C.".
     */
    public String getTitleString() {
        String suffix = StringHelpers.getDayOrdinalSuffix(getDate().get(Calendar.DAY_OF_MONTH));
        String dateString = new SimpleDateFormat("EEEE dd'" + suffix + "' MMMM yyyy, HH:mm").format(getDate().getTime());
        return String.format("%s. %s.", dateString, clubTeam);
    }
}
