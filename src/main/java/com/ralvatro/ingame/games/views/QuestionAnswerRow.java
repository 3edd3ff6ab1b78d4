/*
 * Shows one answer choice of a quiz question: the answer text, a points bubble, an optional bar
 * with the percent of players who chose it, and a double-down control with a label and an arrow.
 * Theme colors are read into static fields by every constructor, so all rows share whichever
 * values were read last, and loadAnswer rewrites the pending bubble color from the game's team
 * color. onFinishInflate binds the child views. loadAnswer then stores the question, answer and
 * user that setSelected, updateStatus and updatePoints read, so it must come before them.
 * setSelected plays the double-down transitions chosen by the state set through setSelectState,
 * while setUnchosenCorrect and setUnselected restyle rows the player did not pick.
 */
package com.ralvatro.ingame.games.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.models.Answer;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.QuestionStatus;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.core.QuestionAnswerSelectState;

import timber.log.Timber;

public class QuestionAnswerRow extends RelativeLayout {
    /**
     * These colors are static, so a constructor or loadAnswer call in any row changes the colors
     * every other row uses from then on.
     */
    static int SELECTED_COLOR;
    static int ANSWER_TEXT_COLOR;
    static int ANSWER_SELECTED_COLOR;
    static int YOUR_ANSWER_LABEL_COLOR;
    static int BUBBLE_CORRECT_BACKGROUND_COLOR;
    static int BUBBLE_CORRECT_TEXT_COLOR;
    static int BUBBLE_INACTIVE_BACKGROUND_COLOR;
    static int BUBBLE_INACTIVE_TEXT_COLOR;
    static int BUBBLE_PENDING_BACKGROUND_COLOR;
    static int BUBBLE_PENDING_TEXT_COLOR;

    public QuestionAnswerRow(Context context) {
        this(context, null);
    }

    public QuestionAnswerRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionAnswerRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A ViewGroup skips onDraw by default; clearing this flag lets onDraw run and size the
        // results fill bar.
        setWillNotDraw(false);
        ANSWER_TEXT_COLOR = ColorHelper.getThemeColorWithDefault(
                context,
                R.attr.questionScreenAnswerTextColor,
                Color.parseColor("#999999")
        );
        ANSWER_SELECTED_COLOR = ColorHelper.getThemeColorWithDefault(
                context,
                R.attr.questionScreenYoursOrCorrectTextColor,
                Color.WHITE
        );
        YOUR_ANSWER_LABEL_COLOR = ColorHelper.getThemeColorWithDefault(
                context,
                R.attr.questionScreenYoursOrCorrectTextColor,
                Color.parseColor("#CCCCCC")
        );
        SELECTED_COLOR = ColorHelper.getThemeColorWithDefault(
                context,
                R.attr.questionScreenSelectedAnswerHighlightColor,
                Color.parseColor("#995C5C5C")
        );
        BUBBLE_CORRECT_BACKGROUND_COLOR = ColorHelper.getThemeColorWithDefault(
                context,
                R.attr.questionScreenPointBubbleCorrectBackgroundColor,
                Color.WHITE
        );
        BUBBLE_CORRECT_TEXT_COLOR = ColorHelper.getThemeColorWithDefault(
                context,
                R.attr.questionScreenPointBubbleCorrectTextColor,
                Color.BLACK
        );
        BUBBLE_INACTIVE_BACKGROUND_COLOR = ColorHelper.getThemeColorWithDefault(
                context,
                R.attr.questionScreenPointBubbleInactiveBackgroundColor,
                Color.WHITE
        );
        BUBBLE_INACTIVE_TEXT_COLOR = ColorHelper.getThemeColorWithDefault(
                context,
                R.attr.questionScreenPointBubbleInactiveTextColor,
                Color.BLACK
        );
        BUBBLE_PENDING_BACKGROUND_COLOR = ColorHelper.getThemeColorWithDefault(
                context,
                R.attr.questionScreenPointBubblePendingBackgroundColor,
                Color.WHITE
        );
        BUBBLE_PENDING_TEXT_COLOR = ColorHelper.getThemeColorWithDefault(
                context,
                R.attr.questionScreenPointBubblePendingTextColor,
                Color.BLACK
        );
    }

    @BindView(R.id.question_answer_row_points)
    protected TextView answerPoints;
    @BindView(R.id.question_answer_row_results_fill)
    protected View answerBarFill;
    @BindView(R.id.question_answer_row_results)
    protected View resultsView;
    @BindView(R.id.question_double_down_arrow_image)
    protected ImageView doubleDownArrowImage;
    @BindView(R.id.question_answer_row_bubble_ring)
    protected ImageView bubbleRingImage;
    @BindView(R.id.question_answer_row_answer)
    protected TextView answerText;
    @BindView(R.id.question_double_down_label)
    protected TextView doubleDownLabel;
    @BindView(R.id.question_answer_row_result_label)
    protected TextView answerResultLbl;
    @BindView(R.id.question_answer_row_results_track)
    protected View answerBarTrack;
    @BindView(R.id.question_answer_row_bubble_inner)
    protected ImageView bubbleInnerImage;
    @BindView(R.id.question_answer_row_results_pct)
    protected TextView answerPct;
    @BindView(R.id.question_double_down_view)
    protected RelativeLayout doubleDownView;
    @BindView(R.id.question_answer_row_bubble_pending)
    protected ImageView bubblePendingImage;

    /**
     * Starts as None, so until setSelectState is called a row with double downs left counts as
     * eligible for "tap to double down".
     */
    private QuestionAnswerSelectState selectState = QuestionAnswerSelectState.None;
    /**
     * Fraction from 0 to 1 of the results bar width to fill; it stays 0, drawing an empty bar,
     * until loadAnswer receives a percentage.
     */
    private float fillPct;
    private Answer answer;
    private Animation scaleInAnimation;
    private User user;
    /**
     * The player's remaining double downs as passed to loadAnswer; setSelected shows one less when
     * a double down is being applied.
     */
    private long doubleDownCount;
    /**
     * The background of doubleDownView, kept so that updateStatus and setUnchosenCorrect can
     * recolor the pill behind the doubled points in place.
     */
    private GradientDrawable doubleDownBackground;
    private Question question;

    public void dispose() {
    }

    /**
     * True only when the question is not a countdown, at least one double down is left, and the
     * row is in None or Answered state; setSelected then offers the "tap to double down" label.
     */
    private boolean enableDoubleDown() {
        return !question.isCountdown() &&
                (doubleDownCount > 0 &&
                        (selectState == QuestionAnswerSelectState.None || selectState == QuestionAnswerSelectState.Answered));
    }
    /**
     * True only in DoubleDown state, with the same countdown and count checks; setSelected then
     * shows the doubled points. When both this and enableDoubleDown are false, the
     * out-of-double-downs message is shown instead.
     */
    private boolean allowDoubleDown() {
        return !question.isCountdown() &&
                (doubleDownCount > 0 && selectState == QuestionAnswerSelectState.DoubleDown);
    }
    /**
     * Clearing first makes the scale-in restart from its beginning even if a previous run is still
     * in progress.
     */
    private void animateDoubleDownView() {
        doubleDownView.clearAnimation();
        doubleDownView.startAnimation(scaleInAnimation);
    }
    /**
     * Fades the label out, and the arrow as well when animateArrow is set. When the fade ends it
     * swaps in the new text and calls animateLabelIn, which brings the arrow back only when
     * showDoubleDownArrow is set, so the text change is never seen mid-fade.
     */
    private void animateLabel(
            final String message, boolean animateArrow, final boolean showDoubleDownArrow
    ) {
        int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        // Cancelling any running arrow fade keeps an older fade from finishing after, and
        // overriding, the one started here.
        doubleDownArrowImage.animate().cancel();
        if (animateArrow) {
            doubleDownArrowImage.animate().alpha(0).setDuration(duration).start();
        }
        doubleDownLabel.animate().cancel();
        // Made visible so the fade-out is seen even if the label was hidden before.
        doubleDownLabel.setVisibility(VISIBLE);
        doubleDownLabel.animate().alpha(0)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // A view's property animator keeps its listener across later animate()
                        // calls; clearing it stops the fade-in in animateLabelIn from firing this
                        // end handler again and looping forever.
                        doubleDownLabel.animate().setListener(null);
                        doubleDownLabel.setText(message);
                        animateLabelIn(showDoubleDownArrow);
                    }

                });

    }
    /**
     * Fades the label to full opacity, and fades the arrow in too only when animateArrow is set.
     */
    private void animateLabelIn(boolean animateArrow) {

        int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        doubleDownLabel.animate().cancel();
        doubleDownLabel.setVisibility(VISIBLE);
        doubleDownLabel.animate().alpha(1).setDuration(duration);

        if (animateArrow) {
            doubleDownArrowImage.animate().cancel();
            doubleDownArrowImage.animate().alpha(1).setDuration(duration).start();
        }
    }

    public QuestionAnswerSelectState getSelectState() {
        return selectState;
    }

    public boolean isDoubleDown() {
        return selectState == QuestionAnswerSelectState.DoubleDown;
    }

    /**
     * Must be called after inflation and before setSelected or updateStatus. A null percentChosen
     * means results are not shown yet; isDoubleDown doubles the previewed points.
     */
    public void loadAnswer(Game game, User user, Question question, Answer answer, Integer percentChosen, long myDoubleDownCount, boolean isDoubleDown) {
        this.user = user;
        this.question = question;
        this.answer = answer;
        this.doubleDownCount = myDoubleDownCount;
        // Rewrites the shared pending color, so after this every row uses the latest game's
        // team-based fallback.
        BUBBLE_PENDING_BACKGROUND_COLOR = ColorHelper.getThemeColorWithDefault(
                getContext(),
                R.attr.questionScreenPointBubblePendingBackgroundColor,
                game.getTeamColorWithBrightnessPct(80)
        );

        answerText.setText(answer.getText());
        answerText.setTextColor(ANSWER_TEXT_COLOR);
        doubleDownLabel.setTextColor(ANSWER_TEXT_COLOR);
        answerResultLbl.setTextColor(YOUR_ANSWER_LABEL_COLOR);

        // Update the points (including double-downs)
        updatePointsLabel(isDoubleDown, true);

        // A non-null percentage shows the results bar and hides the double-down label; null does
        // the reverse. setSelected only runs its double-down logic while the label is not GONE, so
        // passing a percentage turns that logic off.
        resultsView.setVisibility(percentChosen != null ? VISIBLE : GONE);
        doubleDownLabel.setVisibility(percentChosen == null ? VISIBLE : GONE);

        if (percentChosen != null) {
            answerPct.setText(percentChosen.toString() + "%");

            answerBarFill.setBackgroundColor(ColorHelper.getThemeColorWithDefault(
                    getContext(),
                    R.attr.questionScreenProgressBarProgressColor,
                    game.getTeamColorWithBrightnessPct(80)
            ));
            answerBarTrack.setBackgroundColor(ColorHelper.getThemeColorWithDefault(
                    getContext(),
                    R.attr.questionScreenProgressBarTrackColor,
                    Color.parseColor("#5c5c5c")
            ));

            // For example, 35 becomes 0.35, which onDraw multiplies by the results view width.
            fillPct = (float) percentChosen / 100f;

            // The doubled-points pill appears next to the results only for an answer already saved
            // as a double down.
            if (isDoubleDown) {
                doubleDownView.setVisibility(VISIBLE);
            }
        } else {
            doubleDownLabel.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // We don't know how wide we are until we are laid out, so we need to re-layout
        // the fill every time we draw to take into account the size of the track.
        ViewGroup.LayoutParams params = answerBarFill.getLayoutParams();
        // For example, a results view 400px wide with fillPct 0.35 gives a fill 140px wide;
        // because setLayoutParams requests a new layout, this is recomputed on every draw.
        params.width = (int)((float)resultsView.getWidth() * fillPct);
        answerBarFill.setLayoutParams(params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to happen here rather than in the constructor, because the child views exist
        // only once inflation has finished; every other method that touches them depends on this
        // having run.
        ButterKnife.bind(this);

        scaleInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_in);
        // The layout's background for this view must be a GradientDrawable, or this cast throws
        // ClassCastException.
        doubleDownBackground = (GradientDrawable)doubleDownView.getBackground();
        // The arrow starts fully transparent; animateLabel and animateLabelIn fade it in and out.
        doubleDownArrowImage.setAlpha(0);
    }

    /**
     * Only stores the state; the row changes appearance on the next setSelected call.
     */
    public void setSelectState(QuestionAnswerSelectState selectState) {
        this.selectState = selectState;
    }

    /**
     * Restyles the row the player picked, then runs the double-down transition that matches
     * selectState, and finally sets the background and result label from the answer status.
     */
    public void setSelected(Game game, QuestionStatus answerStatus) {
        Timber.i("Loading question row with status : %s", answerStatus);

        // Update the appearance of the row
        updateStatus(game, answerStatus);

        // Animate the transition from a normal point bubble to double-down mode.
        if (!question.isCountdown()) {
            // The label is GONE only when loadAnswer received a percentage, so rows that show
            // results skip the double-down transitions.
            if (doubleDownLabel.getVisibility() != GONE) {
                boolean doEnableDoubleDown = enableDoubleDown();
                boolean doAllowDoubleDown = allowDoubleDown();
                if (doEnableDoubleDown) {
                    doubleDownView.setVisibility(INVISIBLE);

                    String labelText = getResources().getString(R.string.tap_to_double_down);
                    // If the label is partly visible, the old text is faded out before the new
                    // text fades in; otherwise the text is set directly while the label fades in.
                    if (doubleDownLabel.getAlpha() > 0) {
                        animateLabel(labelText, true, true);
                    } else {
                        animateLabelIn(true);
                        doubleDownLabel.setText(labelText);
                    }
                } else if (doAllowDoubleDown) {
                    // The two format arguments are the number of double downs left after this one
                    // and a plural suffix: a count of 3 gives 2 with "s", and a count of 2 gives 1
                    // with "".
                    doubleDownView.setVisibility(VISIBLE);

                    // Show how many double downs remain after this one
                    String labelText = String.format(
                            getResources().getString(R.string.tap_to_remove),
                            (doubleDownCount - 1), ((doubleDownCount - 1) == 1) ? "" : "s");

                    // Animate the points
                    animateDoubleDownView();
                    animateLabel(labelText, true, false);
                    updatePointsLabel(true, true);
                } else {
                    // Reached when no double downs are left or the state is neither eligible nor
                    // DoubleDown; the points are shown undoubled and the arrow is not brought
                    // back.
                    String message = getResources().getString(R.string.sorry_out_of_double_downs);
                    updatePointsLabel(false, true);
                    animateLabelIn(false);
                    doubleDownLabel.setText(message);
                }
            }
        } else {
            // Countdown questions never offer a double down, so the points are always shown
            // undoubled.
            updatePointsLabel(false, true);
        }

        // A correct answer gets the themed or team-tinted background; every other status gets the
        // SELECTED_COLOR highlight.
        if (answerStatus == QuestionStatus.Correct) {
            setCorrectAnswerBackground(game);

            answerResultLbl.setText(getContext().getString(R.string.question_answer_row_correct_label));
        } else {
            setBackgroundColor(SELECTED_COLOR);
            answerResultLbl.setText(getContext().getString(R.string.question_answer_row_your_answer_label));
        }

        // Hide the answer result label when the question is pending
        boolean answerIsPending = (answerStatus == QuestionStatus.Pending);
        // Hidden while pending because the outcome is not yet known.
        answerResultLbl.setVisibility(answerIsPending ? GONE : VISIBLE);
    }

    /**
     * Marks the correct answer on a row the player did not pick. updateStatus with Correct clears
     * every animation and starts no pulse. The bubble colors then switch to the pending colors,
     * and setColorFilter without a mode uses SRC_ATOP rather than MULTIPLY. The pending bubble
     * replaces the ring, but it stays still because no pulse was started.
     */
    public void setUnchosenCorrect(Game game) {
        // Update visuals and status auto-magically
        updateStatus(game, QuestionStatus.Correct);

        // Update the pending bubble/answer bg colors
        bubbleInnerImage.setColorFilter(BUBBLE_PENDING_BACKGROUND_COLOR);
        bubbleRingImage.setColorFilter(BUBBLE_PENDING_BACKGROUND_COLOR);
        bubblePendingImage.setColorFilter(BUBBLE_PENDING_BACKGROUND_COLOR);
        answerPoints.setTextColor(BUBBLE_PENDING_TEXT_COLOR);

        // Show the pending bubbles
        bubbleRingImage.setVisibility(View.GONE);
        bubblePendingImage.setVisibility(View.VISIBLE);

        setCorrectAnswerBackground(game);
        answerText.setTextColor(ANSWER_SELECTED_COLOR);
        answerResultLbl.setText(getContext().getString(R.string.question_answer_row_correct_label));
        answerResultLbl.setTextColor(Color.WHITE);
        answerResultLbl.setVisibility(View.VISIBLE);
        doubleDownBackground.setColor(Color.WHITE);
    }

    // Resets any changes that updateStatus may have made for double downs
    public void setUnselected(Game game) {
        this.selectState = QuestionAnswerSelectState.None;
        // Alpha 0 rather than GONE keeps setSelected's visibility check passing, so the next
        // selection fades the label back in through animateLabelIn.
        doubleDownLabel.setAlpha(0);
        doubleDownView.setVisibility(INVISIBLE);
        doubleDownArrowImage.setAlpha(0);

        updateStatus(game, QuestionStatus.InvalidIncorrect);
        setBackgroundColor(Color.TRANSPARENT);
        answerResultLbl.setVisibility(GONE);
    }

    public void updatePoints() {
        // Passes isPreview false, so no user is handed to getPointValueOfAnswer; the points are
        // doubled while the row is in DoubleDown state.
        updatePointsLabel(isDoubleDown(), false);
    }

    /**
     * Correct and InvalidIncorrect each get their own static colors with the ring bubble. Any
     * other status, such as Pending, gets the pending colors, the pending bubble and a pulse.
     */
    public void updateStatus(Game game, QuestionStatus answerStatus) {
        // Update the style of the circular bubble and its text label
        // depending on the answer status

        // Cancel any existing animations
        bubblePendingImage.clearAnimation();
        // Clearing here stops an earlier pending pulse when the status moves on; without it the
        // bubbles would keep pulsing after the status changed.
        bubbleInnerImage.clearAnimation();
        doubleDownView.clearAnimation();

        if (answerStatus == QuestionStatus.Correct) {
            // Use correct colors for the bubble and bubble label
            bubbleInnerImage.setColorFilter(BUBBLE_CORRECT_BACKGROUND_COLOR, PorterDuff.Mode.MULTIPLY);
            bubbleRingImage.setColorFilter(BUBBLE_CORRECT_BACKGROUND_COLOR, PorterDuff.Mode.MULTIPLY);
            bubblePendingImage.setColorFilter(BUBBLE_CORRECT_BACKGROUND_COLOR, PorterDuff.Mode.MULTIPLY);
            answerPoints.setTextColor(BUBBLE_CORRECT_TEXT_COLOR);

            doubleDownBackground.setColor(BUBBLE_CORRECT_BACKGROUND_COLOR);

            // Show the ring bubbles
            bubbleRingImage.setVisibility(View.VISIBLE);
            bubblePendingImage.setVisibility(View.GONE);
        } else if (answerStatus == QuestionStatus.InvalidIncorrect) {
            // Use standard inactive colors for the bubble and bubble label
            bubbleInnerImage.setColorFilter(BUBBLE_INACTIVE_BACKGROUND_COLOR, PorterDuff.Mode.MULTIPLY);
            bubbleRingImage.setColorFilter(BUBBLE_INACTIVE_BACKGROUND_COLOR, PorterDuff.Mode.MULTIPLY);
            bubblePendingImage.setColorFilter(BUBBLE_INACTIVE_BACKGROUND_COLOR, PorterDuff.Mode.MULTIPLY);
            answerPoints.setTextColor(BUBBLE_INACTIVE_TEXT_COLOR);

            doubleDownBackground.setColor(BUBBLE_INACTIVE_BACKGROUND_COLOR);

            // Show the ring bubbles
            bubbleRingImage.setVisibility(View.VISIBLE);
            bubblePendingImage.setVisibility(View.GONE);
        } else {
            // Use the pending colors for the bubble and bubble label
            bubbleInnerImage.setColorFilter(BUBBLE_PENDING_BACKGROUND_COLOR, PorterDuff.Mode.MULTIPLY);
            bubbleRingImage.setColorFilter(BUBBLE_PENDING_BACKGROUND_COLOR, PorterDuff.Mode.MULTIPLY);
            bubblePendingImage.setColorFilter(BUBBLE_PENDING_BACKGROUND_COLOR, PorterDuff.Mode.MULTIPLY);
            answerPoints.setTextColor(BUBBLE_PENDING_TEXT_COLOR);

            doubleDownBackground.setColor(BUBBLE_PENDING_BACKGROUND_COLOR);

            // Show the pending bubbles
            bubbleRingImage.setVisibility(View.GONE);
            bubblePendingImage.setVisibility(View.VISIBLE);

            // Pulse the pending bubble
            Animation animation = new AlphaAnimation(1F, 0.4F);
            animation.setDuration(1000L);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            bubblePendingImage.startAnimation(animation);
            bubbleInnerImage.startAnimation(animation);

            // The double-down pill pulses as well only when this user's stored answer to the
            // question was doubled.
            if (question.getUserAnswer(user) != null && question.getUserAnswer(user).isDoubleDown()) {
                doubleDownView.startAnimation(animation);
            }
        }

        // Use strong highlight colors for correct and selected/pending answers
        if (answerStatus != QuestionStatus.InvalidIncorrect) {
            answerText.setTextColor(ANSWER_SELECTED_COLOR);
        } else {
            answerText.setTextColor(ANSWER_TEXT_COLOR);
        }
    }

    private void setCorrectAnswerBackground(Game game) {
        // If there is a specific "correct background" color defined in the theme, use this for the
        // background. Otherwise, derive it from the team color with partial transparency.
        TypedValue valueOut = new TypedValue();
        // resolveAttribute returns false when the theme does not define the attribute; when it
        // does, valueOut.data is used directly as the color.
        if (getContext().getTheme().resolveAttribute(R.attr.questionScreenCorrectAnswerHighlightColor, valueOut, true)) {
            setBackgroundColor(valueOut.data);
        } else {
            int teamColor = game.getTeamColorWithBrightnessPct(80);

            float[] hsv = new float[3];
            Color.colorToHSV(teamColor, hsv);
            // The alpha 255 * 40 / 100 is 102 in integer math, about 40 percent opaque, keeping
            // the hue, saturation and value of the team color.
            setBackgroundColor(Color.HSVToColor(255 * 40 / 100, hsv));
        }
    }
    /**
     * A preview passes the user to getPointValueOfAnswer, otherwise null, and a double down
     * doubles the result. For example, 600 points doubled become 1200, which is at least 1000 and
     * so uses 18sp, while 450 stays at 20sp.
     */
    private void updatePointsLabel(boolean isDoubleDown, boolean isPreview) {
        long numberPoints = question.getPointValueOfAnswer(answer, isPreview ? user : null);
        if (isDoubleDown) {
            numberPoints *= 2;
        }

        // Use a smaller text size so large point labels don't overflow
        if (numberPoints >= 1000L) {
            answerPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            answerPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        // Update the value
        answerPoints.setText(String.valueOf(numberPoints));
    }
}
