/*
 * Keeps one shared OrmLite SQLite helper for the app's local database and hands out cached DAOs
 * for each model table. getInstance builds the helper through OpenHelperManager, and the
 * constructor opens the database at once, so onCreate or onUpgrade runs while the helper is being
 * built. Each DAO getter creates its DAO on first use and reuses it afterwards. onUpgrade keeps
 * the User, UserGroupSubscription and UserSubscription tables and rebuilds every other table
 * empty. release hands the helper back to OpenHelperManager, and the next getInstance call builds
 * a fresh one.
 */
package com.ralvatro.ingame.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvatro.ingame.common.models.Answer;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Invitation;
import com.ralvatro.ingame.common.models.Prize;
import com.ralvatro.ingame.common.models.PrizeWinner;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.QuestionDistribution;
import com.ralvatro.ingame.common.models.QuestionDistributionValue;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.common.models.UserAnswer;
import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.common.models.UserGroupSubscription;
import com.ralvatro.ingame.common.models.UserPrize;
import com.ralvatro.ingame.common.models.UserRewardTransaction;
import com.ralvatro.ingame.common.models.UserRewards;
import com.ralvatro.ingame.common.models.UserScore;
import com.ralvatro.ingame.common.models.UserSubscription;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.UUID;

import timber.log.Timber;

// Local Database
public class OrmLiteDatabase extends OrmLiteSqliteOpenHelper
{
	private static final String TAG = OrmLiteDatabase.class.getName();
	private static final String DATABASE_NAME = "ingame.db";
	/**
	 * Shared helper, null until the first getInstance call and again after release. getInstance
	 * and release both lock on OrmLiteDatabase.class, so building and clearing it cannot overlap.
	 */
	private static OrmLiteDatabase instance;

	/**
	 * Returns the cached helper when there is one. Only the first call, or the first call after
	 * release, asks OpenHelperManager for a helper, so its count stays in step with the single
	 * releaseHelper call in release.
	 */
	public static synchronized OrmLiteDatabase getInstance(final Context context)
	{
		if (instance == null)
		{
			// The application context is passed so the long-lived helper does not keep an Activity
			// alive. OpenHelperManager builds the helper through the (Context) constructor below.
			instance = OpenHelperManager.getHelper(context.getApplicationContext(), OrmLiteDatabase.class);
		}
		return instance;
	}

	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on devices that have an older file.
	 * onUpgrade rebuilds every table except the three user tables it keeps.
	 */
	private static final int DATABASE_VERSION = 10;
	/**
	 * The DAO fields stay null until their getter first succeeds. This field has no "= null" like
	 * the others, but Java gives it the same default.
	 */
	private Dao<User, String> userDao;
	private Dao<Game, String> gameDao = null;

	private Dao<Question, String> questionDao = null;
	private Dao<QuestionDistribution, UUID> questionDistributionDao = null;
	private Dao<QuestionDistributionValue, UUID> questionDistributionValueDao = null;
	private Dao<Answer, String> answerDao = null;
	private Dao<Prize, Integer> prizeDao = null;
	private Dao<PrizeWinner, UUID> prizeWinnerDao = null;
	private Dao<UserAnswer, Integer> userAnswerDao = null;
	private Dao<UserScore, Integer> userScoreDao = null;
	private Dao<UserSubscription, Integer> userSubscription = null;
	private Dao<UserRewards, String> userRewards = null;
	private Dao<UserRewardTransaction, String> userRewardTransactions = null;
	private Dao<Invitation, String> invitations = null;
	private Dao<UserPrize, String> userPrizes = null;
	private Dao<UserGroup, String> userGroups = null;
	private Dao<UserGroupSubscription, String> userGroupSubscriptions = null;

	public OrmLiteDatabase(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		// Opening a writable database here forces onCreate or onUpgrade to run during
		// construction. Their IllegalStateException therefore comes out of getInstance, not out of
		// a later query.
		this.getWritableDatabase();
	}

	/**
	 * Every getter below follows the same pattern: it creates the DAO through getDao only while
	 * the field is null, then caches it. On SQLException it logs and returns the field as it
	 * stands, which is null if the DAO was never loaded, so callers must check for null.
	 */
	public Dao<Answer, String> getAnswerDao()
	{

		try
		{
			if (answerDao == null)
			{
				answerDao = getDao(Answer.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load answer dao.");
		}
		return answerDao;
	}

	public Dao<Game, String> getGameDao()
	{
		try
		{
			if (gameDao == null)
			{
				gameDao = getDao(Game.class);
			}
		}
		catch (SQLException e)
		{
			// getCause() may be null, and the message then ends in "null". Some getters log no
			// exception detail at all.
			Timber.e("Unable to load game dao. " + e.getCause());
		}
		return gameDao;
	}
	
	public Dao<Invitation, String> getInvitationsDao()
	{
		try
		{
			if (invitations == null)
			{
				invitations = getDao(Invitation.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load invitations dao.");
		}
		return invitations;
	}
	
	public Dao<Prize, Integer> getPrizeDao()
	{
		try
		{
			if (prizeDao == null)
			{
				prizeDao = getDao(Prize.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load prize dao.");
		}
		return prizeDao;
	}
	
	/**
	 * PrizeWinner, QuestionDistribution and QuestionDistributionValue use UUID keys. Prize,
	 * UserAnswer, UserScore and UserSubscription use Integer keys, and the rest use String keys.
	 */
	public Dao<PrizeWinner, UUID> getPrizeWinnerDao()
	{
		try
		{
			if (prizeWinnerDao == null)
			{
				prizeWinnerDao = getDao(PrizeWinner.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load prizeWinner dao.");
		}
		return prizeWinnerDao;
	}

	public Dao<Question, String> getQuestionDao()
	{
		try
		{
			if (questionDao == null)
			{
				questionDao = getDao(Question.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load question dao. " + e.getCause());
		}
		return questionDao;
	}

	public Dao<QuestionDistribution, UUID> getQuestionDistributionDao()
	{
		try
		{
			if (questionDistributionDao == null)
			{
				questionDistributionDao = getDao(QuestionDistribution.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load questionDistributionDao dao." + e.getCause());
		}
		return questionDistributionDao;
	}
	
	public Dao<QuestionDistributionValue, UUID> getQuestionDistributionValueDao()
	{
		try
		{
			if (questionDistributionValueDao == null)
			{
				questionDistributionValueDao = getDao(QuestionDistributionValue.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load questionDistributionValueDao dao." + e.getCause());
		}
		return questionDistributionValueDao;
	}

	public Dao<UserAnswer, Integer> getUserAnswerDao()
	{
		try
		{
			if (userAnswerDao == null)
			{
				userAnswerDao = getDao(UserAnswer.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load userAnswer dao.");
		}
		return userAnswerDao;
	}

	public Dao<User, String> getUserDao()
	{
		try
		{
			if (userDao == null)
			{
				userDao = getDao(User.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load user dao. " + e.getCause());
		}
		return userDao;
	}
	
	/**
	 * This getter and getUserGroupsDao read and fill separate fields. Their tables are handled
	 * differently on upgrade: UserGroupSubscription is kept and UserGroup is rebuilt.
	 */
	public Dao<UserGroupSubscription, String> getUserGroupSubscriptions()
	{
		try
		{
			if (userGroupSubscriptions == null)
			{
				userGroupSubscriptions = getDao(UserGroupSubscription.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load user group subscriptions dao.");
		}
		return userGroupSubscriptions;
	}
	
	public Dao<UserGroup, String> getUserGroupsDao()
	{
		try
		{
			if (userGroups == null)
			{
				userGroups = getDao(UserGroup.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load user groups dao.");
		}
		return userGroups;
	}
	
	public Dao<UserPrize, String> getUserPrizesDao()
	{
		try
		{
			if (userPrizes == null)
			{
				userPrizes = getDao(UserPrize.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load user prizes dao.");
		}
		return userPrizes;
	}
	
	public Dao<UserRewardTransaction, String> getUserRewardTransactionsDao()
	{
		try
		{
			if (userRewardTransactions == null)
			{
				userRewardTransactions = getDao(UserRewardTransaction.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load userRewardTransactions dao.");
		}
		return userRewardTransactions;
	}
	
	public Dao<UserRewards, String> getUserRewardsDao()
	{
		try
		{
			if (userRewards == null)
			{
				userRewards = getDao(UserRewards.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load userRewards dao.");
		}
		return userRewards;
	}
	
	public Dao<UserScore, Integer> getUserScoreDao()
	{
		try
		{
			if (userScoreDao == null)
			{
				userScoreDao = getDao(UserScore.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load userScore dao.");
		}
		return userScoreDao;
	}

	public Dao<UserSubscription, Integer> getUserSubscriptionDao()
	{
		try
		{
			if (userSubscription == null)
			{
				userSubscription = getDao(UserSubscription.class);
			}
		}
		catch (SQLException e)
		{
			Timber.e("Unable to load userSubscription dao.");
		}
		return userSubscription;
	}

	/**
	 * Builds every table in order. If one createTable throws, the tables after it are not created,
	 * and the failure is logged and rethrown so the open fails and the version is not recorded.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
	{
		Timber.i("Creating Database with version " + DATABASE_VERSION);
		try
		{
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, Game.class);
			TableUtils.createTable(connectionSource, Question.class);
			TableUtils.createTable(connectionSource, QuestionDistribution.class);
			TableUtils.createTable(connectionSource, QuestionDistributionValue.class);
			TableUtils.createTable(connectionSource, Answer.class);
			TableUtils.createTable(connectionSource, Prize.class);
			TableUtils.createTable(connectionSource, PrizeWinner.class);
			TableUtils.createTable(connectionSource, UserAnswer.class);
			TableUtils.createTable(connectionSource, UserGroup.class);
			TableUtils.createTable(connectionSource, UserGroupSubscription.class);
			TableUtils.createTable(connectionSource, UserScore.class);
			TableUtils.createTable(connectionSource, UserSubscription.class);
			TableUtils.createTable(connectionSource, UserRewards.class);
			TableUtils.createTable(connectionSource, UserRewardTransaction.class);
			TableUtils.createTable(connectionSource, Invitation.class);
			TableUtils.createTable(connectionSource, UserPrize.class);
		}
		catch (Exception e)
		{
			// The %s placeholder is filled with the exception's toString, which is its class name
			// and message.
			Timber.e(String.format("Error generating database %s", e));
			throw new IllegalStateException(e);
		}
	}

	/**
	 * oldVersion and newVersion are only logged. Every upgrade runs the same drop-and-create steps
	 * whatever the old version was, and all rows in the rebuilt tables are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		Timber.i("Upgrading Database from version " + oldVersion + " to " + newVersion);

		try
		{
			// Drop current tables except User, UserGroupSubscription and UserSubscription
			TableUtils.dropTable(connectionSource, Game.class, true);
			TableUtils.dropTable(connectionSource, Question.class, true);
			TableUtils.dropTable(connectionSource, QuestionDistribution.class, true);
			TableUtils.dropTable(connectionSource, QuestionDistributionValue.class, true);
			TableUtils.dropTable(connectionSource, Answer.class, true);
			TableUtils.dropTable(connectionSource, Prize.class, true);
			TableUtils.dropTable(connectionSource, PrizeWinner.class, true);
			TableUtils.dropTable(connectionSource, UserAnswer.class, true);
			// UserGroup is dropped here even though UserGroupSubscription is kept. Group rows come
			// back empty while their subscriptions stay.
			TableUtils.dropTable(connectionSource, UserGroup.class, true);
			TableUtils.dropTable(connectionSource, UserScore.class, true);
			TableUtils.dropTable(connectionSource, UserRewards.class, true);
			TableUtils.dropTable(connectionSource, UserRewardTransaction.class, true);
			TableUtils.dropTable(connectionSource, Invitation.class, true);
			TableUtils.dropTable(connectionSource, UserPrize.class, true);

			// Recreate tables with new schema
			TableUtils.createTable(connectionSource, Game.class);
			TableUtils.createTable(connectionSource, Question.class);
			TableUtils.createTable(connectionSource, QuestionDistribution.class);
			TableUtils.createTable(connectionSource, QuestionDistributionValue.class);
			TableUtils.createTable(connectionSource, Answer.class);
			TableUtils.createTable(connectionSource, Prize.class);
			TableUtils.createTable(connectionSource, PrizeWinner.class);
			TableUtils.createTable(connectionSource, UserAnswer.class);
			TableUtils.createTable(connectionSource, UserGroup.class);
			TableUtils.createTable(connectionSource, UserScore.class);
			TableUtils.createTable(connectionSource, UserRewards.class);
			TableUtils.createTable(connectionSource, UserRewardTransaction.class);
			TableUtils.createTable(connectionSource, Invitation.class);
			TableUtils.createTable(connectionSource, UserPrize.class);
		}
		catch (Exception e)
		{
			Timber.e(String.format("Error dropping tables %s", e));
			// Rethrowing stops the database open. As with onCreate, newVersion is then not
			// recorded, and the upgrade runs again on the next open.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * This is an instance method, but it clears the static instance, under the same lock
	 * getInstance uses. A second call does nothing because instance is already null.
	 */
	public void release()
	{
		synchronized (OrmLiteDatabase.class)
		{
			if (instance != null)
			{
				// Balances the one getHelper call made in getInstance. The helper must not be used
				// after this.
				OpenHelperManager.releaseHelper();
				instance = null;
			}
		}
	}
}
