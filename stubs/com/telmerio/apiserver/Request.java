// Stand-in for the app's API server (which can't be had here): one API POST as an endpoint sees it.
package com.telmerio.apiserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Request {
    /** The path after the base URL, e.g. "clubs/3/activity.json". */
    public final String action;
    final List<String> groups = new ArrayList<>();
    public final Map<String, List<String>> query;
    public final Map<String, List<String>> form;
    /** The signed-in user (an element of data.users); null for login.json. */
    public JsonObject user;
    /** Extra top-level fields of the answer, beside code and data (e.g. data_attributes). */
    public final JsonObject extra = new JsonObject();

    Request(String action, Map<String, List<String>> query, Map<String, List<String>> form) {
        this.action = action;
        this.query = query;
        this.form = form;
    }

    /** Group i of the route regex, from 1. */
    public String group(int i) {
        return groups.get(i - 1);
    }

    public int intGroup(int i) {
        return Integer.parseInt(group(i));
    }

    /** All values of a form or query param (form first), e.g. params("team_ids[]"); never null. */
    public List<String> params(String name) {
        List<String> values = new ArrayList<>(form.getOrDefault(name, Collections.emptyList()));
        values.addAll(query.getOrDefault(name, Collections.emptyList()));
        return values;
    }

    /** The first value of a form or query param, or null. */
    public String param(String name) {
        List<String> values = params(name);
        return values.isEmpty() ? null : values.get(0);
    }

    public int userId() {
        return user.get("user_id").getAsInt();
    }
}
