package com.ralvatro.ingame.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.activities.ModalActivity;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.games.activities.NewQuestionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModalManager {

    private static ModalManager instance;
    /**
     * Pending-modal IDs use "|||" as separator, so captured fields cannot contain '|'. Patterns
     * are tried in order and the first match wins.
     */
    private static final String[] MODAL_ID_PATTERNS = {
        "q\\|\\|\\|([^\\|]+)\\|\\|\\|g\\|\\|\\|([^\\|]+)$",
        "q\\|\\|\\|([^\\|]+)\\|\\|\\|g\\|\\|\\|([^\\|]+)\\|\\|\\|vs\\|\\|\\|([^\\|]+)$",
        "p\\|\\|\\|([^\\|]+)\\|\\|\\|t\\|\\|\\|([^\\|]*)$"
    };
    private static final String QUESTION_MODAL_PREFIX = "q";
    private static final String QUESTION_ANSWER_MODAL_PREFIX = "qa";
    /**
     * Also used to classify a matched pattern by its first character.
     */
    private static final String AD_MODAL_REFIX = "p";

    private AppData appData = AppData.getInstance();

    private ModalManager() {
        // private constructor for singleton pattern
    }

    private String getAdModalId(String adUrlOrImageResId, String adTapUrl) {
        return String.format("%s|||%s|||t|||%s", AD_MODAL_REFIX, adUrlOrImageResId, adTapUrl == null ? "" : adTapUrl);
    }

    public static synchronized ModalManager getInstance() {
        if (instance == null) {
            instance = new ModalManager();

        }
        return instance;
    }

    private String getQuestionModalId(String questionId, String gameId) {
        // Example: question "42" in game "7" gives "q|||42|||g|||7", matched by the first pattern.
        return String.format("%s|||%s|||g|||%s", QUESTION_MODAL_PREFIX, questionId, gameId);
    }

    private String getQuestionModalId(String questionId, String gameId, NewQuestionActivity.ViewState viewState) {
        // The view state is parsed back with valueOf, so its toString must be the enum constant
        // name.
        return String.format("%s|||%s|||g|||%s|||vs|||%s", QUESTION_MODAL_PREFIX, questionId, gameId, viewState.toString());
    }

    /**
     * Handler for ad modal IDs during notification processing. Routes the handling of the modal
     * to the appropriate place.
     * @param context The context to present the modal from.
     * @param modalDescriptors The values captured from the modal ID.
     */
    private void handleAdModalId(Context context, List<String> modalDescriptors) {
        String adUrl = modalDescriptors.get(0);
        String adTapUrl = null;
        if (modalDescriptors.size() > 1 && !StringUtil.isEmptyOrNull(modalDescriptors.get(1))) {
            adTapUrl = modalDescriptors.get(1);
        }
        // The close button color is always white for modals restored this way.
        ModalManager.getInstance().presentPromoModal(context, adUrl, adTapUrl, "#ffffff");
    }

    /**
     * Handler for question modal IDs during notification processing. Routes the handling of the modal
     * to the appropriate place.
     * @param context The context to present the modal from.
     * @param modalDescriptors The values captured from the modal ID.
     */
    private void handleQuestionModalId(Context context, List<String> modalDescriptors) {
        // Captures come in ID order: question first, game second; the present methods take the
        // game first.
        String questionId = modalDescriptors.get(0);
        String gameId = modalDescriptors.get(1);

        // Two captures mean no view state, three mean one was stored.
        if (modalDescriptors.size() == 2) {
            presentNewQuestionModal(context, gameId, questionId);
        } else if (modalDescriptors.size() == 3) {
            // valueOf throws IllegalArgumentException for a name that is not a ViewState constant.
            NewQuestionActivity.ViewState viewState = NewQuestionActivity.ViewState.valueOf(modalDescriptors.get(2));
            presentNewQuestionModal(context, gameId, questionId, viewState);
        }
    }

    private void startActivity(final Context targetContext, final Intent intent) {
        // NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Setup the intent to present from the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posting to the main looper lets callers use any thread; the activity starts after this
        // method returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                targetContext.startActivity(intent);
            }
        });
    }

    public Intent intentForNewQuestionModal(@NonNull Context context, @NonNull String gameId, @NonNull String questionId) {
        Intent intent = new Intent(context, ModalActivity.class);
        intent.putExtra("newQuestionGameId", gameId);
        intent.putExtra("newQuestionId", questionId);
        intent.putExtra("theme", appData.getGameTheme(gameId));
        // Building the intent records the pending modal even if the intent is never started.
        appData.setPendingModal(getQuestionModalId(questionId, gameId));

        return intent;
    }

    public Intent intentForNewQuestionModal(@NonNull Context context, @NonNull String gameId, @NonNull String questionId, @NonNull NewQuestionActivity.ViewState viewState) {
        Intent intent = new Intent(context, ModalActivity.class);
        intent.putExtra("newQuestionGameId", gameId);
        intent.putExtra("newQuestionId", questionId);
        intent.putExtra("newQuestionViewState", viewState.toString());
        intent.putExtra("theme", appData.getGameTheme(gameId));
        appData.setPendingModal(getQuestionModalId(questionId, gameId, viewState));

        return intent;
    }

    /**
     * Presents a modal for the given game and question IDs.
     *
     * @param context The context to start the activity from.
     * @param gameId The ID of the game owning the questions.
     * @param questionId The ID of the question to be presented.
     */
    public void presentNewQuestionModal(@NonNull Context context, @NonNull String gameId, @NonNull String questionId) {
        startActivity(context, intentForNewQuestionModal(context, gameId, questionId));
    }

    /**
     * Presents a modal for the given game, question and initial view state.
     * @param context The context to start the activity from.
     * @param gameId The ID of the game owning the questions.
     * @param questionId The ID of the question to be presented.
     * @param viewState The initial state of the view.
     */
    public void presentNewQuestionModal(@NonNull Context context, @NonNull String gameId, @NonNull String questionId, @NonNull NewQuestionActivity.ViewState viewState) {
        startActivity(context, intentForNewQuestionModal(context, gameId, questionId, viewState));
    }

    /**
     * Given a context, this will determine if there is a pending modal for the app and present it.
     */
    public void presentPendingModalIfNeeded(@NonNull Context context, boolean shouldIncludePromoModals) {
        // The pending modal is read but not cleared here.
        String modalId = appData.getPendingModal();
        if (StringUtil.isEmptyOrNull(modalId)) {
            return;
        }

        for (String modalPattern : MODAL_ID_PATTERNS) {
            Pattern r = Pattern.compile(modalPattern);
            Matcher m = r.matcher(modalId);
            if (m.find()) {
                List<String> modalDescriptors = new ArrayList<>();
                for (int i = 1; i <= m.groupCount(); i++) {
                    modalDescriptors.add(m.group(i));
                }

                // Classification uses the pattern's prefix, not the ID's.
                if (modalPattern.startsWith(QUESTION_MODAL_PREFIX)) {
                    handleQuestionModalId(context, modalDescriptors);
                } else if (modalPattern.startsWith(AD_MODAL_REFIX) && shouldIncludePromoModals) {
                    handleAdModalId(context, modalDescriptors);
                }
                // A matched ad ID with promo modals excluded still ends the loop, so nothing is
                // presented.
                break;
            }
        }
    }

    /**
     * Presents a promotional modal for the given ad.
     *
     * @param context The context to present the modal from.
     * @param adUrlOrImageResId The ad to show.
     * @param adTapUrl The target opened when the ad is tapped, if any.
     * @param adCloseButtonColor The color of the close button.
     */
    public void presentPromoModal(@NonNull Context context, @NonNull String adUrlOrImageResId, @Nullable String adTapUrl, @NonNull String adCloseButtonColor) {
        Intent intent = new Intent(context, ModalActivity.class);
        intent.putExtra("adUrl", adUrlOrImageResId);
        intent.putExtra("adTapUrl", adTapUrl);
        intent.putExtra("adCloseButtonColor", adCloseButtonColor);
        startActivity(context, intent);
        // Recorded after the start is scheduled; the activity itself launches later on the main
        // thread.
        appData.setPendingModal(getAdModalId(adUrlOrImageResId, adTapUrl));
    }

    /**
     * Shows a modal that presents the distribution for a given question.
     * @param context The context to present the modal from.
     * @param gameId The ID of the game that owns the question.
     * @param questionId The ID of the question for which distribution should be shown.
     */
    public void presentQuestionDistributionModal(@NonNull Context context, @NonNull String gameId, @NonNull String questionId) {
        // No pending modal is recorded, so this modal is never restored by
        // presentPendingModalIfNeeded.
        Intent intent = new Intent(context, ModalActivity.class);
        intent.putExtra("historicalGameId", gameId);
        intent.putExtra("historicalQuestionId", questionId);
        intent.putExtra("theme", appData.getGameTheme(gameId));
        startActivity(context, intent);
    }
}
