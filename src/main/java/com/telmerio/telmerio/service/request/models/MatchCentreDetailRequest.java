/*
 * Builds the path for one fixture's match-centre detail from club, team, fixture and official ids,
 * and returns null for both query and form data.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.List;

import org.apache.http.NameValuePair;

public class MatchCentreDetailRequest implements APIModel {

    public int clubId;
    public int teamId;
    public int fixtureId;
    public int official;

    public MatchCentreDetailRequest(int clubId, int teamId, int fixtureId, int official) {
        this.clubId = clubId;
        this.teamId = teamId;
        this.fixtureId = fixtureId;
        this.official = official;
    }

    @Override
    public String getActionUrl() {
        // The official value comes before the fixture id: club 5, team 2, official 1 and fixture
        // 40 give clubs/5/teams/2/fixtures-results/1-40.json.
        return String.format("clubs/%d/teams/%d/fixtures-results/%d-%d.json", clubId, teamId, official, fixtureId);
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
        return true;
    }
}
