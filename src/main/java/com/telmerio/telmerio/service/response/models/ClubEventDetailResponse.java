/*
 * Decodes one ClubEvent from "data", plus the inherited code and error fields.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.ClubEvent;

public class ClubEventDetailResponse extends BaseModel {

    @SerializedName("data")
    public ClubEvent event;
}
