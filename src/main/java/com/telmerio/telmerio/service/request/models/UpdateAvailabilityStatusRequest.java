/*
 * Posts a player's availability status and comment for one day. The day is part of the path, while
 * status and comment go in the form body. The request is not cachable and has null query data.
 */
package com.telmerio.telmerio.service.request.models;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateAvailabilityStatusRequest implements APIModel {

    public int clubId;
    public int playerId;
    public int status;
    public Calendar date;
    public String comment;

    public UpdateAvailabilityStatusRequest(int clubId, int playerId, int status, Calendar date, String comment) {
        this.clubId = clubId;
        this.playerId = playerId;
        this.status = status;
        this.date = date;
        this.comment = comment;
    }

    @Override
    public String getActionUrl() {
        // Formats only the day, as year-month-day, using the formatter's default time zone rather
        // than the Calendar's own. Club 5 and player 9 give
        // clubs/5/players/9/availability/<day>/edit.json, and a null date throws here.
        String dateString = new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
        return String.format("clubs/%d/players/%d/availability/%s/edit.json", clubId, playerId, dateString);
    }

    @Override
    public List<NameValuePair> getQueryStringData() {
        return null;
    }

    @Override
    public List<NameValuePair> getPostData() {
        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("status", String.valueOf(status)));
        postData.add(new BasicNameValuePair("comment", comment));
        return postData;
    }

    @Override
    public boolean isCachable() {
        return false;
    }
}
