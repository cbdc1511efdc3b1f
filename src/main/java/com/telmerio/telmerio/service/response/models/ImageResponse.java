/*
 * Decodes a single APIImage from "data" on top of the BaseModel status fields.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.APIImage;

public class ImageResponse extends BaseModel {

    @SerializedName("data")
    public APIImage image;
}
