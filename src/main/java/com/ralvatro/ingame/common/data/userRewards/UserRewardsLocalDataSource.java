/*
 * Keeps the current user's rewards, with their transactions and invitations, in three ORMLite
 * tables, through one lazily created shared instance. Saving writes the rewards row and then each
 * child row; reading finds the row whose userId matches the current user. Every SQLException is
 * logged and swallowed, so a failed read comes back empty and a failed write or clear simply
 * stops. The link and redemption operations emit nothing here.
 */
package com.ralvatro.ingame.common.data.userRewards;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseLocalDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.models.Invitation;
import com.ralvatro.ingame.common.models.UserRewardTransaction;
import com.ralvatro.ingame.common.models.UserRewards;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import rx.Observable;

import timber.log.Timber;

public class UserRewardsLocalDataSource extends BaseLocalDataSource implements UserRewardsDataSource {

    @Nullable
    private static UserRewardsLocalDataSource INSTANCE;

    @NonNull
    private Dao<UserRewards, String> dao;

    @NonNull
    private Dao<UserRewardTransaction, String> transactionsDao;

    @NonNull
    private Dao<Invitation, String> invitationsDao;

    private UserRewardsLocalDataSource(@NonNull ResourceContext context) {
        super(context);
        this.dao = this.db.getUserRewardsDao();
        this.transactionsDao = this.db.getUserRewardTransactionsDao();
        this.invitationsDao = this.db.getInvitationsDao();
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * Creates the instance on the first call; later calls return it and ignore their context until
     * destroyInstance clears it.
     */
    public static UserRewardsLocalDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new UserRewardsLocalDataSource(context);
        }
        return INSTANCE;
    }

    @Override
    public void deleteAllUserRewards() {
        // The tables are cleared in order, so a failure on one skips the ones after it.
        try {
            TableUtils.clearTable(dao.getConnectionSource(), UserRewards.class);
            TableUtils.clearTable(transactionsDao.getConnectionSource(), UserRewardTransaction.class);
            TableUtils.clearTable(invitationsDao.getConnectionSource(), Invitation.class);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
    }

    @Override
    public Observable<UserRewards> getUserRewards() {
        try {
            // queryForFirst yields null when no row has the current user's id, and then nothing
            // is emitted.
            UserRewards userRewards = dao.queryForFirst(dao.queryBuilder().where().eq("userId", appData.getUser().getId()).prepare());
            return userRewards == null ? Observable.<UserRewards>empty() : Observable.just(userRewards);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
            return Observable.empty();
        }
    }

    @Override
    public Observable<UserRewards> handleSharedLink(@NonNull String publisher) {
        return handleSharedLink(publisher, null);
    }

    @Override
    public Observable<UserRewards> handleSharedLink(@NonNull String publisher, @Nullable String gameId) {
        return Observable.empty();
    }

    @Override
    public Observable<UserRewards> redeemCoinsForDoubleDown(@NonNull String gameId) {
        return Observable.empty();
    }

    @Override
    public Observable<UserRewards> redeemCoinsForInstantWin(@NonNull String gameId) {
        return Observable.empty();
    }

    @Override
    public void saveUserRewards(@NonNull UserRewards userRewards) {

        // The rewards row is written first, then each transaction and invitation row. A null child
        // list is not left null: it is replaced on the object by an empty ORMLite foreign
        // collection.
        try {
            dao.createOrUpdate(userRewards);
            if (userRewards.getTransactions() == null) {
                dao.assignEmptyForeignCollection(userRewards, "transactions");
            } else {
                for (UserRewardTransaction transaction : userRewards.getTransactions()) {
                    transactionsDao.createOrUpdate(transaction);
                }
            }

            if (userRewards.getInvitations() == null) {
                dao.assignEmptyForeignCollection(userRewards, "invitations");
            } else {
                for (Invitation invitation : userRewards.getInvitations()) {
                    invitationsDao.createOrUpdate(invitation);
                }
            }
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
    }
}
