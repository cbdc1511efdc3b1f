/*
 * Holds a decoded activity feed: the shared code and error envelope plus the JSON "data" array as
 * ActivityBase items.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.ActivityBase;

import java.util.List;

public class ActivityFeedResponse extends BaseModel {

    @SerializedName("data")
    public List<ActivityBase> items;
}
