// Stand-in for the app's API server (which can't be had here): match centre (fixtures and results,
// league tables, match detail), selections and availability endpoints, working on the in-memory
// data (sections fixtures, league_tables, event_types, players, selections, availability; a
// fixture's albums are ids in section albums).
// Dates in the data are days from today ("day"), turned into dates when the server starts.
package com.telmerio.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

class MatchEndpoints {

    static void register(ApiServer s) {
        LocalDate today = LocalDate.now();
        for (JsonElement e : s.list("fixtures")) {
            JsonObject f = e.getAsJsonObject();
            f.addProperty("full_date", today.plusDays(f.get("day").getAsInt()) + " " + f.get("kickoff").getAsString() + ":00");
            if (f.has("match_report")) {
                JsonObject report = f.getAsJsonObject("match_report");
                report.addProperty("created", today.plusDays(report.get("day").getAsInt()) + " 18:00:00");
            }
        }
        for (JsonElement e : s.list("availability")) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("matchdate", today.plusDays(a.get("day").getAsInt()).toString());
        }

        s.route("clubs/(\\d+)/fixtures-results\\.json", r -> {
            List<Integer> teams = teamIds(r);
            JsonArray out = new JsonArray();
            for (JsonObject f : fixtures(s, r.intGroup(1))) {
                if (teams.isEmpty() || teams.contains(f.get("team_id").getAsInt())) {
                    out.add(fixtureView(s, f));
                }
            }
            return out;
        });

        s.route("clubs/(\\d+)/league-tables\\.json", r -> {
            List<Integer> teams = teamIds(r);
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("league_tables")) {
                JsonObject t = e.getAsJsonObject();
                int teamId = t.get("team_id").getAsInt();
                if (t.get("club_id").getAsInt() == r.intGroup(1) && (teams.isEmpty() || teams.contains(teamId))) {
                    JsonObject v = t.deepCopy();
                    v.add("team", team(s, r.intGroup(1), teamId));
                    out.add(v);
                }
            }
            return out;
        });

        s.route("clubs/(\\d+)/teams/(\\d+)/fixtures-results/(\\d+)-(\\d+)\\.json", r -> {
            JsonObject f = fixture(s, r.intGroup(1), r.intGroup(4), r.intGroup(3));
            if (f.get("team_id").getAsInt() != r.intGroup(2)) {
                throw new ApiException(404, "Not found");
            }
            JsonObject v = fixtureView(s, f);
            if (f.has("fixture_team_info")) {
                JsonObject info = f.getAsJsonObject("fixture_team_info").deepCopy();
                info.add("created_by", s.userView(s.get("users", "user_id", info.remove("created_by").getAsInt())));
                v.add("fixture_team_info", info);
            }
            if (f.has("match_report")) {
                JsonObject report = f.getAsJsonObject("match_report").deepCopy();
                report.add("created_by", s.userView(s.get("users", "user_id", report.remove("created_by").getAsInt())));
                v.add("match_report", report);
            }
            JsonArray albums = new JsonArray();
            for (JsonElement id : f.has("albums") ? f.getAsJsonArray("albums") : new JsonArray()) {
                albums.add(FeedEndpoints.view(s, r, "albums", s.get("albums", "album_id", id.getAsInt())));
            }
            v.add("albums", albums);
            v.add("videos", f.get("videos"));
            JsonArray events = new JsonArray();
            for (JsonElement e : f.has("events") ? f.getAsJsonArray("events") : new JsonArray()) {
                JsonObject event = new JsonObject();
                event.add("minute", e.getAsJsonObject().get("minute"));
                event.add("event_type", s.data.getAsJsonObject("event_types").get(e.getAsJsonObject().get("event_type_id").getAsString()));
                event.add("player", playerView(s, e.getAsJsonObject().get("player_id").getAsInt()));
                events.add(event);
            }
            v.add("events", events);
            JsonArray selections = new JsonArray();
            for (JsonElement e : s.list("selections")) {
                JsonObject sel = e.getAsJsonObject();
                if (sel.get("fixture_id").getAsInt() == r.intGroup(4) && sel.get("official").getAsInt() == r.intGroup(3)) {
                    JsonObject view = new JsonObject();
                    view.add("player", playerView(s, sel.get("player_id").getAsInt()));
                    view.add("captain", sel.get("captain"));
                    selections.add(view);
                }
            }
            v.add("selections", selections);
            v.add("comments", CommentsEndpoints.eligibility(s, r, "fx", f.get("fixture_id").getAsInt()));
            return v;
        });

        s.route("clubs/(\\d+)/players/(\\d+)/selections\\.json", r -> {
            player(s, r);
            boolean unconfirmed = "1".equals(r.param("unconfirmed"));
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("selections")) {
                JsonObject sel = e.getAsJsonObject();
                if (sel.get("player_id").getAsInt() == r.intGroup(2) && !(unconfirmed && sel.get("confirmed").getAsBoolean())) {
                    JsonObject v = new JsonObject();
                    v.add("selection_id", sel.get("selection_id"));
                    v.add("position_id", sel.get("position_id"));
                    v.add("manager", s.userView(s.get("users", "user_id", sel.get("manager_id").getAsInt())));
                    v.add("fixture", fixtureView(s, fixture(s, r.intGroup(1), sel.get("fixture_id").getAsInt(), sel.get("official").getAsInt())));
                    out.add(v);
                }
            }
            return out;
        });

        s.route("clubs/(\\d+)/players/(\\d+)/selections/(\\d+)-(\\d+)/confirm\\.json", r -> {
            player(s, r);
            for (JsonElement e : s.list("selections")) {
                JsonObject sel = e.getAsJsonObject();
                if (sel.get("player_id").getAsInt() == r.intGroup(2) && sel.get("official").getAsInt() == r.intGroup(3)
                        && sel.get("fixture_id").getAsInt() == r.intGroup(4)) {
                    sel.addProperty("confirmed", true);
                    return null;
                }
            }
            throw new ApiException(404, "Not found");
        });

        s.route("clubs/(\\d+)/players/(\\d+)/availability\\.json", r -> {
            JsonObject player = player(s, r);
            List<Integer> teams = new ArrayList<>();
            teams.add(player.get("team_id").getAsInt());
            JsonArray extraTeams = new JsonArray();
            for (JsonElement id : player.getAsJsonArray("extra_teams")) {
                teams.add(id.getAsInt());
                JsonObject t = new JsonObject();
                t.add("team_id", id);
                t.add("name", team(s, r.intGroup(1), id.getAsInt()).get("name"));
                extraTeams.add(t);
            }
            // Match days: the days of the teams' coming fixtures, in date order.
            TreeMap<String, JsonObject> days = new TreeMap<>();
            String now = today.toString();
            for (JsonObject f : fixtures(s, r.intGroup(1))) {
                String date = f.get("full_date").getAsString().substring(0, 10);
                if (teams.contains(f.get("team_id").getAsInt()) && date.compareTo(now) >= 0) {
                    JsonObject day = days.computeIfAbsent(date, d -> {
                        JsonObject a = availability(s, r.intGroup(2), d);
                        JsonObject md = new JsonObject();
                        md.addProperty("matchdate", d);
                        md.addProperty("status", a == null ? 0 : a.get("status").getAsInt());
                        md.addProperty("comment", a == null ? "" : a.get("comment").getAsString());
                        md.add("fixtures", new JsonArray());
                        return md;
                    });
                    day.getAsJsonArray("fixtures").add(fixtureView(s, f));
                }
            }
            JsonObject attributes = new JsonObject();
            attributes.add("player_extra_teams", extraTeams);
            r.extra.add("data_attributes", attributes);
            return new ArrayList<>(days.values());
        });

        s.route("clubs/(\\d+)/players/(\\d+)/availability/(\\d{4}-\\d\\d-\\d\\d)/edit\\.json", r -> {
            player(s, r);
            int status;
            try {
                status = Integer.parseInt(r.param("status"));
            } catch (NumberFormatException e) {
                status = -1;
            }
            if (status < 0 || status > 3) {
                throw new ApiException("Invalid status");
            }
            JsonObject a = availability(s, r.intGroup(2), r.group(3));
            if (a == null) {
                a = new JsonObject();
                a.addProperty("player_id", r.intGroup(2));
                a.addProperty("matchdate", r.group(3));
                s.list("availability").add(a);
            }
            a.addProperty("status", status);
            a.addProperty("comment", r.param("comment") == null ? "" : r.param("comment"));
            return null;
        });

        s.route("clubs/(\\d+)/players/(\\d+)/extra-teams/replace\\.json", r -> {
            JsonObject player = player(s, r);
            JsonArray ids = new JsonArray();
            for (String id : r.params("team_ids[]")) {
                if (!id.isEmpty()) {
                    team(s, r.intGroup(1), Integer.parseInt(id));
                    ids.add(Integer.parseInt(id));
                }
            }
            player.add("extra_teams", ids);
            return null;
        });
    }

    /** The optional comma list team_ids. */
    static List<Integer> teamIds(Request r) {
        List<Integer> ids = new ArrayList<>();
        if (r.param("team_ids") != null) {
            for (String id : r.param("team_ids").split(",")) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }

    /** The club's fixtures in date order. */
    static List<JsonObject> fixtures(ApiServer s, int clubId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("fixtures")) {
            if (e.getAsJsonObject().get("club_id").getAsInt() == clubId) {
                out.add(e.getAsJsonObject());
            }
        }
        out.sort((a, b) -> a.get("full_date").getAsString().compareTo(b.get("full_date").getAsString()));
        return out;
    }

    static JsonObject fixture(ApiServer s, int clubId, int fixtureId, int official) {
        for (JsonObject f : fixtures(s, clubId)) {
            if (f.get("fixture_id").getAsInt() == fixtureId && f.get("official").getAsInt() == official) {
                return f;
            }
        }
        throw new ApiException(404, "Not found");
    }

    static JsonObject team(ApiServer s, int clubId, int teamId) {
        for (JsonElement e : s.get("clubs", "club_id", clubId).getAsJsonArray("teams")) {
            if (e.getAsJsonObject().get("team_id").getAsInt() == teamId) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiException(404, "Not found");
    }

    /** A fixture as the app's Fixture model reads it. */
    static JsonObject fixtureView(ApiServer s, JsonObject f) {
        int clubId = f.get("club_id").getAsInt();
        String teamName = team(s, clubId, f.get("team_id").getAsInt()).get("name").getAsString();
        String ours = s.get("clubs", "club_id", clubId).get("name").getAsString() + " " + teamName;
        boolean home = f.get("ha").getAsString().equals("h");
        JsonObject v = new JsonObject();
        for (String key : new String[] {"fixture_id", "official", "kickoff", "full_date", "opposition", "ha", "homescore", "awayscore"}) {
            v.add(key, f.get(key));
        }
        v.add("club_team_id", f.get("team_id"));
        v.addProperty("club_team", teamName);
        v.addProperty("hometeam", home ? ours : f.get("opposition").getAsString());
        v.addProperty("awayteam", home ? f.get("opposition").getAsString() : ours);
        v.addProperty("has_score", f.has("homescore"));
        v.addProperty("has_outcome", f.has("team_outcome"));
        v.add("team_outcome", f.get("team_outcome"));
        return v;
    }

    static JsonObject playerView(ApiServer s, int playerId) {
        JsonObject p = s.get("players", "player_id", playerId);
        JsonObject v = new JsonObject();
        v.add("fullname", p.get("fullname"));
        v.add("avatar_small", p.get("avatar"));
        return v;
    }

    /** The player of the path (club group 1, player group 2), when it is one of the user's. */
    static JsonObject player(ApiServer s, Request r) {
        for (JsonElement role : s.get("clubs", "club_id", r.intGroup(1)).getAsJsonArray("roles")) {
            JsonObject o = role.getAsJsonObject();
            if (o.get("user_id").getAsInt() == r.userId() && o.get("role").getAsString().equals("pl")
                    && o.get("role_id").getAsInt() == r.intGroup(2)) {
                return s.get("players", "player_id", r.intGroup(2));
            }
        }
        throw new ApiException(403, "Not your player");
    }

    static JsonObject availability(ApiServer s, int playerId, String date) {
        for (JsonElement e : s.list("availability")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("player_id").getAsInt() == playerId && a.get("matchdate").getAsString().equals(date)) {
                return a;
            }
        }
        return null;
    }
}
