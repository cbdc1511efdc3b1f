/*
 * Describes one league table as Gson decodes it: a name, last-updated text, a Club.Team, integer
 * dividers and a list of rows. It does not extend BaseModel, so it carries no status code of its
 * own; it is read as an element of LeagueTablesResponse.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.Club;

import java.util.List;

public class LeagueTable {

    @SerializedName("name")
    public String name;

    @SerializedName("dividers")
    public List<Integer> dividers;

    @SerializedName("last_updated")
    public String lastUpdated;

    @SerializedName("team")
    public Club.Team team;

    @SerializedName("rows")
    public List<LeagueTableEntry> entries;

    /**
     * Each row's "team" is plain text, unlike the table-level Club.Team object.
     */
    public class LeagueTableEntry {

        @SerializedName("rank")
        public int rank;

        @SerializedName("team")
        public String team;

        @SerializedName("played")
        public int played;

        @SerializedName("points")
        public int points;

        @SerializedName("highlighted")
        public boolean highlighted;

        /**
         * Maps the "Pd" and "Pts" keys onto played and points.
         */
        public class LeagueTableEntryFields {

            @SerializedName("Pd")
            public int played;

            @SerializedName("Pts")
            public int points;
        }
    }
}
