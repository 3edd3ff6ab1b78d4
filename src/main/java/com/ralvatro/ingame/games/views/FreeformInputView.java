/*
 * A numeric free-answer input for one question. The user types a number, and the view shows a
 * range around it, a points bubble and a double-down toggle. onFinishInflate binds the child views
 * and reads theme colors into shared static fields. setupGameAndQuestion must run before non-empty
 * text or clicks are handled, because both read the stored question's first answer. Each edit goes
 * to the weakly held listener, whose canDoubleDown, isDoubleDown and getPointsMessage decide which
 * message, points and double-down state the animations show.
 */
package com.ralvatro.ingame.games.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.helpers.PixelHelper;
import com.ralvatro.ingame.common.models.Answer;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class FreeformInputView extends RelativeLayout implements TextWatcher
{
    private static final String SAVED_ANSWER = "answer";
    /**
     * These colors are static, so all instances share them, and the last view to inflate or run
     * setupGameAndQuestion sets the values every instance uses.
     */
    static int PENDING_ANSWER_COLOR;
    static int CORRECT_ANSWER_COLOR;
    static int ANSWER_COLOR;
    static int ANSWER_TEXT_COLOR;
    static int CORRECT_ANSWER_TEXT_COLOR;
    static int PENDING_ANSWER_TEXT_COLOR;
    static int ANSWER_BACKGROUND_COLOR;

    @BindView(R.id.freeform_input_double_down_label) protected TextView doubleDownLabel;
    @BindView(R.id.freeform_input_view_bubble_ring) protected ImageView bubbleRing;
    @BindView(R.id.freeform_input_view_bubble_inner) protected ImageView bubbleInner;
    @BindView(R.id.new_question_double_down_view) protected RelativeLayout doubleDownView;
    @BindView(R.id.new_question_free_bar) protected View answerBarBackgroundView;
    @BindView(R.id.freeform_input_view_bubble_pending) protected ImageView bubblePending;
    @BindView(R.id.new_question_free_message) protected TextView messageView;
    @BindView(R.id.double_down_arrow_image) protected ImageView doubleDownArrowImage;
    @BindView(R.id.new_question_free_field) protected EditText freeformField;
    @BindView(R.id.new_question_free_points) protected TextView freePoints;
    @BindView(R.id.new_question_range_bottom) protected TextView bottomRange;
    @BindView(R.id.new_question_range_top) protected TextView topRange;

    /**
     * Held weakly so this view does not keep the listener alive. It is null until setListener and
     * again after clearListener, and each use checks for that null first.
     */
    private WeakReference<FreeformInputViewListener> listener;
    /**
     * Cast from the double-down view's background in onFinishInflate, so that background must be a
     * GradientDrawable. setColor on it recolors the view in place.
     */
    protected GradientDrawable doubleDownBackground;
    /**
     * Loaded once in onFinishInflate and reused by each animateDoubleDownView call.
     */
    private Animation scaleInAnimation;
    private Question question;
    private Game game;

    /**
     * Callbacks from the host: the three queries decide what the view shows, and the three void
     * methods report an unparseable answer, a click and each text edit.
     */
    public interface FreeformInputViewListener
    {
        boolean canDoubleDown();
        String getPointsMessage();
        boolean isDoubleDown();

        void cantProcessAnswer();
        void onContentClicked();
        void hasAnswerChange(String answer);
    }

    public FreeformInputView(Context context)
    {
        this(context, null);
    }

    public FreeformInputView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FreeformInputView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Stops any blink or scale-in on the double-down view. The null check covers a detach
        // before the views were bound.
        if (doubleDownView != null) {
            doubleDownView.clearAnimation();
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Binds the annotated child fields; every later line here reads them, so this must come
        // first.
        ButterKnife.bind(this);

        doubleDownBackground = (GradientDrawable)doubleDownView.getBackground();

        bubbleRing.setVisibility(View.VISIBLE);
        bubblePending.setVisibility(View.GONE);

        // Each color comes from the current theme attribute, with the given fallback when the
        // theme lacks it.
        ANSWER_BACKGROUND_COLOR = ColorHelper.getThemeColorWithDefault(getContext(),
                    R.attr.questionScreenNumericAnswerBackgroundColor, Color.parseColor("#333333"));
        ANSWER_COLOR = ColorHelper.getThemeColorWithDefault(getContext(),
                    R.attr.questionScreenPointBubbleInactiveBackgroundColor, Color.WHITE);
        CORRECT_ANSWER_TEXT_COLOR = ColorHelper.getThemeColorWithDefault(getContext(),
                    R.attr.questionScreenPointBubbleCorrectTextColor, Color.BLACK);
        PENDING_ANSWER_TEXT_COLOR = ColorHelper.getThemeColorWithDefault(getContext(),
                    R.attr.questionScreenPointBubblePendingTextColor, Color.BLACK);
        ANSWER_TEXT_COLOR = ColorHelper.getThemeColorWithDefault(getContext(),
                    R.attr.questionScreenPointBubbleInactiveTextColor, Color.BLACK);

        answerBarBackgroundView.setBackgroundColor(ANSWER_BACKGROUND_COLOR);

        // Registers this view as the watcher, so every edit of the field reaches afterTextChanged.
        freeformField.addTextChangedListener(this);
        freeformField.requestFocus();

        // Arrow and label start transparent; animateLabelIn fades them in only when double down is
        // offered.
        doubleDownArrowImage.setAlpha(0f);
        doubleDownLabel.setAlpha(0f);

        doubleDownLabel.setTextColor(ANSWER_TEXT_COLOR);

        // Runs the text handler once for the current text. With an empty field it returns early,
        // and no listener is set yet to notify.
        afterTextChanged(freeformField.getText());

        setOnClickListener(new OnPointViewClickListener());

        scaleInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_in);
    }

    public void clearListener()
    {
        // After this, edits and clicks neither notify nor consult anyone.
        listener = null;
    }

    public void setListener(FreeformInputViewListener listener)
    {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * The question must have at least one answer, and only the first from its iterator supplies
     * the points and value shown.
     */
    public void setupGameAndQuestion(Game game, Question question)
    {
        this.game = game;
        this.question = question;

        // Both fallbacks are the team color at 80% brightness, so a theme without these attributes
        // gets team-colored bubbles.
        CORRECT_ANSWER_COLOR     = ColorHelper.getThemeColorWithDefault(getContext(),
                    R.attr.questionScreenPointBubbleCorrectBackgroundColor, game.getTeamColorWithBrightnessPct(80));
        PENDING_ANSWER_COLOR     = ColorHelper.getThemeColorWithDefault(getContext(),
                    R.attr.questionScreenPointBubblePendingBackgroundColor, game.getTeamColorWithBrightnessPct(80));

        // MULTIPLY tints the bubble images by the pending color.
        bubbleInner.setColorFilter(PENDING_ANSWER_COLOR, PorterDuff.Mode.MULTIPLY);
        bubbleRing.setColorFilter(PENDING_ANSWER_COLOR, PorterDuff.Mode.MULTIPLY);
        bubblePending.setColorFilter(PENDING_ANSWER_COLOR, PorterDuff.Mode.MULTIPLY);
        freePoints.setTextColor(PENDING_ANSWER_TEXT_COLOR);

        doubleDownBackground.setColor(PENDING_ANSWER_COLOR);

        String noAnswerMessage = getResources().getString(R.string.new_question_free_message);
        Answer answer = question.getAnswers().iterator().next();
        messageView.setText(String.format(noAnswerMessage, answer.getPoints(), answer.getValue()));
        freePoints.setText(String.valueOf(answer.getPoints()));
    }

    /**
     * Shows an earlier answer read-only. Loading the text runs afterTextChanged as typing would,
     * then the field is disabled, the ring is swapped for the pending bubble and a blink starts.
     * These color filters use ImageView's default mode instead of MULTIPLY.
     */
    public void setupAlreadyAnswered(String ourOldAnswer)
    {
        loadAnswer(ourOldAnswer);
        freeformField.setFocusable(false);
        freeformField.setEnabled(false);

        bubbleRing.setVisibility(View.GONE);
        bubblePending.setVisibility(View.VISIBLE);
        bubblePending.setColorFilter(PENDING_ANSWER_COLOR);
        bubbleInner.setColorFilter(PENDING_ANSWER_COLOR);
        doubleDownBackground.setColor(PENDING_ANSWER_COLOR);
        freePoints.setTextColor(PENDING_ANSWER_TEXT_COLOR);

        // Fades from full to 40% opacity over one second and back, without end. One animation
        // object drives every view started below until it is cleared.
        AlphaAnimation blink = new AlphaAnimation(1.0f, 0.4f);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        blink.setDuration(1000);

        bubbleInner.startAnimation(blink);
        bubblePending.startAnimation(blink);
        // The double-down view blinks only when it is showing.
        if (doubleDownView.getVisibility() == View.VISIBLE) {
            doubleDownView.startAnimation(blink);
        }
    }

    /**
     * Restores a known double-down state: it runs the two-argument setup, then shows or hides the
     * double-down view and scales the points, so a first answer worth 300 shows 600 when doubled.
     * The message is hidden.
     */
    public void setupGameAndQuestion(Game game, Question question, boolean doubleDown)
    {
        setFocusable(false);
        setupGameAndQuestion(game, question);

        doubleDownView.setVisibility(doubleDown ? VISIBLE : View.INVISIBLE);

        int multiplier = doubleDown ? 2 : 1;
        updatePointsLabel(question.getAnswers().iterator().next().getPoints() * multiplier);

        messageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Clearing and then requesting focus puts focus back on the field before the input method is
     * asked to show the keyboard for it.
     */
    public void clearFocus(InputMethodManager imm)
    {
        freeformField.clearFocus();
        freeformField.requestFocus();
        imm.showSoftInput(freeformField, 0);
    }

    public String getAnswer() {
        return freeformField.getText().toString();
    }

    public void loadAnswer(String yourOldAnswer) {
        freeformField.setText(yourOldAnswer);
    }

    /**
     * Clearing first replaces any blink or earlier scale-in, so the scale-in restarts from its
     * beginning.
     */
    private void animateDoubleDownView()
    {
        doubleDownView.clearAnimation();
        doubleDownView.startAnimation(scaleInAnimation);
    }

    /**
     * Cross-fades the message. Arrow, label and message fade to 0, and only when the message fade
     * ends are the new text set and animateLabelIn called, so the text never changes while it is
     * visible.
     */
    private void animateLabel(final String message, final boolean animateIn, final boolean showDoubleDownArrow)
    {
        int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        // Each fade cancels the running one first, so quick repeated calls do not stack
        // animations.
        doubleDownArrowImage.animate().cancel();
        doubleDownArrowImage.animate().alpha(0f).setDuration(duration).start();
        doubleDownLabel.animate().cancel();
        doubleDownLabel.animate().alpha(0f).setDuration(duration).start();

        messageView.animate().cancel();
        messageView.setVisibility(View.VISIBLE);
        messageView.animate().alpha(0f).setDuration(duration)
            .setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    // A view's animator is reused by later animate() calls, so the listener is
                    // removed to keep this end callback from running again.
                    messageView.animate().setListener(null);
                    messageView.setText(message);
                    animateLabelIn(showDoubleDownArrow);
                }
            })
            .start();
    }

    /**
     * Fades the message back in, centered with a 40dp left margin. With showDoubleDown it is
     * instead left-aligned with an 85dp margin while the arrow and label fade in.
     */
    private void animateLabelIn(boolean showDoubleDown)
    {
        int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        messageView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)messageView.getLayoutParams();
        // Only the left margin changes; top, right and bottom are kept from the current params.
        params.setMargins((int)PixelHelper.convertDpToPixel(40f, getContext()), params.topMargin, params.rightMargin, params.bottomMargin);

        messageView.animate().cancel();
        messageView.setVisibility(View.VISIBLE);
        messageView.animate().alpha(1f).setDuration(duration).start();

        if ( showDoubleDown ) {
            messageView.setGravity(Gravity.LEFT);
            params.setMargins((int)PixelHelper.convertDpToPixel(85f, getContext()), params.topMargin, params.rightMargin, params.bottomMargin);

            doubleDownArrowImage.animate().cancel();
            doubleDownArrowImage.animate().alpha(1f).setDuration(duration).start();
            doubleDownLabel.animate().cancel();
            doubleDownLabel.animate().alpha(1f).setDuration(duration).start();
        }
    }

    /**
     * Values of 1000 or more use 18dp text instead of 20dp. For example, 500 doubled to 1000 drops
     * to 18dp.
     */
    private void updatePointsLabel(int points)
    {
        if ( points >= 1000 ) {
            freePoints.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f);
        } else {
            freePoints.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20f);
        }

        freePoints.setText(String.valueOf(points));
    }

    /**
     * Only afterTextChanged acts on edits; the other two TextWatcher callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * Reports every edit, empty ones too, to the listener. For a number it shows the typed value
     * plus and minus the first answer's value, with the lower end floored at 0. Typing 50 with
     * value 20 shows 30 to 70, and typing 10 shows 0 to 30.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        try {
            String str = s.toString();
            if ( listener != null ) {
                listener.get().hasAnswerChange(str);
            }

            if ( str.isEmpty() ) {
                return;
            }

            // parseInt throws on non-digits or values outside int range, and the catch below turns
            // that into cantProcessAnswer.
            int answer = Integer.parseInt(str);
            Answer actualAnswer = question.getAnswers().iterator().next();

            // The value is widened with longValue, so the sum is computed in long.
            topRange.setText(String.valueOf(answer + actualAnswer.getValue().longValue()));
            bottomRange.setText(String.valueOf(Math.max(0L, answer - actualAnswer.getValue().longValue())));

            // Every non-empty edit restarts the label animation while a listener is set.
            if ( listener == null ) {
                return;
            }
            // If double down is still available, the listener's message is shown with the arrow.
            // Otherwise an out-of-double-downs message is shown without it.
            if ( listener.get().canDoubleDown() ) {
                animateLabel(listener.get().getPointsMessage(), true, true);
            } else {
                animateLabel(getResources().getString(R.string.sorry_out_of_double_downs), true, false);
            }

        } catch (Exception ex) {
            // Any failure above is logged and reported to the listener, if one is set.
            Timber.e("Error parsing %s", ex);
            if ( listener != null ) {
                listener.get().cantProcessAnswer();
            }
        }
    }

    /**
     * A click toggles double down. canDoubleDown and isDoubleDown are read before
     * onContentClicked, so the branch follows the state before the click. The message is read
     * after it, so it reflects the new state. If neither flag is set, nothing visible changes.
     */
    public class OnPointViewClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if ( listener != null ) {
                int basePoints = question.getAnswers().iterator().next().getPoints();
                boolean couldDoubleDown = listener.get().canDoubleDown();
                boolean wasDoubleDown = listener.get().isDoubleDown();
                listener.get().onContentClicked();

                final String message = listener.get().getPointsMessage();

                if ( couldDoubleDown ) {
                    // activate double down view
                    doubleDownView.setVisibility(View.VISIBLE);
                    updatePointsLabel(basePoints * 2);

                    animateDoubleDownView();
                    // While doubled, the arrow and label stay hidden; deactivating brings them
                    // back.
                    animateLabel(message, true, false);
                } else if ( wasDoubleDown ) {
                    // de-activate double down view
                    doubleDownView.setVisibility(View.INVISIBLE);
                    updatePointsLabel(basePoints);

                    animateLabel(message, true, true);
                }
            }
        }
    }

    /**
     * Clears only the field's focus. The null check covers calls while the fields are unbound.
     */
    @Override
    public void clearFocus()
    {
        if ( freeformField != null ) {
            freeformField.clearFocus();
        }
    }
}
