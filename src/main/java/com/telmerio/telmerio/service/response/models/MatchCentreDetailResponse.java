/*
 * Decodes one MatchCentreDetail from the "data" key, with the inherited code and error fields.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.MatchCentreDetail;

public class MatchCentreDetailResponse extends BaseModel {

    @SerializedName("data")
    public MatchCentreDetail model;
}
