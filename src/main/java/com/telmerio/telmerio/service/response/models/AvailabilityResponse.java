/*
 * Decodes availability: the "data" array becomes MatchDay entries, and the separate
 * "data_attributes" object is read through the inner DataAttributes class.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.ExtraTeam;
import com.telmerio.telmerio.models.MatchDay;

import java.util.List;

public class AvailabilityResponse extends BaseModel {

    @SerializedName("data")
    public List<MatchDay> matchDays;

    @SerializedName("data_attributes")
    public DataAttributes dataAttributes;

    public class DataAttributes {

        /**
         * Maps the nested "player_extra_teams" array; Gson leaves it null if the key is absent.
         */
        @SerializedName("player_extra_teams")
        public List<ExtraTeam> extraTeams;
    }
}
