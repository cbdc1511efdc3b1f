/*
 * Decodes a single ActivityAlbum from the "data" key, on top of the BaseModel code and error
 * fields.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.ActivityAlbum;

public class AlbumResponse extends BaseModel {

    @SerializedName("data")
    public ActivityAlbum album;
}
