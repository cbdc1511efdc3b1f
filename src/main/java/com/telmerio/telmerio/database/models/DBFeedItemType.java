package com.telmerio.telmerio.database.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The various types of feed items.
 */
@DatabaseTable(tableName = "feed_item_types")
public class DBFeedItemType {
    /**
     * The id used to reference the feed on the service.
     */
    @DatabaseField(columnName = "key", id = true)
    public String key;

    /**
     * The human readable feed name.
     */
    @DatabaseField(columnName = "name")
    public String name;

    /**
     * Blank constructor for ORMLite.
     */
    public DBFeedItemType() {
    }

    /**
     * Initializes the object with a key and name.
     * @param key The feed id
     * @param name The feed name
     */
    public DBFeedItemType(String key, String name) {
        this.key = key;
        this.name = name;
    }

    /**
     * Initializes the object with the passed key.
     * @param key The key to check with.
     */
    public DBFeedItemType(String key) {
        // Leaves name null. It is meant as a probe for equals.
        this.key = key;
    }

    /**
     * Compares two feed objects.
     * @param obj The feed object to compare against
     * @return True if the keys are the same, ignoring case
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DBFeedItemType) {
            // Case-insensitive, so "News" and "news" are equal. Removing ignored keys in
            // ActivityFeedFragment depends on this, and both keys must be non-null.
            return ((DBFeedItemType)obj).key.toLowerCase().equals(key.toLowerCase());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.toLowerCase().hashCode();
    }
}
