// Stand-in for the app's API server (which can't be had here): comments on a media item
// ("<type>-<id>", e.g. news-1): listing with paging, changes, adding with uploaded media, deleting
// and subscriptions, on the in-memory data (sections comments, comment_settings; a user's
// comment_subscriptions). Media keys must name files already PUT to the storage stand-in.
package com.telmerio.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Registers the comment routes for actions of the form clubs/<n>/comments/<type>-<id>, keeping
 * comments in the comments section, where deleting only stamps a deleted time. Listing returns up
 * to page_size live comments, newest first, and only those older than older_than when it is given.
 * Changes returns the comments created or deleted at or after newer_than, comparing GMT timestamp
 * strings. Adding checks the words, char_limit and can_add_media, and any image or video key must
 * already have been PUT to storage. Only the author may delete a comment. Subscribe and
 * unsubscribe edit the user's comment_subscriptions, and every answer adds data_attributes with
 * the item's counts and rules.
 */
class CommentsEndpoints {

    static final String MEDIA = "clubs/(\\d+)/comments/(\\w+)-(\\d+)";

    static void register(ApiServer s) {
        s.route(MEDIA + "\\.json", r -> {
            int pageSize = s.data.getAsJsonObject("comment_settings").get("page_size").getAsInt();
            JsonArray page = new JsonArray();
            for (JsonObject c : live(s, media(r))) {
                String olderThan = r.param("older_than");
                if (page.size() < pageSize && (olderThan == null || c.get("created").getAsString().compareTo(olderThan) < 0)) {
                    page.add(view(s, r, c));
                }
            }
            return answer(s, r, page);
        });

        s.route(MEDIA + "/changes\\.json", r -> {
            String newerThan = r.param("newer_than") == null ? "" : r.param("newer_than");
            JsonArray added = new JsonArray();
            JsonArray deleted = new JsonArray();
            for (JsonElement e : s.list("comments")) {
                JsonObject c = e.getAsJsonObject();
                if (!c.get("media").getAsString().equals(media(r))) {
                    continue;
                }
                if (c.has("deleted")) {
                    if (c.get("deleted").getAsString().compareTo(newerThan) >= 0) {
                        deleted.add(c.get("comment_id"));
                    }
                } else if (c.get("created").getAsString().compareTo(newerThan) >= 0) {
                    added.add(view(s, r, c));
                }
            }
            JsonObject changes = new JsonObject();
            changes.add("added", added);
            changes.add("deleted", deleted);
            return answer(s, r, changes);
        });

        s.route(MEDIA + "/add\\.json", r -> {
            JsonObject settings = s.data.getAsJsonObject("comment_settings");
            String words = r.param("words") == null ? "" : r.param("words");
            boolean media = r.param("image") != null || r.param("video") != null;
            if (words.isEmpty() && !media) {
                throw new ApiException("Cannot post an empty comment.");
            }
            if (words.length() > settings.get("char_limit").getAsInt()) {
                throw new ApiException("The comment is too long");
            }
            if (media && !settings.get("can_add_media").getAsBoolean()) {
                throw new ApiException("Photos and videos can't be added here");
            }
            JsonObject c = new JsonObject();
            c.addProperty("comment_id", s.list("comments").size() + 1);
            c.addProperty("media", media(r));
            c.addProperty("user_id", r.userId());
            c.addProperty("created", now());
            c.addProperty("words", words);
            if (r.param("image") != null) {
                JsonObject image = new JsonObject();
                image.addProperty("image", upload(s, "TELMERIO_AWS_IMAGES_BUCKET", r.param("image")));
                image.addProperty("width", Integer.parseInt(r.param("image_width")));
                image.addProperty("height", Integer.parseInt(r.param("image_height")));
                c.add("images", array(image));
            }
            if (r.param("video") != null) {
                JsonObject video = new JsonObject();
                video.addProperty("video", upload(s, "TELMERIO_AWS_VIDEO_BUCKET", r.param("video")));
                video.addProperty("image", upload(s, "TELMERIO_AWS_IMAGES_BUCKET", r.param("video_image")));
                for (String key : new String[] {"width", "height", "duration"}) {
                    video.addProperty(key, Integer.parseInt(r.param("video_" + key)));
                }
                c.add("videos", array(video));
            }
            s.list("comments").add(c);
            return answer(s, r, view(s, r, c));
        });

        s.route(MEDIA + "/(\\d+)/delete\\.json", r -> {
            JsonObject c = s.get("comments", "comment_id", r.intGroup(4));
            if (!c.get("media").getAsString().equals(media(r)) || c.has("deleted")) {
                throw new ApiException(404, "Not found");
            }
            if (c.get("user_id").getAsInt() != r.userId()) {
                throw new ApiException(403, "You can only delete your own comments");
            }
            c.addProperty("deleted", now());
            return answer(s, r, null);
        });

        s.route(MEDIA + "/(subscribe|unsubscribe)\\.json", r -> {
            if (!r.user.has("comment_subscriptions")) {
                r.user.add("comment_subscriptions", new JsonArray());
            }
            JsonArray subscriptions = r.user.getAsJsonArray("comment_subscriptions");
            subscriptions.remove(new JsonPrimitive(media(r)));
            if (r.group(4).equals("subscribe")) {
                subscriptions.add(media(r));
            }
            return answer(s, r, null);
        });
    }

    /** The comment counts and rules of a media item, as the app's CommentsEligibility reads them. */
    static JsonObject eligibility(ApiServer s, Request r, String type, int id) {
        JsonObject settings = s.data.getAsJsonObject("comment_settings");
        JsonObject e = new JsonObject();
        e.addProperty("total", live(s, type + "-" + id).size());
        e.addProperty("media_type", type);
        e.addProperty("media_id", id);
        e.add("char_limit", settings.get("char_limit"));
        e.add("can_add_media", settings.get("can_add_media"));
        e.addProperty("comments_enabled", true);
        JsonArray subscriptions = r.user.getAsJsonArray("comment_subscriptions");
        e.addProperty("subscribed", subscriptions != null && subscriptions.contains(new JsonPrimitive(type + "-" + id)));
        return e;
    }

    static String media(Request r) {
        return r.group(2) + "-" + r.group(3);
    }

    /** Every answer carries the item's eligibility beside the data. */
    static Object answer(ApiServer s, Request r, Object data) {
        r.extra.add("data_attributes", eligibility(s, r, r.group(2), r.intGroup(3)));
        return data;
    }

    /** The item's comments that are not deleted, newest first. */
    static List<JsonObject> live(ApiServer s, String media) {
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement e : s.list("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("media").getAsString().equals(media) && !c.has("deleted")) {
                comments.add(c);
            }
        }
        comments.sort((a, b) -> b.get("created").getAsString().compareTo(a.get("created").getAsString()));
        return comments;
    }

    static JsonObject view(ApiServer s, Request r, JsonObject c) {
        JsonObject v = new JsonObject();
        for (String key : new String[] {"comment_id", "words", "created"}) {
            v.add(key, c.get(key));
        }
        v.add("user", s.userView(s.get("users", "user_id", c.get("user_id").getAsInt())));
        JsonArray images = new JsonArray();
        for (JsonElement e : c.has("images") ? c.getAsJsonArray("images") : new JsonArray()) {
            JsonObject image = FeedEndpoints.image(e.getAsJsonObject().get("image").getAsString());
            image.add("width", e.getAsJsonObject().get("width"));
            image.add("height", e.getAsJsonObject().get("height"));
            images.add(image);
        }
        v.add("images", images);
        JsonArray videos = new JsonArray();
        for (JsonElement e : c.has("videos") ? c.getAsJsonArray("videos") : new JsonArray()) {
            JsonObject video = e.getAsJsonObject().deepCopy();
            video.add("image_medium_sq", video.get("image"));
            videos.add(video);
        }
        v.add("videos", videos);
        v.addProperty("can_be_deleted", c.get("user_id").getAsInt() == r.userId());
        return v;
    }

    /** The URL the storage stand-in serves an uploaded file at; the file must be there. */
    static String upload(ApiServer s, String bucketSetting, String key) {
        String path = s.strings.get(bucketSetting) + "/" + key;
        if (key == null || !s.storage.containsKey(path)) {
            throw new ApiException("The upload " + key + " was not found");
        }
        return s.strings.get("TELMERIO_STORAGE_BASE_URL") + path;
    }

    static JsonArray array(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
