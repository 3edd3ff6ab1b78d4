/*
 * One row of a question list, showing the question text, a status circle, a points label and an
 * optional double-down badge, with a vertical connector line drawn behind them. onSizeChanged
 * precomputes three line rectangles, and onDraw picks one of them from the first-row and last-row
 * flags so the line joins neighbouring rows. setPointsAndStatus records the double-down flag and
 * then calls updateStatus, which recolors the circle, badge and points for the status and starts a
 * pulsing animation while the status is pending. Colors come from theme attributes, with the
 * game's team color as the default for pending.
 */
package com.ralvatro.ingame.games.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.QuestionStatus;

import java.text.NumberFormat;

public class GameViewQuestionRow extends RelativeLayout {

    @BindView(R.id.game_view_question_row_circle_inner)
    protected ImageView circleInnerImage;
    @BindView(R.id.game_view_double_down_view)
    public RelativeLayout doubleDownView;
    @BindView(R.id.game_view_question_row_circle_selected)
    protected ImageView circleSelectedImage;
    @BindView(R.id.game_view_question_row_points)
    public TextView questionPoints;
    @BindView(R.id.game_view_question_row_circle_pending)
    protected ImageView circlePendingImage;
    @BindView(R.id.game_view_question_row_question)
    public TextView questionText;
    @BindView(R.id.double_down_view_label)
    public TextView doubleDownViewLabel;

    /**
     * Status colors; loadColors reloads them from the theme on every updateStatus call.
     */
    private int correctBackgroundColor;
    private int correctTextColor;
    /**
     * Background of doubleDownView, cached in onFinishInflate and recolored in place for each
     * status.
     */
    private GradientDrawable doubleDownBackground;
    /**
     * Pixels per dp, used to place the connector line between 50 and 51 dp.
     */
    private final float density;
    private int incorrectBackgroundColor;
    private int incorrectTextColor;
    private int pendingBackgroundColor;
    private int pendingTextColor;

    /**
     * The paint and rectangles are made once and reused, so onDraw creates no objects.
     */
    private final Paint vertLinePaint = new Paint();
    private final Rect fullVertLine = new Rect();
    private final Rect topVertLine = new Rect();
    private final Rect bottomVertLine = new Rect();

    /**
     * Decides whether the badge pulses during the pending animation; setPointsAndStatus sets it
     * before updateStatus reads it.
     */
    private boolean isDoubleDown = false;

    int currentHeight = 0;
    /**
     * Choose which part of the connector line onDraw paints; setQuestion clears both.
     */
    boolean isFirstRow = false;
    boolean isLastRow = false;

    public GameViewQuestionRow(Context context) {
        this(context, null);
    }

    public GameViewQuestionRow(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    @SuppressLint("StyleableRes")
    public GameViewQuestionRow(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // A ViewGroup such as RelativeLayout skips onDraw unless this is cleared, and the
        // connector line is drawn there.
        setWillNotDraw(false);
        density = getContext().getResources().getDisplayMetrics().density;
        vertLinePaint.setColor(Color.parseColor("#777777"));
    }

    private void loadColors(Game game) {
        // With no game, the colors loaded earlier are kept.
        if (game == null) return;

        correctBackgroundColor = ColorHelper.getThemeColorWithDefault(getContext(), R.attr.gameScreenPointBubbleCorrectBackgroundColor, Color.WHITE);
        incorrectBackgroundColor = ColorHelper.getThemeColorWithDefault(getContext(), R.attr.gameScreenPointBubbleIncorrectBackgroundColor, Color.parseColor("#666666"));
        // Pending is the only color whose default depends on the game.
        pendingBackgroundColor = ColorHelper.getThemeColorWithDefault(getContext(), R.attr.gameScreenPointBubblePendingBackgroundColor, game.getTeamColorWithBrightnessPct(80));
        correctTextColor = ColorHelper.getThemeColorWithDefault(getContext(), R.attr.gameScreenPointBubbleCorrectTextColor, Color.BLACK);
        incorrectTextColor = ColorHelper.getThemeColorWithDefault(getContext(), R.attr.gameScreenPointBubbleIncorrectTextColor, Color.BLACK);
        pendingTextColor = ColorHelper.getThemeColorWithDefault(getContext(), R.attr.gameScreenPointBubblePendingTextColor, Color.BLACK);
    }

    public boolean isDoubleDown() {
        return isDoubleDown;
    }

    public void onDraw(Canvas canvas) {
        // A row that is both first and last has no neighbour, so no line is drawn. A first row
        // gets the bottom half from the centre down, a last row the top half, and any other row
        // the full height.
        if (!(isFirstRow && isLastRow)) {
            if (isFirstRow) {
                canvas.drawRect(bottomVertLine, vertLinePaint);
            } else if (isLastRow) {
                canvas.drawRect(topVertLine, vertLinePaint);
            } else {
                canvas.drawRect(fullVertLine, vertLinePaint);
            }
        }
        // Children are drawn after onDraw, so the circle images sit on top of the line.
        super.onDraw(canvas);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // The cast requires the layout to give doubleDownView a GradientDrawable background;
        // updateStatus recolors it with setColor.
        doubleDownBackground = (GradientDrawable) doubleDownView.getBackground();
    }

    /**
     * The line runs from 50dp to 51dp. Example at density 2 and h = 101: x runs 100 to 102,
     * halfHeight is 50, and the bottom half ends at 101. For odd heights the bottom half is one
     * pixel taller than the top half.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        currentHeight = h;

        int vertLineStart = (int) (50f * density);
        int vertLineEnd = (int) (51f * density);
        fullVertLine.set(vertLineStart, 0, vertLineEnd, h);
        int halfHeight = (int) (h / 2.0);
        topVertLine.set(vertLineStart, 0, vertLineEnd, halfHeight);
        bottomVertLine.set(vertLineStart, halfHeight, vertLineEnd, h);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setDoubleDown(boolean isDoubleDown) {
        // Only stores the flag: it does not redraw or change the badge's visibility, and it takes
        // effect on the next updateStatus.
        this.isDoubleDown = isDoubleDown;
    }

    public void setFirstRow() {
        this.isFirstRow = true;
        // Redraw so onDraw switches to the shorter line.
        invalidate();
    }

    public void setLastRow() {
        this.isLastRow = true;
        invalidate();
    }

    public void setPointsAndStatus(Game game, int points, QuestionStatus status, boolean isDoubleDown) {
        // Stored before updateStatus because the pending branch reads it to decide whether the
        // badge pulses.
        this.isDoubleDown = isDoubleDown;
        updateStatus(game, status);
        doubleDownView.setVisibility(isDoubleDown ? VISIBLE : INVISIBLE);
        // Visibility uses the points passed in, before the reset below, so -1 with
        // InvalidIncorrect leaves the label hidden but set to "0".
        questionPoints.setVisibility(points >= 0 ? VISIBLE : INVISIBLE);
        if (status == QuestionStatus.InvalidIncorrect) {
            points = 0;
        }

        // Scores of 1000 and up are drawn at 16 dip instead of 20.
        if (points >= 1000) {
            questionPoints.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } else {
            questionPoints.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        }

        // NumberFormat.getInstance follows the device locale, unlike the footer's fixed Locale.US;
        // in a US locale 1500 shows as "1,500".
        questionPoints.setText(NumberFormat.getInstance().format(points));
    }

    /**
     * Clears the row-position flags without redrawing, so setFirstRow or setLastRow must be called
     * after this, not before.
     */
    public void setQuestion(Game game, Question question) {
        questionText.setText(String.format("%s. %s", question.getQuestionNumber(), question.getQuestion()));
        isFirstRow = false;
        isLastRow = false;
    }

    public void updateStatus(Game game, QuestionStatus status) {
        // Stops any pulse left from an earlier pending status before the new status is applied.
        circlePendingImage.clearAnimation();
        circleInnerImage.clearAnimation();
        doubleDownView.clearAnimation();

        loadColors(game);

        // Correct and InvalidIncorrect differ only in their colors: both hide the pending circle
        // and show the selected one. A status other than the three handled here only stops the
        // animations and reloads the colors.
        if (status == QuestionStatus.Correct) {
            doubleDownBackground.setColor(correctBackgroundColor);
            // MULTIPLY tints the circle image by the status color.
            circleInnerImage.setColorFilter(correctBackgroundColor, PorterDuff.Mode.MULTIPLY);
            circleSelectedImage.setColorFilter(correctBackgroundColor, PorterDuff.Mode.MULTIPLY);

            circlePendingImage.setVisibility(GONE);
            circleSelectedImage.setVisibility(VISIBLE);
            questionPoints.setTextColor(correctTextColor);
        }


        if (status == QuestionStatus.InvalidIncorrect) {
            doubleDownBackground.setColor(incorrectBackgroundColor);
            circleInnerImage.setColorFilter(incorrectBackgroundColor, PorterDuff.Mode.MULTIPLY);
            circleSelectedImage.setColorFilter(incorrectBackgroundColor, PorterDuff.Mode.MULTIPLY);

            circlePendingImage.setVisibility(GONE);
            circleSelectedImage.setVisibility(VISIBLE);
            questionPoints.setTextColor(incorrectTextColor);
        }

        if (status == QuestionStatus.Pending) {
            // Fades from full to 40% opacity over 1000 ms, then reverses, forever, so one
            // bright-dim-bright cycle takes 2 seconds. The same instance drives every pulsing
            // view, so they stay in step.
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.4f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(android.view.animation.Animation.INFINITE);
            animation.setDuration(1000);
            animation.setRepeatMode(android.view.animation.Animation.REVERSE);
            circlePendingImage.startAnimation(animation);
            circleInnerImage.startAnimation(animation);
            doubleDownBackground.setColor(pendingBackgroundColor);
            if (isDoubleDown) {
                doubleDownView.startAnimation(animation);
            }
            circleInnerImage.setColorFilter(pendingBackgroundColor, PorterDuff.Mode.MULTIPLY);
            circleSelectedImage.setVisibility(GONE);
            circlePendingImage.setVisibility(VISIBLE);
            circlePendingImage.setColorFilter(pendingBackgroundColor, PorterDuff.Mode.MULTIPLY);
            questionPoints.setTextColor(pendingTextColor);
        }
    }
}
