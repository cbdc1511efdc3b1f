// Stand-in for the app's API server (which can't be had here): sign-in, session, my network and
// club search/join endpoints, working on the in-memory data (sections users, clubs, role_names,
// feed_item_types).
package com.telmerio.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

class NetworkEndpoints {

    static void register(ApiServer s) {
        s.route("login\\.json", r -> {
            for (JsonElement e : s.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("email").getAsString().equalsIgnoreCase(r.param("email"))
                        && u.get("password").getAsString().equals(r.param("password"))) {
                    String token = s.newToken();
                    s.tokens.put(token, u.get("user_id").getAsInt());
                    return token;
                }
            }
            throw new ApiException("Incorrect email or password");
        });

        s.route("devices/session\\.json", r -> {
            JsonObject session = new JsonObject();
            for (String key : new String[] {"lat", "lng", "push_device_id"}) {
                session.addProperty(key, r.param(key));
            }
            r.user.add("session", session);
            return null;
        });

        s.route("my-network\\.json", r -> {
            JsonObject user = s.userView(r.user);
            user.add("primary_club_id", r.user.get("primary_club_id"));
            JsonArray clubs = new JsonArray();
            for (JsonElement e : s.list("clubs")) {
                JsonArray roles = new JsonArray();
                Set<String> names = new LinkedHashSet<>();
                for (JsonElement role : e.getAsJsonObject().getAsJsonArray("roles")) {
                    if (role.getAsJsonObject().get("user_id").getAsInt() == r.userId()) {
                        roles.add(role);
                        names.add(s.data.getAsJsonObject("role_names").get(role.getAsJsonObject().get("role").getAsString()).getAsString());
                    }
                }
                if (roles.size() > 0) {
                    JsonObject club = clubView(e.getAsJsonObject());
                    club.add("roles", roles);
                    club.addProperty("roles_string", String.join(", ", names));
                    clubs.add(club);
                }
            }
            JsonObject d = new JsonObject();
            d.add("user", user);
            d.add("clubs", clubs);
            d.add("notifications", r.user.get("notifications"));
            d.add("activity_feed_item_types", s.data.get("feed_item_types"));
            return d;
        });

        s.route("clubs\\.json", r -> {
            String name = r.param("name") == null ? "" : r.param("name").toLowerCase();
            JsonArray clubs = new JsonArray();
            for (JsonElement e : s.list("clubs")) {
                if (e.getAsJsonObject().get("name").getAsString().toLowerCase().contains(name)) {
                    clubs.add(clubView(e.getAsJsonObject()));
                }
            }
            return clubs;
        });

        s.route("my-network/clubs/(\\d+)/add\\.json", r -> {
            JsonObject club = s.get("clubs", "club_id", r.intGroup(1));
            if (!"su".equals(r.param("role"))) {
                throw new ApiException("You can only join a club as a supporter");
            }
            for (JsonElement role : club.getAsJsonArray("roles")) {
                if (role.getAsJsonObject().get("user_id").getAsInt() == r.userId()
                        && role.getAsJsonObject().get("role").getAsString().equals("su")) {
                    return clubView(club);
                }
            }
            JsonObject role = new JsonObject();
            role.addProperty("user_id", r.userId());
            role.addProperty("role", "su");
            role.addProperty("role_id", 0);
            role.add("role_name", s.data.getAsJsonObject("role_names").get("su"));
            role.addProperty("team_id", 0);
            club.getAsJsonArray("roles").add(role);
            return clubView(club);
        });
    }

    /** A club as the app's Club model reads it, without roles. */
    static JsonObject clubView(JsonObject c) {
        JsonObject v = new JsonObject();
        for (String key : new String[] {"club_id", "name", "primary_colour", "secondary_colour", "teams"}) {
            v.add(key, c.get(key));
        }
        return v;
    }
}
