/*
 * Keeps user answers in the device database through an ORMLite DAO keyed by integer. A lazily
 * created shared instance serves all callers, and SQLExceptions are logged and either swallowed or
 * turned into an empty observable. Creating an answer is left to the remote side, so
 * createUserAnswer here completes with no item.
 */
package com.ralvatro.ingame.common.data.userAnswers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseLocalDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.UserAnswer;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class UserAnswersLocalDataSource extends BaseLocalDataSource implements UserAnswersDataSource {
    @Nullable
    private static UserAnswersLocalDataSource INSTANCE = null;

    @NonNull
    private final Dao<UserAnswer, Integer> dao = db.getUserAnswerDao();

    private UserAnswersLocalDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * The context is used only on first creation.
     */
    public static UserAnswersLocalDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new UserAnswersLocalDataSource(context);
        }
        return INSTANCE;
    }

    @Override
    public Observable<UserAnswer> createUserAnswer(@NonNull UserAnswer answer, @NonNull Question question) {
        // Do Nothing
        return Observable.empty();
    }

    @Override
    public void deleteAllUserAnswers() {
        try {
            //noinspection unchecked
            TableUtils.clearTable(dao.getConnectionSource(), UserAnswer.class);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
    }

    @Override
    public Observable<UserAnswer> getUserAnswerForQuestion(@NonNull String questionId) {
        UserAnswer result = null;
        try {
            QueryBuilder<UserAnswer, Integer> queryBuilder = dao.queryBuilder();
            Where<UserAnswer, Integer> where = queryBuilder.where();
            where.eq(UserAnswer.QUESTION_ID, questionId);
            // queryForFirst gives the first matching row, or null when none exists, and that value
            // is emitted either way; only a SQLException yields an empty observable.
            result = dao.queryForFirst(queryBuilder.prepare());
            return Observable.just(result);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
            return Observable.empty();
        }
    }

    @Override
    public void saveUserAnswer(UserAnswer userAnswer) {
        try {
            // createOrUpdate inserts a new row or overwrites the one with the same id.
            dao.createOrUpdate(userAnswer);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
    }

    @Override
    public void saveUserAnswers(List<UserAnswer> userAnswers) {
        // Saves one at a time; since saveUserAnswer catches its own SQLException, a failure on one
        // answer is logged and the loop moves on to the next.
        for (UserAnswer userAnswer : userAnswers) {
            saveUserAnswer(userAnswer);
        }
    }
}
