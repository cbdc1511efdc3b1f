package com.telmerio.telmerio.database.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Identifies feeds that the user has chosen to ignore.
 */
public class DBUserIgnoredFeed {
    /**
     * The ID of the user.
     */
    @DatabaseField(columnName = "user_id")
    public int userId;

    /**
     * The ID of the club related to the feed ignore request.
     */
    @DatabaseField(columnName = "club_id")
    public int clubId;

    /**
     * The ID of the team that the user is ignoring.
     */
    @DatabaseField(columnName = "team_id")
    public int teamId;

    /**
     * The key of the feed that the user is ignoring.
     */
    @DatabaseField(columnName = "key")
    public String key;

    /**
     * The ignored feed type.
     */
    @DatabaseField(columnName = "type")
    public TYPE type;

    /**
     * The ignored feed types
     */
    public enum TYPE {
        /**
         * When a team is ignored
         */
        TEAM,

        /**
         * When an activity feed type is ignored.
         */
        ACTIVITY_FEED
    }

    /**
     * The column used to define the user ID in the database.
     */
    public static final String USER_ID_COL = "user_id";

    /**
     * The column used to define the club ID in the database.
     */
    public static final String CLUB_ID_COL = "club_id";

    /**
     * The column used to define the team ID in the database.
     */
    public static final String TEAM_ID_COL = "team_id";

    /**
     * The column used to define the feed key in the database.
     */
    public static final String KEY_COL = "key";

    /**
     * The column used to define the type in the database.
     */
    public static final String TYPE_COL = "type";

    /**
     * Required ORMLite constructor.
     */
    public DBUserIgnoredFeed() {
    }

    /**
     * Initializes the object as a team ignored feed.
     * @param userId The ID of the user.
     * @param clubId The related club's ID.
     * @param teamId The team's ID.
     */
    public DBUserIgnoredFeed(int userId, int clubId, int teamId) {
        // Only the fields matching type are meaningful. type is persisted by ORMLite, by default
        // as the constant's name, so renaming TEAM or ACTIVITY_FEED would leave stored rows
        // unmatched.
        this.userId = userId;
        this.clubId = clubId;
        this.teamId = teamId;
        // A team ignore leaves key null. Readers choose between teamId and key by type.
        this.type = TYPE.TEAM;
    }

    /**
     * Initializes the object as an activity feed ignored feed.
     * @param userId The ID of the user.
     * @param clubId The related club's ID.
     * @param key The feed key.
     */
    public DBUserIgnoredFeed(int userId, int clubId, String key) {
        this.userId = userId;
        this.clubId = clubId;
        this.key = key;
        // An activity-feed ignore leaves teamId at 0, so only key identifies what is ignored.
        this.type = TYPE.ACTIVITY_FEED;
    }
}
