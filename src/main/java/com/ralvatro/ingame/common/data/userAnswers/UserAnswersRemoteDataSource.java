/*
 * Submits a user's answer to the backend with an authenticated POST and hands the same answer
 * object back as the result. Only createUserAnswer talks to the network; the other methods do
 * nothing or complete empty, leaving storage to the local source.
 */
package com.ralvatro.ingame.common.data.userAnswers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseRemoteDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.helpers.time.DateTimeNtp;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.UserAnswer;
import com.ralvatro.ingame.core.GsonRequest;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.text.SimpleDateFormat;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class UserAnswersRemoteDataSource extends BaseRemoteDataSource implements UserAnswersDataSource  {
    @Nullable
    private static UserAnswersRemoteDataSource INSTANCE = null;

    private UserAnswersRemoteDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    public static UserAnswersRemoteDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new UserAnswersRemoteDataSource(context);
        }
        return INSTANCE;
    }

    @Override
    public Observable<UserAnswer> createUserAnswer(@NonNull final UserAnswer answer, @NonNull Question question) {
        // The game id comes from the question's game and the question id from the answer itself,
        // each filling its placeholder in the answer route.
        String route = Routes.Answer.replace(Routes.Params.GameId, question.getGame().getId())
                .replace(Routes.Params.QuestionId, answer.getQuestionId());

        // Posted to API_BASE_URL with the value from getAuthenticationHeaderValue as the
        // Authorization header. Every body field is sent as a string, and the timestamp is the
        // NTP-corrected time at the moment the request is built, formatted with the shared Gson
        // date pattern.
        return RxAndroidNetworking.post(API_BASE_URL + route)
                .addHeaders("Authorization", getAuthenticationHeaderValue() )
                .addBodyParameter("answer", String.valueOf(answer.getAnswerValue()))
                .addBodyParameter("timestamp", new SimpleDateFormat(GsonRequest.DefaultDateFormat).format(DateTimeNtp.getInstance().getTimeWithNtpOffset()))
                .addBodyParameter("points", String.valueOf(answer.getPoints()))
                .addBodyParameter("isDoubleDown", String.valueOf(answer.isDoubleDown()))
                .build()
                .getJSONObjectObservable()
                .map(json -> {
                    // The response JSON is not read: the answer passed in is emitted unchanged
                    // once the request succeeds, and a failed request emits null instead of an
                    // error.
                    return answer;
                })
                .onErrorReturn(e -> null)
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public void deleteAllUserAnswers() {
        // Do Nothing
    }

    @Override
    public Observable<UserAnswer> getUserAnswerForQuestion(@NonNull String questionId) {
        // Do Nothing
        return Observable.empty();
    }

    @Override
    public void saveUserAnswer(UserAnswer userAnswer) {
        // Do Nothing
    }

    @Override
    public void saveUserAnswers(List<UserAnswer> userAnswers) {
        // Do Nothing
    }
}
