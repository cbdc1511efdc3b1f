/*
 * Merges user and notification data from server responses into local tables. Each method looks up
 * the stored row by user id and inserts the given object when none exists. Otherwise it copies
 * only a chosen subset of fields onto the stored row and updates it, so fields a response does not
 * carry keep their stored values.
 */
package com.telmerio.telmerio.database;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telmerio.telmerio.models.Notifications;
import com.telmerio.telmerio.models.User;

public class DatabaseUsersHelper {

    /**
     * The login path refreshes the three name fields and primaryClubId; a stored avatarUrl is left
     * unchanged.
     */
    public static void addUpdateUserFromLoginResponse(DatabaseHelper db, User user){
        RuntimeExceptionDao<User, Integer> dao = db.getUserDao();

        User dbUser = dao.queryForId(user.userId);
        if (dbUser==null){
            dao.create(user);
        } else {
            /*
            fullName
            firstName
            lastName
            primaryClubId
            */
            dbUser.fullName = user.fullName;
            dbUser.firstName = user.firstName;
            dbUser.lastName = user.lastName;
            dbUser.primaryClubId = user.primaryClubId;
            dao.update(dbUser);
        }
    }

    /**
     * Refreshes the names and avatarUrl but not primaryClubId, which comes only through the login
     * path.
     */
    public static void addUpdateUserFromOtherResponse(DatabaseHelper db, User user){
        RuntimeExceptionDao<User, Integer> dao = db.getUserDao();

        User dbUser = dao.queryForId(user.userId);
        if (dbUser==null){
            dao.create(user);
        } else {
            /*    fullName
            * firstName
            * lastName
            * avatarUrl */
            dbUser.fullName = user.fullName;
            dbUser.firstName = user.firstName;
            dbUser.lastName = user.lastName;
            dbUser.avatarUrl = user.avatarUrl;
            dao.update(dbUser);
        }
    }

    public static void updateUserNotifications(DatabaseHelper db, int userId, Notifications notifications){
        RuntimeExceptionDao<Notifications, Integer> dao = db.getNotificationDao();

        Notifications dbNotifications = dao.queryForId(userId);
        if (dbNotifications==null){
            // The row is keyed by user id, so the id is set on the passed object before insert,
            // letting queryForId find this row on the next call.
            notifications.userId = userId;
            dao.create(notifications);
        } else {
            /*
            * unreadMessages
            * friendRequests
            * selections
            * availability */

            dbNotifications.unreadMessages = notifications.unreadMessages;
            dbNotifications.friendRequests = notifications.friendRequests;
            dbNotifications.selections = notifications.selections;
            dbNotifications.availability = notifications.availability;
            dao.update(dbNotifications);
        }
    }

}
