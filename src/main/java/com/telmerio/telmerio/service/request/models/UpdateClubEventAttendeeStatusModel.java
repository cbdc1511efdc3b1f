/*
 * Records attending or not attending for one club event. The mode alone picks the path, no query
 * or form data is sent (both return null), and the request is not cachable.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.List;

import org.apache.http.NameValuePair;

public class UpdateClubEventAttendeeStatusModel implements APIModel {

    public enum Mode {
        ATTENDING,
        NOT_ATTENDING
    }

    private Mode mode;
    private int clubId;
    private int eventId;

    public UpdateClubEventAttendeeStatusModel(Mode mode, int clubId, int eventId) {
        this.mode = mode;
        this.clubId = clubId;
        this.eventId = eventId;
    }

    @Override
    public String getActionUrl() {
        switch (mode) {
            case ATTENDING:
                return String.format("clubs/%d/events/%d/attending.json", clubId, eventId);
            case NOT_ATTENDING:
                return String.format("clubs/%d/events/%d/not-attending.json", clubId, eventId);
        }
        // Only reached if no case matches, which both current modes prevent. A null mode throws at
        // the switch before getting here.
        throw new RuntimeException("Not a valid mode");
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
