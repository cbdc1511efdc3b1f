/*
 * Decodes a list of ClubEvent objects from the "data" array, with the inherited status fields.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.ClubEvent;

import java.util.List;

public class ClubEventsResponse extends BaseModel {

    @SerializedName("data")
    public List<ClubEvent> events;
}
