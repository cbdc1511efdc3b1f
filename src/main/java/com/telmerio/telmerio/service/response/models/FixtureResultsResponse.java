/*
 * Decodes the "data" array into Fixture objects, alongside the code and error fields from
 * BaseModel.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.Fixture;

import java.util.List;

public class FixtureResultsResponse extends BaseModel {

    @SerializedName("data")
    public List<Fixture> fixtures;
}
