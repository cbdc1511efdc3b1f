/*
 * Manages the app's local SQLite database through ORMLite. When the database file is first created
 * it builds eleven tables, and for each entity it hands out one RuntimeExceptionDao, created on
 * first request and then reused. Static helpers sync feed item types and record or remove a user's
 * ignored feeds per club, keyed either by team id or by a string key. The helpers take a
 * DatabaseHelper argument instead of using this, so every table access goes through the lazy DAO
 * getters.
 */
package com.telmerio.telmerio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telmerio.telmerio.database.models.DBClub;
import com.telmerio.telmerio.database.models.DBClubEvent;
import com.telmerio.telmerio.database.models.DBClubEventAttendee;
import com.telmerio.telmerio.database.models.DBClubMember;
import com.telmerio.telmerio.database.models.DBClubPlayer;
import com.telmerio.telmerio.database.models.DBClubTeam;
import com.telmerio.telmerio.database.models.DBClubViewHistory;
import com.telmerio.telmerio.database.models.DBFeedItemType;
import com.telmerio.telmerio.database.models.DBUserIgnoredFeed;
import com.telmerio.telmerio.models.Notifications;
import com.telmerio.telmerio.models.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper  extends OrmLiteSqliteOpenHelper {
    /**
     * Android calls onCreate only when the file named below does not exist yet; raising this
     * number makes an existing file go through onUpgrade instead.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "telmerio.android.sqlite";

    //Data access objects that wrap the appropriate tables
    private RuntimeExceptionDao<User, Integer> userDao = null;
    /**
     * Each DAO field stays null until its getter first runs; a RuntimeExceptionDao rethrows
     * SQLException as an unchecked exception, so callers of the getters need no try/catch.
     */
    private RuntimeExceptionDao<Notifications, Integer> notificationDao = null;
    private RuntimeExceptionDao<DBClub, Integer> clubDao  = null;
    private RuntimeExceptionDao<DBClubMember, Integer> clubMemberDao = null;
    private RuntimeExceptionDao<DBClubViewHistory, Integer> clubViewHistoryDao = null;
    private RuntimeExceptionDao<DBClubTeam, Integer> clubTeamDao = null;
    private RuntimeExceptionDao<DBClubEvent, Integer> clubEventsDao = null;
    private RuntimeExceptionDao<DBFeedItemType, Integer> feedItemTypesDao = null;
    private RuntimeExceptionDao<DBUserIgnoredFeed, Integer> ignoredFeedsDao = null;
    private RuntimeExceptionDao<DBClubEventAttendee, Integer> clubEventAttendeeDao = null;
    private RuntimeExceptionDao<DBClubPlayer, Integer> clubPlayersDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // A failure stops the remaining creates, and the exception is rethrown unchecked so
        // opening the database fails rather than continuing with missing tables.
        try {
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, Notifications.class);
            TableUtils.createTable(connectionSource, DBClub.class);
            TableUtils.createTable(connectionSource, DBClubMember.class);
            TableUtils.createTable(connectionSource, DBClubViewHistory.class);
            TableUtils.createTable(connectionSource, DBClubTeam.class);
            TableUtils.createTable(connectionSource, DBClubEvent.class);
            TableUtils.createTable(connectionSource, DBFeedItemType.class);
            TableUtils.createTable(connectionSource, DBUserIgnoredFeed.class);
            TableUtils.createTable(connectionSource, DBClubEventAttendee.class);
            TableUtils.createTable(connectionSource, DBClubPlayer.class);
        } catch (SQLException e){
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Only reached when DATABASE_VERSION exceeds the version stored in an existing file; the empty
     * body leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
    }

    /**
     * This getter and the ten after it follow one pattern: the first call builds the DAO for the
     * entity class and stores it in its field, and later calls return that same instance.
     */
    public RuntimeExceptionDao<User, Integer> getUserDao(){
        if (userDao==null){
            userDao = getRuntimeExceptionDao(User.class);
        }
        return userDao;
    }

    public RuntimeExceptionDao<Notifications, Integer> getNotificationDao(){
        if (notificationDao==null){
            notificationDao = getRuntimeExceptionDao(Notifications.class);
        }
        return notificationDao;
    }

    public RuntimeExceptionDao<DBClub, Integer> getClubDao(){
        if (clubDao==null){
            clubDao = getRuntimeExceptionDao(DBClub.class);
        }
        return clubDao;
    }

    public RuntimeExceptionDao<DBClubMember, Integer> getClubMemberDao(){
        if (clubMemberDao==null){
            clubMemberDao = getRuntimeExceptionDao(DBClubMember.class);
        }
        return clubMemberDao;
    }

    public RuntimeExceptionDao<DBClubViewHistory, Integer> getClubViewHistoryDao(){
        if (clubViewHistoryDao==null){
            clubViewHistoryDao = getRuntimeExceptionDao(DBClubViewHistory.class);
        }
        return clubViewHistoryDao;
    }

    public RuntimeExceptionDao<DBClubTeam, Integer> getClubTeamDao(){
        if (clubTeamDao ==null){
            clubTeamDao = getRuntimeExceptionDao(DBClubTeam.class);
        }
        return clubTeamDao;
    }

    public RuntimeExceptionDao<DBClubEvent, Integer> getClubEventsDao(){
        if (clubEventsDao==null){
            clubEventsDao = getRuntimeExceptionDao(DBClubEvent.class);
        }
        return clubEventsDao;
    }

    public RuntimeExceptionDao<DBClubPlayer, Integer> getClubPlayersDao(){
        if (clubPlayersDao ==null){
            clubPlayersDao = getRuntimeExceptionDao(DBClubPlayer.class);
        }
        return clubPlayersDao;
    }

    public RuntimeExceptionDao<DBFeedItemType, Integer> getFeedItemTypesDao(){
        if (feedItemTypesDao==null){
            feedItemTypesDao = getRuntimeExceptionDao(DBFeedItemType.class);
        }
        return feedItemTypesDao;
    }

    public RuntimeExceptionDao<DBUserIgnoredFeed, Integer> getIgnoredFeedDao(){
        if (ignoredFeedsDao==null){
            ignoredFeedsDao = getRuntimeExceptionDao(DBUserIgnoredFeed.class);
        }
        return ignoredFeedsDao;
    }

    public RuntimeExceptionDao<DBClubEventAttendee, Integer> getClubEventAttendeeDao(){
        if (clubEventAttendeeDao == null){
            clubEventAttendeeDao = getRuntimeExceptionDao(DBClubEventAttendee.class);
        }
        return clubEventAttendeeDao;
    }

    /**
     * Each map entry becomes one DBFeedItemType built from its key and value; createOrUpdate
     * inserts when no row has the object's id and updates otherwise. An empty map writes nothing,
     * and stored types missing from the map are not deleted.
     */
    public static void addUpdateFeedItemTypes(DatabaseHelper db, HashMap<String,String> items){
        RuntimeExceptionDao<DBFeedItemType, Integer> dao = db.getFeedItemTypesDao();
        for (Map.Entry<String,String> item : items.entrySet()){
            DBFeedItemType dbItem = new DBFeedItemType(item.getKey(),item.getValue());
            dao.createOrUpdate(dbItem);
        }
    }

    /**
     * Returns every stored feed item type, without filtering or ordering.
     */
    public static List<DBFeedItemType> getFeedItemTypes(DatabaseHelper db){
        RuntimeExceptionDao<DBFeedItemType, Integer> dao = db.getFeedItemTypesDao();
        return dao.queryForAll();
    }

    /**
     * create always inserts a new row, so ignoring team 3 of club 2 twice for user 5 stores two
     * rows; unIgnoreFeed deletes every matching row, so both go in one call.
     */
    public static void ignoreFeed(DatabaseHelper db,int userId, int clubId, int teamId ){
        RuntimeExceptionDao<DBUserIgnoredFeed, Integer> dao = db.getIgnoredFeedDao();

        DBUserIgnoredFeed item = new DBUserIgnoredFeed(userId,clubId,teamId);

        dao.create(item);
    }

    /**
     * Same as the team version, but the stored entry is identified by a string key instead of a
     * team id.
     */
    public static void ignoreFeed(DatabaseHelper db,int userId, int clubId, String key ){
        RuntimeExceptionDao<DBUserIgnoredFeed, Integer> dao = db.getIgnoredFeedDao();

        DBUserIgnoredFeed item = new DBUserIgnoredFeed(userId,clubId,key);
        
        dao.create(item);
    }

    /**
     * The column names must match those declared on DBUserIgnoredFeed; a SQLException is only
     * printed, so the caller cannot tell a failed delete from a delete that matched nothing.
     */
    public static void unIgnoreFeed(DatabaseHelper db,int userId, int clubId, int teamId ){
        RuntimeExceptionDao<DBUserIgnoredFeed, Integer> dao = db.getIgnoredFeedDao();

        DeleteBuilder<DBUserIgnoredFeed, Integer> deleteQb  = dao.deleteBuilder();

        try {
            deleteQb.where().eq("user_id", userId).and().eq("club_id", clubId).and().eq("team_id", teamId);
            deleteQb.delete();
        } catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes only key-based entries matching user, club and key; team-based entries for the same
     * club stay.
     */
    public static void unIgnoreFeed(DatabaseHelper db,int userId, int clubId, String key ){
        RuntimeExceptionDao<DBUserIgnoredFeed, Integer> dao = db.getIgnoredFeedDao();

        DeleteBuilder<DBUserIgnoredFeed, Integer> deleteQb  = dao.deleteBuilder();

        try {
            deleteQb.where().eq("user_id", userId).and().eq("club_id", clubId).and().eq("key", key);
            deleteQb.delete();
        } catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns both team-based and key-based entries for the user and club. On a SQLException it
     * returns an empty list, so an empty result may mean an error as well as nothing ignored.
     */
    public static List<DBUserIgnoredFeed> getIgnoredFeeds(DatabaseHelper db, int userId, int clubId){
        RuntimeExceptionDao<DBUserIgnoredFeed, Integer> dao = db.getIgnoredFeedDao();

        List<DBUserIgnoredFeed> items;
        QueryBuilder<DBUserIgnoredFeed, Integer> qb = dao.queryBuilder();

        try {
            Where<DBUserIgnoredFeed, Integer> where = qb.where();
            where.eq("user_id", userId).and().eq("club_id", clubId);
            items = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
            items = new ArrayList<>();
        }

        return items;
    }

    /**
     * Keeps only rows whose type column equals TEAM and collects their teamId values, e.g. entries
     * for teams 3 and 7 of club 2 give a list holding 3 and 7. Unlike getIgnoredFeeds, a
     * SQLException surfaces as an unchecked RuntimeException.
     */
    public static List<Integer> getIgnoredTeamIds(DatabaseHelper db, int userId, int clubId){
        RuntimeExceptionDao<DBUserIgnoredFeed, Integer> dao = db.getIgnoredFeedDao();

        QueryBuilder<DBUserIgnoredFeed, Integer> qb = dao.queryBuilder();
        try {
            Where<DBUserIgnoredFeed, Integer> where = qb.where();

            where.eq("user_id", userId).and().eq("club_id", clubId).and().eq("type", DBUserIgnoredFeed.TYPE.TEAM);

            List<DBUserIgnoredFeed> query = qb.query();
            List<Integer> results = new ArrayList<>();

            for (DBUserIgnoredFeed item : query){
                results.add(item.teamId);
            }

            return results;
        } catch (SQLException e) {
            throw new RuntimeException("DB ERROR");
        }
    }
}
