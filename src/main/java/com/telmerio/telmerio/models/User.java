/*
 * A user profile read from JSON by Gson and stored by ORMLite in the users table, keyed by userId.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = User.TABLE_NAME)
public class User implements Serializable {

    public static final String TABLE_NAME = "users";

    @SerializedName("user_id")
    @DatabaseField(columnName = "user_id", id = true)
    public int userId;

    @SerializedName("fullname")
    @DatabaseField(columnName = "full_name")
    public String fullName;

    @SerializedName("first_name")
    @DatabaseField(columnName = "first_name")
    public String firstName;

    @SerializedName("last_name")
    @DatabaseField(columnName = "last_name")
    public String lastName;

    @SerializedName("avatar")
    @DatabaseField(columnName = "avatar_url")
    public String avatarUrl;

    @SerializedName("avatar_small")
    @DatabaseField(columnName = "small_avatar_url")
    public String smallAvatarUrl;

    @SerializedName("primary_club_id")
    @DatabaseField(columnName = "primary_club_id")
    public int primaryClubId;

    /**
     * ORMLite builds objects through this no-argument constructor.
     */
    public User() {
    }

    /**
     * Equality and hash rest on userId alone, so two copies with the same id but different names
     * count as one user in sets and maps. hashCode returns the id itself to stay consistent with
     * equals.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof User && ((User) object).userId == userId;
    }

    @Override
    public int hashCode() {
        return userId;
    }

}
