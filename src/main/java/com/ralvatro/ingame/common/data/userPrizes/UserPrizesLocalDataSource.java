/*
 * Stores user prizes in a local ORMLite table and exposes them through the shared prize contract.
 * One lazily created instance reads, clears and upserts rows through a single Dao. Each SQL
 * failure is logged and swallowed rather than passed on to the caller.
 */
package com.ralvatro.ingame.common.data.userPrizes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseLocalDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.models.UserPrize;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class UserPrizesLocalDataSource extends BaseLocalDataSource implements UserPrizesDataSource {

    /**
     * Field initializers run after the superclass constructor, so db is read only once
     * super(context) has returned.
     */
    private Dao<UserPrize, String> dao = db.getUserPrizesDao();

    @Nullable private static UserPrizesLocalDataSource INSTANCE;

    private UserPrizesLocalDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    /**
     * Only the first call's context is used; later calls return the same object until
     * destoryInstance clears it.
     */
    public static UserPrizesLocalDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new UserPrizesLocalDataSource(context);
        }
        return INSTANCE;
    }

    public static void destoryInstance() {
        INSTANCE = null;
    }

    @Override
    public Observable<List<UserPrize>> getUserPrizes() {
        try {
            // The query runs now, at call time, and not when the Observable is subscribed.
            return Observable.just(dao.queryForAll());
        } catch (java.sql.SQLException ex) {
            Timber.e(ex.getMessage());
        }
        // On a failed query the Observable completes without emitting any list.
        return Observable.empty();
    }

    @Override
    public void deleteAllUserPrizes() {
        try {
            TableUtils.clearTable(dao.getConnectionSource(), UserPrize.class);
        } catch (java.sql.SQLException ex) {
            Timber.e(ex.getMessage());
        }
    }

    @Override
    public void saveUserPrizes(@NonNull List<UserPrize> userPrizes) {
        try {
            for (UserPrize userPrize : userPrizes) {
                // Rows are upserted by their String id; a thrown exception ends the loop, so the
                // items after it are not saved.
                dao.createOrUpdate(userPrize);
            }
        } catch (java.sql.SQLException ex) {
            Timber.e(ex.getMessage());
        }
    }
}
