/*
 * Decodes a login reply whose "data" is a plain string.
 */
package com.telmerio.telmerio.service.response.models;

public class LoginResponseModel extends BaseModel {

    /**
     * With no annotation, Gson matches the JSON key "data" by field name.
     */
    public String data;
}
