/*
 * A selection record linking a fixture, a position id and a managing user, read from JSON.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

public class Selection {

    @SerializedName("position_id")
    public int positionId;

    @SerializedName("selection_id")
    public int selectionId;

    @SerializedName("manager")
    public User manager;

    @SerializedName("fixture")
    public Fixture fixture;
}
