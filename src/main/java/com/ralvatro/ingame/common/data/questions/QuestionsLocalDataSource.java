/*
 * Stores questions, with their answers and user answers, in the device database through ORMLite
 * DAOs and exposes them as RxJava observables. Each read runs its query when the method is called
 * and wraps the result, so a SQLException is logged and becomes an empty observable rather than an
 * error. One lazily created instance is shared, and destroyInstance drops it so the next
 * getInstance builds a new one.
 */
package com.ralvatro.ingame.common.data.questions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseLocalDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.helpers.time.DateTimeNtp;
import com.ralvatro.ingame.common.models.Answer;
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

public class QuestionsLocalDataSource extends BaseLocalDataSource implements QuestionsDataSource {
    @Nullable
    private static QuestionsLocalDataSource INSTANCE = null;

    /**
     * Field initializers run after the super constructor returns, so the inherited db must already
     * be set by then.
     */
    @NonNull
    private Dao<Question, String> dao = db.getQuestionDao();
    @NonNull private Dao<Answer, String> answerDao = db.getAnswerDao();
    @NonNull private Dao<UserAnswer, Integer> userAnswerDao = db.getUserAnswerDao();

    private QuestionsLocalDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * Not synchronized; the context is used only when no instance exists yet, and later calls
     * return the existing one whatever they pass.
     */
    public static QuestionsLocalDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new QuestionsLocalDataSource(context);
        }
        return INSTANCE;
    }

    @Override
    public void deleteAllQuestions() {
        // Clears the Question and Answer tables only; stored user answers stay until
        // UserAnswersLocalDataSource clears its own table.
        try {
            //noinspection unchecked
            TableUtils.clearTable(dao.getConnectionSource(), Question.class);
            TableUtils.clearTable(dao.getConnectionSource(), Answer.class);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
    }

    @Override
    public Observable<List<Question>> getGameQuestions(@NonNull String gameId) {
        try {
            QueryBuilder<Question, String> queryBuilder = dao.queryBuilder();
            Where<Question, String> where = queryBuilder.where();
            where.eq(Question.GAME_ID, gameId);
            // A game with no stored questions gives an empty list, which is still an emitted item
            // for callers that take the first emission.
            return Observable.just(dao.query(queryBuilder.prepare()));
        } catch (SQLException e) {
            Timber.e(e.getMessage());
            return Observable.empty();
        }
    }

    @Override
    public Observable<Question> getQuestion(@NonNull String gameId, @NonNull String questionId) {
        // The lookup uses questionId alone; gameId is not consulted.
        try {
            // A question that is not stored completes empty, so a caller falls through to the
            // next source.
            Question question = dao.queryForId(questionId);
            return question == null ? Observable.<Question>empty() : Observable.just(question);
        } catch (SQLException e) {
            Timber.e(e.getMessage());
            return Observable.empty();
        }
    }

    @Override
    public Observable<Question> revokeQuestion(@NonNull String questionId) {
        // The lookup runs now, but the timestamp and save inside map happen only on subscription;
        // an unstored question completes empty and nothing is written. Passing an empty gameId
        // works because the local lookup ignores it.
        return getQuestion("", questionId).map(question -> {
            question.setRevokedDateTime(DateTimeNtp.getInstance().getTimeWithNtpOffset());
            saveQuestion(question);
            return question;
        });
    }

    @Override
    public void saveQuestion(Question question) {
        try {
            // Writes the question row, then each answer and user answer it holds; a SQLException
            // ends the remaining writes and is only logged, so the caller gets no signal.
            dao.createOrUpdate(question);
            for (Answer answer : question.getAnswers()) {
                answerDao.createOrUpdate(answer);
            }
            for (UserAnswer userAnswer : question.getUserAnswers()) {
                userAnswerDao.createOrUpdate(userAnswer);
            }

        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
    }

    @Override
    public void saveQuestions(List<Question> questions) {
        for (Question question : questions) {
            saveQuestion(question);
        }
    }
}
