/*
 * Requests the league tables for one club, optionally narrowed to a set of teams that is passed as
 * one comma-separated query value.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LeagueTables implements APIModel {

    public int clubId;
    public List<Integer> teamIds;

    public LeagueTables(int clubId, List<Integer> teamIds) {
        this.clubId = clubId;
        this.teamIds = teamIds;
    }

    @Override
    public String getActionUrl() {
        return String.format("clubs/%d/league-tables.json", clubId);
    }

    @Override
    public List<NameValuePair> getQueryStringData() {
        List<NameValuePair> queryData = new ArrayList<>();
        // With no team ids, no team_ids pair is sent at all. The guard also keeps the
        // trailing-comma trim below from running on an empty builder, where substring(0, -1) would
        // throw.
        if (teamIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Integer i : teamIds) {
                sb.append(i + ",");
            }
            // Drops the trailing comma: ids 3 and 8 build 3,8, and are sent as team_ids=3,8.
            queryData.add(new BasicNameValuePair("team_ids", sb.toString().substring(0, sb.length() - 1)));
        }
        return queryData;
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
