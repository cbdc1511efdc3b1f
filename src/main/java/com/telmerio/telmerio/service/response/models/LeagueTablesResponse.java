/*
 * Wraps the "data" array of LeagueTable objects in the BaseModel status envelope.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeagueTablesResponse extends BaseModel {

    @SerializedName("data")
    public List<LeagueTable> leagueTables;
}
