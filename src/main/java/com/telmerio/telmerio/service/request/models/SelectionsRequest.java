/*
 * Fetches a player's selections within a club, always with the query flag unconfirmed=1 and no
 * form data. Unlike most models here, it reports itself as cachable.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SelectionsRequest implements APIModel {

    public int clubId;
    public int playerId;

    public SelectionsRequest(int clubId, int playerId) {
        this.clubId = clubId;
        this.playerId = playerId;
    }

    @Override
    public String getActionUrl() {
        // Club 5 and player 9 give clubs/5/players/9/selections.json.
        return String.format("clubs/%d/players/%d/selections.json", clubId, playerId);
    }

    @Override
    public List<NameValuePair> getQueryStringData() {
        List<NameValuePair> getData = new ArrayList<>();
        // The same fixed pair is built afresh on each call.
        getData.add(new BasicNameValuePair("unconfirmed", "1"));
        return getData;
    }

    @Override
    public List<NameValuePair> getPostData() {
        return null;
    }

    @Override
    public boolean isCachable() {
        return true;
    }
}
