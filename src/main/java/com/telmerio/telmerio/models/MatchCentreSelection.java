/*
 * Pairs a selected player with a captain flag read from JSON.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

public class MatchCentreSelection {

    public Player player;

    @SerializedName("captain")
    public boolean isCaptain;
}
