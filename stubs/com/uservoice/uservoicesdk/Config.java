// Stand-in for the UserVoice SDK's Config, which no registry serves: it keeps the settings the app
// gives it.
package com.uservoice.uservoicesdk;

import java.util.HashMap;
import java.util.Map;

public class Config {

    public final String site;
    public int forumId;
    public int topicId;
    public String userId;
    public String userName;
    public String userEmail;
    public boolean showForum = true;
    public boolean showPostIdea = true;
    public final Map<String, String> accountTraits = new HashMap<String, String>();

    public Config(String site) {
        this.site = site;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void identifyUser(String id, String name, String email) {
        this.userId = id;
        this.userName = name;
        this.userEmail = email;
    }

    public void setShowForum(boolean showForum) {
        this.showForum = showForum;
    }

    public void setShowPostIdea(boolean showPostIdea) {
        this.showPostIdea = showPostIdea;
    }

    public void putAccountTrait(String key, String value) {
        accountTraits.put(key, value);
    }
}
