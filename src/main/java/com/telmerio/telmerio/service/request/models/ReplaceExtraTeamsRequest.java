/*
 * Posts a player's list of extra team ids for a club to the replace endpoint, with one repeated
 * team_ids[] pair per id. Query data is null and the request is not cachable.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReplaceExtraTeamsRequest implements APIModel {

    public int clubId;
    public int playerId;
    public List<Integer> teams;

    public ReplaceExtraTeamsRequest(int clubId, int playerId, List<Integer> teams) {
        this.clubId = clubId;
        this.playerId = playerId;
        this.teams = teams;
    }

    @Override
    public String getActionUrl() {
        return String.format("clubs/%d/players/%d/extra-teams/replace.json", clubId, playerId);
    }

    @Override
    public List<NameValuePair> getQueryStringData() {
        return null;
    }

    @Override
    public List<NameValuePair> getPostData() {
        List<NameValuePair> postData = new ArrayList<>();
        for (Integer id : teams) {
            postData.add(new BasicNameValuePair("team_ids[]", String.valueOf(id)));
        }
        // An empty list still yields one team_ids[] pair with a null value, so the body is never
        // empty and the key is always present. Ids 2 and 6 instead give two pairs.
        if (teams.size() == 0) {
            postData.add(new BasicNameValuePair("team_ids[]", null));
        }
        return postData;
    }

    @Override
    public boolean isCachable() {
        return false;
    }
}
