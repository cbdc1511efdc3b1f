// Stand-in for the app's API server (which can't be had here): club events, their detail with
// attendees, and the signed-in user's attendance, working on the in-memory data (section events).
package com.telmerio.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class EventsEndpoints {

    static void register(ApiServer s) {
        s.route("clubs/events/index\\.json", r -> {
            JsonArray events = new JsonArray();
            for (JsonElement e : s.list("events")) {
                if (String.valueOf(e.getAsJsonObject().get("club_id").getAsInt()).equals(r.param("club_id"))) {
                    events.add(eventView(s, r, e.getAsJsonObject(), false));
                }
            }
            return events;
        });

        s.route("clubs/(\\d+)/events/(\\d+)\\.json", r -> eventView(s, r, event(s, r), true));

        s.route("clubs/(\\d+)/events/(\\d+)/attending\\.json", r -> {
            JsonArray attendees = event(s, r).getAsJsonArray("attendees");
            if (!attendees.contains(new JsonPrimitive(r.userId()))) {
                attendees.add(r.userId());
            }
            return null;
        });

        s.route("clubs/(\\d+)/events/(\\d+)/not-attending\\.json", r -> {
            event(s, r).getAsJsonArray("attendees").remove(new JsonPrimitive(r.userId()));
            return null;
        });
    }

    /** The event of the path's club and event ids, or a 404 error. */
    static JsonObject event(ApiServer s, Request r) {
        JsonObject event = s.get("events", "event_id", r.intGroup(2));
        if (event.get("club_id").getAsInt() != r.intGroup(1)) {
            throw new ApiException(404, "Not found");
        }
        return event;
    }

    /** An event as the app's ClubEvent model reads it; the detail adds the attendees. */
    static JsonObject eventView(ApiServer s, Request r, JsonObject e, boolean detail) {
        JsonObject v = new JsonObject();
        for (String key : new String[] {"event_id", "club_id", "title", "image",
                "created", "datetime", "author"}) {
            v.add(key, e.get(key));
        }
        v.add("comments", CommentsEndpoints.eligibility(s, r, "ev", e.get("event_id").getAsInt()));
        v.add("body_stripped", e.get("body"));
        JsonArray ids = e.getAsJsonArray("attendees");
        v.addProperty("number_attending", ids.size());
        if (detail) {
            JsonArray attendees = new JsonArray();
            for (JsonElement id : ids) {
                attendees.add(s.userView(s.get("users", "user_id", id.getAsInt())));
            }
            v.add("attendees", attendees);
        }
        return v;
    }
}
