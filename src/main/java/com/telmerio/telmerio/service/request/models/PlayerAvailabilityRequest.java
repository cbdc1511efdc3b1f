/*
 * Builds the path for one player's availability within a club. For example, club 5 and player 9
 * give clubs/5/players/9/availability.json. It sends no query or form data, returning null for
 * both, and is not cachable.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.List;

import org.apache.http.NameValuePair;

public class PlayerAvailabilityRequest implements APIModel {

    public int clubId;
    public int playerId;

    public PlayerAvailabilityRequest(int clubId, int playerId) {
        this.clubId = clubId;
        this.playerId = playerId;
    }

    @Override
    public String getActionUrl() {
        return String.format("clubs/%d/players/%d/availability.json", clubId, playerId);
    }

    @Override
    public List<NameValuePair> getQueryStringData() {
        return null;
    }

    @Override
    public List<NameValuePair> getPostData() {
        return null;
    }

    @Override
    public boolean isCachable() {
        return false;
    }
}
