/*
 * Decodes the "data" array into a list of Selection objects, with the inherited status fields.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.Selection;

import java.util.List;

public class SelectionResponse extends BaseModel {

    @SerializedName("data")
    public List<Selection> selections;
}
