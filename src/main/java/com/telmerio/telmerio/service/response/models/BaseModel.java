/*
 * Status envelope that the response classes extend: a numeric code plus error text.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;

public class BaseModel {

    @SerializedName("code")
    public int code;

    @SerializedName("error")
    public String error;

    /**
     * Any code but 200 counts as an error, including 0 when the JSON omits "code" and the int
     * keeps its default.
     */
    public boolean hasErrors() {
        return code != 200;
    }
}
