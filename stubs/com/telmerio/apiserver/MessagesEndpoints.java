// Stand-in for the app's API server (which can't be had here): inbox and sent boxes with paging,
// a conversation, read/unread/delete, reply, compose and recipient search, working on the in-memory
// data (section conversations, each with its participants, messages, unread counts by user id and
// the users who deleted it).
package com.telmerio.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

class MessagesEndpoints {

    static final int PAGE_SIZE = 10;
    static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(ApiServer s) {
        s.route("messages/(inbox|sent)\\.json", r -> {
            boolean sent = r.group(1).equals("sent");
            List<JsonObject> box = new ArrayList<>();
            int unread = 0;
            for (JsonElement e : s.list("conversations")) {
                JsonObject c = e.getAsJsonObject();
                if (!member(c, r.userId()) || has(c, "deleted_by", r.userId())) {
                    continue;
                }
                boolean inBox = false;
                for (JsonElement m : c.getAsJsonArray("messages")) {
                    inBox |= (m.getAsJsonObject().get("user_id").getAsInt() == r.userId()) == sent;
                }
                if (inBox) {
                    unread += sent ? 0 : unread(c, r.userId());
                    if (r.param("older_than") == null || created(c).compareTo(r.param("older_than")) < 0) {
                        box.add(c);
                    }
                }
            }
            box.sort((a, b) -> created(b).compareTo(created(a)));
            JsonArray conversations = new JsonArray();
            for (JsonObject c : box.subList(0, Math.min(PAGE_SIZE, box.size()))) {
                conversations.add(view(s, c, r.userId()));
            }
            JsonObject d = new JsonObject();
            d.add("conversations", conversations);
            d.addProperty("is_last_page", box.size() <= PAGE_SIZE);
            d.addProperty("unread_messages", unread);
            return d;
        });

        s.route("messages/conversation\\.json", r -> {
            JsonObject c = conversation(s, r, r.param("conversation_id"));
            JsonArray messages = new JsonArray();
            JsonArray all = c.getAsJsonArray("messages");
            for (int i = 0; i < all.size(); i++) {
                JsonObject m = all.get(i).getAsJsonObject();
                JsonObject v = new JsonObject();
                v.addProperty("message_id", c.get("conversation_id").getAsInt() * 1000 + i);
                v.add("created", m.get("created"));
                v.addProperty("created_in_words", inWords(m.get("created").getAsString()));
                v.add("message", m.get("message"));
                v.add("user", s.userView(s.get("users", "user_id", m.get("user_id").getAsInt())));
                messages.add(v);
            }
            JsonObject d = new JsonObject();
            d.add("conversation", view(s, c, r.userId()));
            d.add("messages", messages);
            return d;
        });

        s.route("messages/(read|unread|delete)\\.json", r -> {
            for (String id : r.params("conversations[]")) {
                JsonObject c = conversation(s, r, id);
                String user = String.valueOf(r.userId());
                if (r.group(1).equals("read")) {
                    c.getAsJsonObject("unread").remove(user);
                } else if (r.group(1).equals("unread")) {
                    c.getAsJsonObject("unread").addProperty(user, Math.max(1, unread(c, r.userId())));
                } else if (!has(c, "deleted_by", r.userId())) {
                    c.getAsJsonArray("deleted_by").add(r.userId());
                }
            }
            return null;
        });

        s.route("messages/reply\\.json", r -> {
            JsonObject c = conversation(s, r, r.param("conversation_id"));
            addMessage(c, r.userId(), text(r, "message", "Please enter a message"));
            return null;
        });

        s.route("messages/compose\\.json", r -> {
            String subject = text(r, "subject", "Please enter a subject");
            String message = text(r, "message", "Please enter a message");
            if (r.params("recipients[]").isEmpty()) {
                throw new ApiException("Please choose at least one recipient");
            }
            int id = 0;
            for (JsonElement e : s.list("conversations")) {
                id = Math.max(id, e.getAsJsonObject().get("conversation_id").getAsInt());
            }
            JsonObject c = new JsonObject();
            c.addProperty("conversation_id", id + 1);
            c.addProperty("club_id", 0);
            c.addProperty("subject", subject);
            JsonArray participants = new JsonArray();
            participants.add(r.userId());
            for (String recipient : r.params("recipients[]")) {
                JsonPrimitive userId = new JsonPrimitive(s.get("users", "user_id", Integer.parseInt(recipient)).get("user_id").getAsInt());
                if (!participants.contains(userId)) {
                    participants.add(userId);
                }
            }
            c.add("participants", participants);
            c.add("messages", new JsonArray());
            c.add("unread", new JsonObject());
            c.add("deleted_by", new JsonArray());
            addMessage(c, r.userId(), message);
            s.list("conversations").add(c);
            return view(s, c, r.userId());
        });

        s.route("messages/search-recipients", r -> {
            String name = r.param("name") == null ? "" : r.param("name").toLowerCase();
            JsonArray users = new JsonArray();
            for (JsonElement e : s.list("users")) {
                JsonObject u = e.getAsJsonObject();
                String fullName = u.get("first_name").getAsString() + " " + u.get("last_name").getAsString();
                if (fullName.toLowerCase().contains(name) && !r.params("recipients[]").contains(u.get("user_id").getAsString())) {
                    users.add(s.userView(u));
                }
            }
            return users;
        });
    }

    /** A conversation the signed-in user takes part in, or a 404 error. */
    static JsonObject conversation(ApiServer s, Request r, String id) {
        JsonObject c = s.get("conversations", "conversation_id", id == null ? -1 : Integer.parseInt(id));
        if (!member(c, r.userId())) {
            throw new ApiException(404, "Not found");
        }
        return c;
    }

    /** A new message from the user; it is unread for, and back in the boxes of, everyone else. */
    static void addMessage(JsonObject c, int userId, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("user_id", userId);
        m.addProperty("created", LocalDateTime.now().format(FORMAT));
        m.addProperty("message", text);
        c.getAsJsonArray("messages").add(m);
        for (JsonElement p : c.getAsJsonArray("participants")) {
            if (p.getAsInt() != userId) {
                c.getAsJsonObject("unread").addProperty(p.getAsString(), unread(c, p.getAsInt()) + 1);
                c.getAsJsonArray("deleted_by").remove(p);
            }
        }
    }

    /** A conversation as the app's Conversation model reads it, for the given user. */
    static JsonObject view(ApiServer s, JsonObject c, int userId) {
        JsonArray messages = c.getAsJsonArray("messages");
        JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
        JsonObject v = new JsonObject();
        v.add("conversation_id", c.get("conversation_id"));
        v.add("subject", c.get("subject"));
        v.add("created", last.get("created"));
        v.addProperty("created_in_words", inWords(last.get("created").getAsString()));
        v.add("snippet", last.get("message"));
        v.add("starter_id", messages.get(0).getAsJsonObject().get("user_id"));
        v.addProperty("new_messages", unread(c, userId));
        // The other side: the latest other author, else the first other participant.
        int other = 0;
        List<String> names = new ArrayList<>();
        for (JsonElement p : c.getAsJsonArray("participants")) {
            names.add(s.userView(s.get("users", "user_id", p.getAsInt())).get("fullname").getAsString());
            if (other == 0 && p.getAsInt() != userId) {
                other = p.getAsInt();
            }
        }
        for (JsonElement m : messages) {
            if (m.getAsJsonObject().get("user_id").getAsInt() != userId) {
                other = m.getAsJsonObject().get("user_id").getAsInt();
            }
        }
        v.add("user", s.userView(s.get("users", "user_id", other)));
        v.addProperty("between", String.join(", ", names));
        int clubId = c.get("club_id").getAsInt();
        if (clubId > 0) {
            JsonObject club = s.get("clubs", "club_id", clubId);
            v.add("club_name", club.get("name"));
            v.add("primary_colour", club.get("primary_colour"));
            v.add("secondary_colour", club.get("secondary_colour"));
        }
        return v;
    }

    static String created(JsonObject c) {
        JsonArray messages = c.getAsJsonArray("messages");
        return messages.get(messages.size() - 1).getAsJsonObject().get("created").getAsString();
    }

    static String inWords(String created) {
        long minutes = Duration.between(LocalDateTime.parse(created, FORMAT), LocalDateTime.now()).toMinutes();
        if (minutes < 1) {
            return "just now";
        }
        long n = minutes >= 1440 ? minutes / 1440 : minutes >= 60 ? minutes / 60 : minutes;
        String unit = minutes >= 1440 ? "day" : minutes >= 60 ? "hour" : "minute";
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }

    static boolean member(JsonObject c, int userId) {
        return c.getAsJsonArray("participants").contains(new JsonPrimitive(userId));
    }

    static boolean has(JsonObject c, String key, int userId) {
        return c.getAsJsonArray(key).contains(new JsonPrimitive(userId));
    }

    static int unread(JsonObject c, int userId) {
        JsonElement n = c.getAsJsonObject("unread").get(String.valueOf(userId));
        return n == null ? 0 : n.getAsInt();
    }

    static String text(Request r, String name, String error) {
        String text = r.param(name);
        if (text == null || text.trim().isEmpty()) {
            throw new ApiException(error);
        }
        return text;
    }
}
