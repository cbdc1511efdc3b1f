package com.telmerio.telmerio.database;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.telmerio.telmerio.database.models.DBClub;
import com.telmerio.telmerio.database.models.DBClubEvent;
import com.telmerio.telmerio.database.models.DBClubEventAttendee;
import com.telmerio.telmerio.database.models.DBClubMember;
import com.telmerio.telmerio.database.models.DBClubPlayer;
import com.telmerio.telmerio.database.models.DBClubTeam;
import com.telmerio.telmerio.database.models.DBClubViewHistory;
import com.telmerio.telmerio.models.Club;
import com.telmerio.telmerio.models.ClubEvent;
import com.telmerio.telmerio.models.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers over ORMLite DAOs. SQLExceptions are printed and swallowed, so a failed delete
 * does not stop the inserts that follow. Query methods return an empty collection on failure.
 */
public class DatabaseClubsHelper {

	public static void addUpdateClubs(DatabaseHelper db, List<Club> clubs) {
		for (Club club : clubs) {
			DatabaseClubsHelper.addUpdateClub(db, club);
		}
	}

	/**
	 * The club row is upserted. Its teams are replaced only when the club carries a teams list. A
	 * null list leaves stored teams as they are, and an empty list removes them all.
	 */
	public static void addUpdateClub(DatabaseHelper db, Club club) {
		RuntimeExceptionDao<DBClub, Integer> dao = db.getClubDao();
		RuntimeExceptionDao<DBClubTeam, Integer> teamDao = db.getClubTeamDao();

		DBClub dbClub = DBClub.initWithJsonClub(club);
		dao.createOrUpdate(dbClub);

		if (club.teams != null) {
			// Delete first so teams no longer in the list do not linger.
			deleteTeamsForClub(db, club.clubId);

			for (Club.Team team : club.teams) {
				DBClubTeam dbTeam = new DBClubTeam(club.clubId, team);
				teamDao.createOrUpdate(dbTeam);
			}
		}
	}

	public static List<DBClubTeam> getTeamsForClub(DatabaseHelper db, int clubId) {
		RuntimeExceptionDao<DBClubTeam, Integer> dao = db.getClubTeamDao();
		return dao.queryForEq("club_id", clubId);
	}

	public static void deleteTeamsForClub(DatabaseHelper db, int clubId) {
		RuntimeExceptionDao<DBClubTeam, Integer> dao = db.getClubTeamDao();
		DeleteBuilder<DBClubTeam, Integer> delete = dao.deleteBuilder();
		try {
			delete.where().eq("club_id", clubId);
			delete.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces every membership and player row for the user. Clubs missing from the list lose the
	 * user's membership. Each club's roles list is iterated, so it must be non-null.
	 */
	public static void updateClubMemberships(DatabaseHelper db, User u, List<Club> clubs) {
		RuntimeExceptionDao<DBClubMember, Integer> dao = db.getClubMemberDao();
		RuntimeExceptionDao<DBClubPlayer, Integer> playerDao = db.getClubPlayersDao();

		// Delete the user's current memberships
		DeleteBuilder<DBClubMember, Integer> deleteBuilder = dao.deleteBuilder();
		try {
			deleteBuilder.where().eq("user_id", u.userId);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		deleteClubPlayersForUser(db, u.userId);

		for (Club club : clubs) {
			DBClubMember membership = new DBClubMember(u.userId, club.clubId, club.rolesText);
			dao.createOrUpdate(membership);

			for (Club.Roles role : club.roles) {
				// Only roles with the code "pl" become player rows. Other roles survive only in
				// the membership's roles text.
				if (role.role.equals("pl")) {
					DBClubPlayer player = new DBClubPlayer(u.userId, club.clubId, role.roleId, role.teamId,
						role.roleName);
					playerDao.createOrUpdate(player);
				}
			}
		}
	}

	public static void addClubForUser(DatabaseHelper db, int userId, Club club) {
		addUpdateClub(db, club);

		RuntimeExceptionDao<DBClubMember, Integer> dao = db.getClubMemberDao();
		// Adds or updates one membership with the roles text "Supporter". Other memberships of the
		// user are left alone.
		dao.createOrUpdate(new DBClubMember(userId, club.clubId, "Supporter"));
	}

	/**
	 * Get a list of the clubs the given user is a member of
	 * 
	 * @param db
	 *            DatabaseHelper instance
	 * @param userId
	 *            User ID of the user in question
	 * @return List of DBClub objects from the matching ClubMember objects
	 */
	public static List<DBClub> getClubsForUser(DatabaseHelper db, int userId) {
		RuntimeExceptionDao<DBClubMember, Integer> clubMemberDao = db.getClubMemberDao();
		RuntimeExceptionDao<DBClub, Integer> clubDao = db.getClubDao();
		QueryBuilder<DBClubMember, Integer> clubMemberQuery = clubMemberDao.queryBuilder();
		// ORMLite requires an IN subquery to select exactly one column.
		clubMemberQuery.selectColumns("club_id");

		List<DBClub> clubs;

		try {
			clubMemberQuery.where().eq("user_id", userId);

			QueryBuilder<DBClub, Integer> clubQuery = clubDao.queryBuilder();
			// Memberships whose club has no stored club row yield nothing.
			clubQuery.where().in("club_id", clubMemberQuery);

			clubs = clubQuery.query();
		} catch (SQLException e) {
			e.printStackTrace();
			clubs = new ArrayList<DBClub>();
		}

		return clubs;
	}

	/**
	 * Get a list of the roles the given user has at all his clubs
	 * 
	 * @param db
	 *            DatabaseHelper instance
	 * @param userId
	 *            User ID of the user in question
	 * @return Hashmap of Club IDs to role strings
	 */
	public static HashMap<Integer, String> getRolesAtClubs(DatabaseHelper db, int userId) {
		RuntimeExceptionDao<DBClubMember, Integer> clubMemberDao = db.getClubMemberDao();
		QueryBuilder<DBClubMember, Integer> clubMemberQuery = clubMemberDao.queryBuilder();

		HashMap<Integer, String> rolesAtClubs;

		try {
			clubMemberQuery.where().eq("user_id", userId);

			List<DBClubMember> clubMemberResult = clubMemberQuery.query();

			rolesAtClubs = new HashMap<Integer, String>();
			for (DBClubMember cm : clubMemberResult) {
				// If the user has several rows for one club, the last one read wins.
				rolesAtClubs.put(cm.clubId, cm.roles);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			rolesAtClubs = new HashMap<Integer, String>();
		}

		return rolesAtClubs;
	}

	/**
	 * Get details of a specific club
	 * 
	 * @param db
	 *            DatabaseHelper instance
	 * @param clubId
	 *            Club ID of the club in question
	 * @return DBClub
	 */
	public static DBClub getClub(DatabaseHelper db, int clubId) {
		RuntimeExceptionDao<DBClub, Integer> clubDao = db.getClubDao();
		return clubDao.queryForId(clubId);
	}

	/**
	 * Delete then create, so each club appears at most once per user. The new row is inserted
	 * after all others, which makes it the most recent.
	 */
	public static void addClubView(DatabaseHelper db, int userId, int clubId) {
		RuntimeExceptionDao<DBClubViewHistory, Integer> dao = db.getClubViewHistoryDao();

		// Delete any previous view entries the user has on file in the db for this club
		DeleteBuilder<DBClubViewHistory, Integer> deleteBuilder = dao.deleteBuilder();
		try {
			deleteBuilder.where().eq("user_id", userId).and().eq("club_id", clubId);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		dao.create(new DBClubViewHistory(userId, clubId));
	}

	public static List<DBClub> getRecentClubViews(DatabaseHelper db, int userId, long limit) {
		RuntimeExceptionDao<DBClubViewHistory, Integer> clubViewsDao = db.getClubViewHistoryDao();
		RuntimeExceptionDao<DBClub, Integer> clubDao = db.getClubDao();

		List<DBClub> recentClubs;
		try {
			QueryBuilder<DBClubViewHistory, Integer> viewHistory = clubViewsDao.queryBuilder();
			viewHistory.where().eq("user_id", userId);
			// Descending id means newest first. This relies on later inserts getting larger ids.
			viewHistory.orderBy("id", false);
			// With limit 5 and eight stored views, only the five newest are returned.
			viewHistory.limit(limit);

			List<DBClubViewHistory> history = viewHistory.query();

			recentClubs = new ArrayList<DBClub>();
			for (DBClubViewHistory item : history) {
				// queryForId returns null for a club row that no longer exists, so the list may
				// hold nulls.
				DBClub club = clubDao.queryForId(item.clubId);
				recentClubs.add(club);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			recentClubs = new ArrayList<DBClub>();
		}
		return recentClubs;
	}

	/**
	 * Delete all club players for a user
	 * 
	 * @param db
	 *            DatabaseHelper instance
	 * @param userId
	 *            User ID of the user in question
	 */
	public static void deleteClubPlayersForUser(DatabaseHelper db, int userId) {
		RuntimeExceptionDao<DBClubPlayer, Integer> dao = db.getClubPlayersDao();
		DeleteBuilder<DBClubPlayer, Integer> delete = dao.deleteBuilder();
		try {
			delete.where().eq("user_id", userId);
			delete.delete();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Get club players for a user specific to a specific club
	 * 
	 * @param db
	 *            DatabaseHelper instance
	 * @param clubId
	 *            Club ID of the club you'd like to query against
	 * @param userId
	 *            User ID of the user you'd like to query against
	 * @return List of DBClubPlayer objects
	 */
	public static List<DBClubPlayer> getPlayersAtClubForUser(DatabaseHelper db, int clubId, int userId) {
		RuntimeExceptionDao<DBClubPlayer, Integer> dao = db.getClubPlayersDao();
		QueryBuilder<DBClubPlayer, Integer> query = dao.queryBuilder();
		List<DBClubPlayer> players;

		try {
			query.where().eq("club_id", clubId).and().eq("user_id", userId);
			players = query.query();
		} catch (SQLException ex) {
			ex.printStackTrace();
			players = new ArrayList<DBClubPlayer>();
		}

		return players;
	}

	/**
	 * Delete all events for a club
	 * 
	 * @param db
	 *            DatabaseHelper instance
	 * @param clubId
	 *            Club ID of the club you'd like to query against
	 */
	public static void deleteEventsForClub(DatabaseHelper db, int clubId) {
		RuntimeExceptionDao<DBClubEvent, Integer> dao = db.getClubEventsDao();
		DeleteBuilder<DBClubEvent, Integer> delete = dao.deleteBuilder();

		try {
			delete.where().eq("club_id", clubId);
			delete.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replace the stored events of a club with the given events
	 * 
	 * @param db
	 *            DatabaseHelper instance
	 * @param clubId
	 *            Club ID of the club whose events are being persisted
	 * @param events
	 *            The club's events
	 */
	public static void addUpdateClubEvents(DatabaseHelper db, int clubId, List<ClubEvent> events) {
		// A full replace: events not in the list are removed. An empty list clears the club's
		// events.
		deleteEventsForClub(db, clubId);

		RuntimeExceptionDao<DBClubEvent, Integer> dao = db.getClubEventsDao();
		for (ClubEvent event : events) {
			addUpdateClubEvent(db, event);
		}
	}

	/**
	 * Add a new club event or update an existing club event if it exists
	 * 
	 * @param db
	 *            DatabaseHelper instance
	 * @param event
	 *            The ClubEvent to create/update
	 */
	public static void addUpdateClubEvent(DatabaseHelper db, ClubEvent event) {
		RuntimeExceptionDao<DBClubEvent, Integer> dao = db.getClubEventsDao();
		DBClubEvent dbEvent = new DBClubEvent(event);
		dao.createOrUpdate(dbEvent);
	}

	/**
	 * Get events for a club in order of unix date in ascending order
	 * 
	 * @param db
	 *            DatabaseHelper instance
	 * @param clubId
	 *            The club you'd like to query against
	 * @return List of DBClubEvent objects
	 */
	public static List<DBClubEvent> getEventsForClub(DatabaseHelper db, int clubId) {
		RuntimeExceptionDao<DBClubEvent, Integer> dao = db.getClubEventsDao();
		QueryBuilder<DBClubEvent, Integer> query = dao.queryBuilder();

		List<DBClubEvent> events;
		try {
			query.where().eq("club_id", clubId);
			// Ascending, so the earliest event comes first.
			query.orderBy("unix_event_date_time", true);

			events = query.query();
		} catch (SQLException e) {
			e.printStackTrace();
			events = new ArrayList<DBClubEvent>();
		}

		return events;
	}

	/**
	 * Delete attendees for an event
	 * 
	 * @param db
	 *            DatabaseHelper instance
	 * @param eventId
	 *            Event ID of the event you'd like to query against
	 */
	public static void deleteClubEventAttendees(DatabaseHelper db, int eventId) {
		RuntimeExceptionDao<DBClubEventAttendee, Integer> dao = db.getClubEventAttendeeDao();
		DeleteBuilder<DBClubEventAttendee, Integer> delete = dao.deleteBuilder();

		try {
			delete.where().eq("event_id", eventId);
			delete.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Add new clubs event attendees or update existing event attendees
	 * 
	 * @param db
	 *            DatabaseHelper instance
	 * @param eventId
	 *            The event you'd like to query against
	 * @param users
	 *            List of the event's attendees
	 */
	public static void addUpdateClubEventAttendees(DatabaseHelper db, int eventId, List<User> users) {
		// Attendees are replaced, not merged.
		deleteClubEventAttendees(db, eventId);

		for (User u : users) {
			// The user row is stored first so the IN query in getClubEventAttendees can find it.
			DatabaseUsersHelper.addUpdateUserFromOtherResponse(db, u);

			RuntimeExceptionDao<DBClubEventAttendee, Integer> dao = db.getClubEventAttendeeDao();
			dao.createOrUpdate(new DBClubEventAttendee(u.userId, eventId));
		}
	}

	/**
	 * Get the attendees of a club event
	 * 
	 * @param db
	 *            DatabaseHelper instance
	 * @param eventId
	 *            The event you'd like to query against
	 * @return List of User objects listed as the attendees for the matching event
	 */
	public static List<User> getClubEventAttendees(DatabaseHelper db, int eventId) {
		RuntimeExceptionDao<DBClubEventAttendee, Integer> dao = db.getClubEventAttendeeDao();
		QueryBuilder<DBClubEventAttendee, Integer> query = dao.queryBuilder();
		RuntimeExceptionDao<User, Integer> userDao = db.getUserDao();
		QueryBuilder<User, Integer> userQuery = userDao.queryBuilder();

		List<User> attendees;

		try {
			query.where().eq("event_id", eventId);
			// Only user_id is selected, as required for the IN subquery below.
			query.selectColumns("user_id");
			userQuery.where().in("user_id", query);
			attendees = userQuery.query();
		} catch (SQLException e) {
			e.printStackTrace();

			attendees = new ArrayList<User>();
		}

		return attendees;
	}
}
