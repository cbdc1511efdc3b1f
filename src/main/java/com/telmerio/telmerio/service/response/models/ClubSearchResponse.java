/*
 * Decodes club search results: the "data" array becomes a list of Club objects.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.Club;

import java.util.List;

public class ClubSearchResponse extends BaseModel {

    @SerializedName("data")
    public List<Club> clubs;
}
