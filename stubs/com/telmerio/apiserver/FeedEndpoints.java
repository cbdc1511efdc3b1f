// Stand-in for the app's API server (which can't be had here): a club's activity feed and its news,
// videos, albums and album images, built from the in-memory data (sections news, videos, albums,
// memberships, feed_item_types, and the match reports of fixtures), each with its comment counts
// from CommentsEndpoints.
package com.telmerio.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class FeedEndpoints {

    static void register(ApiServer s) {
        s.route("clubs/(\\d+)/activity\\.json", r -> {
            int club = r.intGroup(1);
            List<String> teams = r.param("team_ids") == null ? null : Arrays.asList(r.param("team_ids").split(","));
            List<String> types = r.param("item_types") == null ? null : Arrays.asList(r.param("item_types").split(","));
            List<JsonObject> items = new ArrayList<>();
            String[][] sources = {{"news", "ni"}, {"videos", "vi"}, {"albums", "al"}, {"fixtures", "mr"}, {"memberships", "me"}};
            for (String[] source : sources) {
                for (JsonElement e : s.list(source[0])) {
                    JsonObject o = e.getAsJsonObject();
                    // A fixture is in the feed by its match report, dated by it.
                    JsonObject dated = source[0].equals("fixtures") ? o.getAsJsonObject("match_report") : o;
                    int team = o.get("team_id").getAsInt();
                    // Club news for one team is team news; club-wide items pass any team filter.
                    String type = source[1].equals("ni") && team != 0 ? "tn" : source[1];
                    if (dated == null || o.get("club_id").getAsInt() != club || (types != null && !types.contains(type))
                            || (teams != null && team != 0 && !teams.contains(String.valueOf(team)))) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("type", type);
                    item.add("name", s.data.getAsJsonObject("feed_item_types").get(type));
                    item.add("timestamp", dated.get("created"));
                    item.add("data", view(s, r, source[0], o));
                    items.add(item);
                }
            }
            items.sort((a, b) -> b.get("timestamp").getAsString().compareTo(a.get("timestamp").getAsString()));
            return items;
        });

        s.route("clubs/(\\d+)/news/(\\d+)\\.json", r -> view(s, r, "news", item(s, "news", "news_id", r)));
        s.route("clubs/(\\d+)/videos/(\\d+)\\.json", r -> view(s, r, "videos", item(s, "videos", "video_id", r)));
        s.route("clubs/(\\d+)/albums/(\\d+)\\.json", r -> view(s, r, "albums", item(s, "albums", "album_id", r)));

        s.route("clubs/(\\d+)/albums/(\\d+)/images/(\\d+)\\.json", r -> {
            JsonObject album = item(s, "albums", "album_id", r);
            if (!canView(s, r, album)) {
                throw new ApiException(403, "This album is restricted to authorised club members only");
            }
            for (JsonElement e : album.getAsJsonArray("images")) {
                if (e.getAsJsonObject().get("file_id").getAsInt() == r.intGroup(3)) {
                    JsonObject image = image(e.getAsJsonObject().get("image").getAsString());
                    image.add("file_id", e.getAsJsonObject().get("file_id"));
                    image.add("title", e.getAsJsonObject().get("title"));
                    image.add("comments", CommentsEndpoints.eligibility(s, r, "image", r.intGroup(3)));
                    return image;
                }
            }
            throw new ApiException(404, "Not found");
        });
    }

    /** The element of a section with id group 2 that belongs to club group 1, or a 404. */
    static JsonObject item(ApiServer s, String section, String idKey, Request r) {
        JsonObject o = s.get(section, idKey, r.intGroup(2));
        if (o.get("club_id").getAsInt() != r.intGroup(1)) {
            throw new ApiException(404, "Not found");
        }
        return o;
    }

    /** A private album is seen only by people with a role in its team. */
    static boolean canView(ApiServer s, Request r, JsonObject album) {
        if (!album.get("private").getAsBoolean()) {
            return true;
        }
        for (JsonElement role : s.get("clubs", "club_id", album.get("club_id").getAsInt()).getAsJsonArray("roles")) {
            if (role.getAsJsonObject().get("user_id").getAsInt() == r.userId()
                    && role.getAsJsonObject().get("team_id").getAsInt() == album.get("team_id").getAsInt()) {
                return true;
            }
        }
        return false;
    }

    /** An image as the app's APIImage reads it, every size being the one file. */
    static JsonObject image(String path) {
        JsonObject image = new JsonObject();
        for (String key : new String[] {"image", "image_small", "image_medium_sq"}) {
            image.addProperty(key, path);
        }
        return image;
    }

    static JsonArray images(JsonObject o) {
        JsonArray images = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("images")) {
            images.add(image(e.getAsString()));
        }
        return images;
    }

    /** An element of a section as the app's model for it reads it. */
    static JsonObject view(ApiServer s, Request r, String section, JsonObject o) {
        JsonObject v = new JsonObject();
        JsonObject author = o.has("user_id") ? s.userView(s.get("users", "user_id", o.get("user_id").getAsInt())) : null;
        switch (section) {
            case "news":
                for (String key : new String[] {"news_id", "title", "tagline", "body", "created"}) {
                    v.add(key, o.get(key));
                }
                v.addProperty("body_stripped", o.get("body").getAsString().replaceAll("<[^>]*>", "\n").trim().replaceAll("\n+", "\n"));
                v.add("created_by", author);
                v.add("images", images(o));
                v.add("comments", CommentsEndpoints.eligibility(s, r, "news", o.get("news_id").getAsInt()));
                break;
            case "videos":
                for (String key : new String[] {"video_id", "title", "video", "image"}) {
                    v.add(key, o.get(key));
                }
                v.add("image_medium_sq", o.get("image"));
                v.add("user", author);
                v.add("comments", CommentsEndpoints.eligibility(s, r, "video", o.get("video_id").getAsInt()));
                break;
            case "albums":
                boolean canView = canView(s, r, o);
                for (String key : new String[] {"album_id", "name", "created"}) {
                    v.add(key, o.get(key));
                }
                v.add("user", author);
                v.addProperty("user_can_view", canView);
                JsonArray images = new JsonArray();
                for (JsonElement e : canView ? o.getAsJsonArray("images") : new JsonArray()) {
                    JsonObject image = image(e.getAsJsonObject().get("image").getAsString());
                    image.add("file_id", e.getAsJsonObject().get("file_id"));
                    image.add("title", e.getAsJsonObject().get("title"));
                    images.add(image);
                }
                v.add("images", images);
                v.add("comments", CommentsEndpoints.eligibility(s, r, "album", o.get("album_id").getAsInt()));
                break;
            case "fixtures":
                JsonObject report = o.getAsJsonObject("match_report");
                for (String key : new String[] {"title", "tagline", "images"}) {
                    v.add(key, report.get(key));
                }
                v.add("report", report.get("report_stripped"));
                v.add("created_by", s.userView(s.get("users", "user_id", report.get("created_by").getAsInt())));
                v.add("fixture", MatchEndpoints.fixtureView(s, o));
                break;
            default:
                v.add("actions", o.get("actions"));
        }
        return v;
    }
}
