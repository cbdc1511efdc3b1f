/*
 * Decodes a single APIVideo from the "data" key, on top of the BaseModel status fields.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.APIVideo;

public class VideoDetailResponse extends BaseModel {

    @SerializedName("data")
    public APIVideo video;
}
