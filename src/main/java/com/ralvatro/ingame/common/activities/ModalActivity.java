/*
 * Shows modal screens one at a time, built from keys in the launching intent and in later intents.
 * Incoming extras are merged into currentArgs. handleArgs then either loads the referenced game
 * asynchronously or builds fragments at once, and each builder consumes its keys so a later pass
 * does not rebuild them. Built fragments go into sortedFragments, whose callbacks run updateView;
 * it puts the highest-priority fragment in the container, or finishes the activity when none
 * remain. Back presses and the fragments' close callbacks pop the top fragment, so the activity
 * ends once the list empties.
 */
package com.ralvatro.ingame.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.util.SortedList;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.fragments.AdFragment;
import com.ralvatro.ingame.common.fragments.BaseModalFragment;
import com.ralvatro.ingame.common.helpers.ThemeHelper;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.core.BaseFragmentActivity;
import com.ralvatro.ingame.core.StringUtil;
import com.ralvatro.ingame.games.activities.GameCache;
import com.ralvatro.ingame.games.activities.NewQuestionActivity;
import com.ralvatro.ingame.games.fragments.HistoricalQuestionPagerFragment;

import java.util.ArrayList;
import java.util.Set;

import rx.Subscription;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Presents modal fragments (ads, historical questions and new questions), showing the one
 * with the highest view priority.
 */
public class ModalActivity extends BaseFragmentActivity implements
        // Fragment Listeners
        GameCache,
        AdFragment.AdFragmentListener,
        HistoricalQuestionPagerFragment.HistoricalQuestionFragmentListener,
        NewQuestionActivity.NewQuestionFragmentListener {

    // Intent Constants
    public static final String INTENT_THEME                  = "theme";
    public static final String INTENT_AD_IMAGE_URL           = "adUrl";
    public static final String INTENT_AD_TAP_URL             = "adTapUrl";
    public static final String INTENT_AD_CLOSE_BUTTON_COLOR  = "adCloseButtonColor";
    public static final String INTENT_HISTORICAL_GAME_ID     = "historicalGameId";
    public static final String INTENT_HISTORICAL_QUESTION_ID = "historicalQuestionId";
    public static final String INTENT_NEW_QUESTION_GAME_ID   = "newQuestionGameId";
    public static final String INTENT_NEW_QUESTION_ID         = "newQuestionId";
    public static final String INTENT_NEW_QUESTION_VIEW_STATE = "newQuestionViewState";
    public static final String INTENT_NEW_QUESTION_IS_TRACKABLE = "newQuestionIsTrackable";
    private static final String SAVED_ARGS = "modalArgs";

    // Butterknife Binding
    @BindView(R.id.modal_container)
    FrameLayout container;

    /**
     * Set by loadGame when a game arrives and handed to fragments through GameCache; it stays null
     * until then, and for ads built without any game id.
     */
    private Game game;

    /**
     * Fragments are kept in ascending view priority, so the last item is always the one shown.
     * Identity is judged by priority alone, so two fragments with equal priority count as the same
     * item to add and remove. Content is the same only when it is the same fragment.
     */
    private SortedList<BaseModalFragment> sortedFragments = new SortedList<>(
            BaseModalFragment.class,
            new SortedList.Callback<BaseModalFragment>() {
                // Inserts, removals and changes refresh the screen. Moves leave the
                // displayed fragment as it is.
                @Override
                public void onInserted(int position, int count) {
                    updateView();
                }

                @Override
                public void onRemoved(int position, int count) {
                    updateView();
                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {

                }

                @Override
                public void onChanged(int position, int count) {
                    updateView();
                }

                @Override
                public int compare(BaseModalFragment o1, BaseModalFragment o2) {
                    // Sorts ascending by view priority: for priorities 1 and 3 this returns -1, so
                    // the priority-3 fragment sorts last and is the one shown.
                    if (o1.getViewPriority() == o2.getViewPriority()) {
                        return 0;
                    } else {
                        return o1.getViewPriority() < o2.getViewPriority() ? -1 : 1;
                    }
                }

                @Override
                public boolean areContentsTheSame(BaseModalFragment oldItem,
                                                  BaseModalFragment newItem) {
                    return oldItem == newItem;
                }

                @Override
                public boolean areItemsTheSame(BaseModalFragment item1, BaseModalFragment item2) {
                    // Because add looks for an existing item with this check, adding a second
                    // fragment of the same priority replaces the first in place and reports
                    // onChanged, since the contents differ by identity.
                    return item1.getViewPriority() == item2.getViewPriority();
                }
            });

    /**
     * The fragment last committed to the container. updateView compares the list's top against it
     * to skip a transaction when nothing changed, and null here marks the first show, which is not
     * animated.
     */
    private BaseModalFragment currentFragment;
    /**
     * Holds the theme plus the keys not yet turned into fragments; builders remove the keys they
     * use, and onSaveInstanceState stores this bundle.
     */
    private Bundle currentArgs;
    /**
     * Only the most recent game load is kept here, and it is the one onDestroy unsubscribes.
     */
    private Subscription gameSubscription;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to inflated views.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allowModals = false;

        // On recreation, args come from the saved state instead of the launching intent: the theme
        // and the keys no fragment has used yet.
        if (savedInstanceState == null) {
            currentArgs = getIntent().getExtras();
        } else {
            currentArgs = savedInstanceState.getBundle(SAVED_ARGS);
        }

        // Set the theme from the args
        ThemeHelper.setTheme(this, currentArgs.getString(INTENT_THEME));

        // The theme is set before inflating so the layout is built with it.
        setContentView(R.layout.modal_view);
        ButterKnife.bind(this);

        // On recreation only unconsumed keys remain in the bundle, so fragments built earlier are
        // not built again from them.
        handleArgs(currentArgs);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(SAVED_ARGS, currentArgs);
    }

    @Override
    protected void onDestroy() {
        // A game still loading would otherwise build fragments for a destroyed activity.
        if (gameSubscription != null) {
            gameSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents without extras are ignored.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Merging must come first because the builders read currentArgs, not these extras;
            // unconsumed keys left from earlier intents are built along with the new ones.
            addArgs(extras);
            // The game id is taken from the new extras only, so a game id left in currentArgs
            // alone does not start a load here.
            handleArgs(extras);
        }
    }

    @Override
    public Game getGame() {
        return game;
    }

    @Override
    public void onBackPressed() {
        // With nothing in the list, the default back behaviour runs.
        if (sortedFragments.size() == 0) {
            super.onBackPressed();
            return;
        }

        BaseModalFragment currentFragment = sortedFragments.get(sortedFragments.size()-1);
        // The top fragment gets the first chance, and returning true keeps it on screen.
        boolean fragmentHandledBackPress = currentFragment.onBackPressed();
        if (fragmentHandledBackPress) return;

        // Each removal fires onRemoved, so updateView runs here and again for every removal below;
        // it may switch briefly to the next fragment down before that one is removed too.
        sortedFragments.removeItemAt(sortedFragments.size() - 1);

        // Historical question pagers left beneath the popped fragment are dropped as well, so back
        // never lands on one. They are collected first because removing while indexing would shift
        // later positions.
        ArrayList<BaseModalFragment> toRemove = new ArrayList<>();
        for (int i = 0; i < sortedFragments.size(); i++) {
            if (sortedFragments.get(i) instanceof HistoricalQuestionPagerFragment) {
                toRemove.add(sortedFragments.get(i));
            }
        }

        for (BaseModalFragment fragmentToRemove: toRemove) {
            sortedFragments.remove(fragmentToRemove);
        }

        if (sortedFragments.size() == 0) {
            finish();
        }

    }

    // region Fragment Listener Callbacks
    @Override
    public void onCloseAd() {
        // All three close callbacks act like a back press, so the top fragment's own onBackPressed
        // still runs and can keep it open.
        onBackPressed();
    }

    @Override
    public void onCloseHistoricalQuestion() {
        onBackPressed();
    }

    @Override
    public void onCloseNewQuestion() {
        onBackPressed();
    }
    // endregion

    // region Fragment Creation
    private void createFragments() {
        // Which fragment ends up shown depends on view priority, not on this order; each add still
        // refreshes the screen as it happens.
        createAdFragment(currentArgs);
        createHistoricalQuestionFragment(currentArgs);
        createNewQuestionFragment(currentArgs);
        // Runs after every builder, even when none of them found its keys.
        AppData.getInstance(this).clearPendingModal();
    }

    private void createAdFragment(Bundle args) {
        // Only the image URL is required; a missing tap URL or button color is passed on as null.
        if (!args.containsKey(INTENT_AD_IMAGE_URL)) return;

        AdFragment adFragment =
                AdFragment.newInstance(
                        args.getString(INTENT_AD_IMAGE_URL),
                        args.getString(INTENT_AD_TAP_URL),
                        args.getString(INTENT_AD_CLOSE_BUTTON_COLOR)
                );
        sortedFragments.add(adFragment);
        // Removing the keys stops a later call, after a new intent or recreation, from building
        // the same ad again.
        removeArgs(INTENT_AD_IMAGE_URL, INTENT_AD_TAP_URL, INTENT_AD_CLOSE_BUTTON_COLOR);
    }

    private void createHistoricalQuestionFragment(Bundle args) {

        // Both ids must be present; with only one, nothing is built and the key stays in
        // currentArgs.
        if (!(args.containsKey(INTENT_HISTORICAL_GAME_ID) &&
                args.containsKey(INTENT_HISTORICAL_QUESTION_ID))) {
            return;
        }

        HistoricalQuestionPagerFragment historicalQuestionFragment =
                HistoricalQuestionPagerFragment.newInstance(
                        args.getString(INTENT_HISTORICAL_GAME_ID),
                        args.getString(INTENT_HISTORICAL_QUESTION_ID)
                );
        sortedFragments.add(historicalQuestionFragment);
        removeArgs(INTENT_HISTORICAL_GAME_ID, INTENT_HISTORICAL_QUESTION_ID);
    }

    private void createNewQuestionFragment(Bundle args) {
        if (!(args.containsKey(INTENT_NEW_QUESTION_GAME_ID) &&
                args.containsKey(INTENT_NEW_QUESTION_ID))) {
            return;
        }

        sortedFragments.beginBatchedUpdates();

        BaseModalFragment existingNuQuestionFragment = null;
        // Only the top fragment is checked. A new-question fragment lower in the list stays here,
        // although adding one of equal priority would replace it.
        if (sortedFragments.size() > 0) {
            existingNuQuestionFragment   = sortedFragments.get(sortedFragments.size()-1);
        }

        if (existingNuQuestionFragment != null &&
                existingNuQuestionFragment instanceof NewQuestionActivity) {
            sortedFragments.remove(existingNuQuestionFragment);
        }

        NewQuestionActivity.ViewState viewState = NewQuestionActivity.ViewState.none;
        if (args.containsKey(INTENT_NEW_QUESTION_VIEW_STATE)) {
            // valueOf throws IllegalArgumentException for a name that is no ViewState constant; a
            // missing key keeps none.
            viewState =
                    NewQuestionActivity.ViewState.valueOf(args.getString(INTENT_NEW_QUESTION_VIEW_STATE));
        }

        // The trackable flag reads as false when its key is absent.
        NewQuestionActivity newQuestionFragment =
                NewQuestionActivity.newInstance(
                        args.getString(INTENT_NEW_QUESTION_GAME_ID),
                        args.getString(INTENT_NEW_QUESTION_ID),
                        viewState,
                        args.getBoolean(INTENT_NEW_QUESTION_IS_TRACKABLE)
                );
        sortedFragments.add(newQuestionFragment);

        sortedFragments.endBatchedUpdates();

        // The view-state and trackable keys are cleared too, so they do not carry over to a later
        // question that omits them.
        removeArgs(INTENT_NEW_QUESTION_GAME_ID,
                   INTENT_NEW_QUESTION_ID,
                   INTENT_NEW_QUESTION_IS_TRACKABLE,
                   INTENT_NEW_QUESTION_VIEW_STATE);

    }

    // endregion

    // region Argument Handling

    private void handleArgs(Bundle args) {
        // A new-question game id wins over a historical one, and either way fragments are built
        // only after the game arrives. For example, extras holding just the three ad keys go
        // straight to createFragments.
        if (args.containsKey(INTENT_NEW_QUESTION_GAME_ID)) {
            loadGame(args.getString(INTENT_NEW_QUESTION_GAME_ID));
        } else if (args.containsKey(INTENT_HISTORICAL_GAME_ID)) {
            loadGame(args.getString(INTENT_HISTORICAL_GAME_ID));
        } else {
            createFragments();
        }
    }

    /**
     * Only the keys listed here are copied. Any other extra, including the theme, is ignored.
     */
    private synchronized void addArgs(Bundle args) {
        Set<String> argKeys = args.keySet();
        for (String key : argKeys) {
            if (key.equals(INTENT_AD_IMAGE_URL)) {
                currentArgs.putString(INTENT_AD_IMAGE_URL, args.getString(INTENT_AD_IMAGE_URL));
            } else if (key.equals(INTENT_AD_TAP_URL)) {
                currentArgs.putString(INTENT_AD_TAP_URL, args.getString(INTENT_AD_TAP_URL));
            } else if (key.equals(INTENT_AD_CLOSE_BUTTON_COLOR)) {
                currentArgs.putString(INTENT_AD_CLOSE_BUTTON_COLOR,
                                      args.getString(INTENT_AD_CLOSE_BUTTON_COLOR));
            } else if (key.equals(INTENT_HISTORICAL_GAME_ID)) {
                currentArgs.putString(INTENT_HISTORICAL_GAME_ID,
                                      args.getString(INTENT_HISTORICAL_GAME_ID));
            }else if (key.equals(INTENT_HISTORICAL_QUESTION_ID)) {
                currentArgs.putString(INTENT_HISTORICAL_QUESTION_ID,
                                      args.getString(INTENT_HISTORICAL_QUESTION_ID));
            } else if (key.equals(INTENT_NEW_QUESTION_GAME_ID)) {
                currentArgs.putString(INTENT_NEW_QUESTION_GAME_ID,
                                      args.getString(INTENT_NEW_QUESTION_GAME_ID));
            } else if (key.equals(INTENT_NEW_QUESTION_ID)) {
                currentArgs.putString(INTENT_NEW_QUESTION_ID,
                                      args.getString(INTENT_NEW_QUESTION_ID));
            } else if (key.equals(INTENT_NEW_QUESTION_IS_TRACKABLE)) {
                currentArgs.putBoolean(INTENT_NEW_QUESTION_IS_TRACKABLE,
                                       args.getBoolean(INTENT_NEW_QUESTION_IS_TRACKABLE));
            } else if (key.equals(INTENT_NEW_QUESTION_VIEW_STATE)) {
                currentArgs.putString(INTENT_NEW_QUESTION_VIEW_STATE,
                                      args.getString(INTENT_NEW_QUESTION_VIEW_STATE));
            }
        }
    }

    private synchronized void removeArgs(String... keys) {
        for (String key : keys) {
            currentArgs.remove(key);
        }
    }

    // endregion Argument Handling

    private void loadGame(String gameId) {
        // An empty or null id returns without loading or building anything, so the keys wait in
        // currentArgs for a later call.
        if (StringUtil.isEmptyOrNull(gameId)) return;
        gameSubscription = DataManager.getInstance(this).getGame(gameId, false)
                .subscribe(game -> {
                    this.game = game;
                    // Builds every fragment whose keys are present, not only the one that needed
                    // the game.
                    createFragments();
                }, e -> {
                    Timber.e(e.getMessage());
                    // After a failed load only the ad can still be built, since it needs no game;
                    // if that leaves the list empty, the activity closes.
                    createAdFragment(currentArgs);
                    if (sortedFragments.size() == 0) {
                        finish();
                    }
                });
    }

    /**
     * Because this returns false, animated switches use no_animation and exit_to_bottom rather
     * than the fade pair.
     */
    private boolean shouldFadeFragment(BaseModalFragment first, BaseModalFragment second) {
        return false;
    }

    private void updateView() {
        // The first fragment appears without animation; later switches are animated.
        boolean animated = currentFragment != null;

        BaseModalFragment fragmentToSet = null;
        if (sortedFragments.size() > 0) {
            fragmentToSet = sortedFragments.get(sortedFragments.size()-1);
        }
        // An empty list leaves nothing to show, so the activity closes.
        if (fragmentToSet == null) {
            finish();
        } else if (fragmentToSet != currentFragment) {
            goToFragment(fragmentToSet, animated);
        }
    }

    private void goToFragment(BaseModalFragment nextFragment, boolean animated) {
        // replace drops whatever the container held, so only one modal fragment is attached at a
        // time; the rest live only in sortedFragments.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (animated) {
            if (shouldFadeFragment(this.currentFragment, nextFragment)) {
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            } else {
                ft.setCustomAnimations(R.anim.no_animation, R.anim.exit_to_bottom);
            }
        }
        ft.replace(R.id.modal_container, nextFragment);
        // commit runs later, but currentFragment is updated at once, so the next updateView
        // compares against the fragment just requested.
        ft.commit();

        this.currentFragment = nextFragment;
    }
}
