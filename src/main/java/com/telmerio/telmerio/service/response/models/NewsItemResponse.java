/*
 * Decodes one ActivityNews item from "data", plus the BaseModel code and error fields.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.ActivityNews;

public class NewsItemResponse extends BaseModel {

    @SerializedName("data")
    public ActivityNews news;
}
