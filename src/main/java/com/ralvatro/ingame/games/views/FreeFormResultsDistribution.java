/*
 * Results panel for a numeric question that shows the correct answer, the user's guess and the
 * most popular answer, plus a bar chart of how many picked each answer. loadDistribution stores
 * the data, shows or hides the blocks and computes the lowest count and the count range used to
 * scale the bars. The bars are resized in layoutChart, which runs from onDraw because it needs the
 * measured height of chartLayout. The bars are the existing children of chartLayout, matched to
 * distribution values by index.
 */
package com.ralvatro.ingame.games.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.QuestionDistribution;
import com.ralvatro.ingame.common.models.QuestionDistributionValue;

import java.util.ArrayList;
import java.util.List;

public class FreeFormResultsDistribution extends RelativeLayout {
    @BindView(R.id.freeform_results_correct_value) protected TextView correctValue;
    @BindView(R.id.freeform_results_mostpopular_value) public TextView mostPopularValue;
    @BindView(R.id.freeform_chart_layout) public ViewGroup chartLayout;
    @BindView(R.id.freeform_chart_center_label) public TextView centerLabel;
    @BindView(R.id.freeform_results_distribution) public ViewGroup distributionPage;
    @BindView(R.id.freeform_chart_left_label) public TextView leftLabel;
    @BindView(R.id.freeform_chart_right_label) public TextView rightLabel;
    @BindView(R.id.freeform_results_your_guess_value) public TextView userValue;
    @BindView(R.id.freeform_results_your_guess_label) public TextView userLabel;
    @BindView(R.id.freeform_results_correct) protected View correctBlock;
    @BindView(R.id.freeform_results_your_guess) protected View yourGuessBlock;

    /**
     * Pixels added to every nonzero bar, and the full height of a bar whose count is 0.
     */
    final int MIN_HEIGHT = 3;

    /**
     * Count range (highest minus lowest) that bars are scaled by; minVal holds the lowest count.
     */
    private float chartScale;
    private QuestionDistribution distribution;
    private long minVal;
    /**
     * Both answers are stored as strings so they can be compared with each distribution value's
     * answer text.
     */
    private String userAnswer;
    private String correctAnswer;

    private int gameColor;

    public FreeFormResultsDistribution(Context context) {
        this(context, null);
    }

    public FreeFormResultsDistribution(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeFormResultsDistribution(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Lets onDraw run, which lays out the chart bars
        setWillNotDraw(false);
    }

    private void layoutChart() {
        // Does nothing until loadDistribution has supplied a distribution; after that, each call
        // sizes the bars from scratch.
        if (distribution == null) return;

        List<QuestionDistributionValue> values = new ArrayList<>(distribution.getDistribution());

        int childCount = chartLayout.getChildCount();

        // Measured height of the chart container at draw time.
        float availableHeight = chartLayout.getHeight();
        for (int i=0;i<childCount;i++) {

            View child = chartLayout.getChildAt(i);

            // If there are more bars than values, hide the extra bar.
            if (i >= values.size()) {
                // Extra bars are hidden by setting their height to 0 and painting them black.
                ViewGroup.LayoutParams childLayout = child.getLayoutParams();
                childLayout.height = 0;
                child.setLayoutParams(childLayout);
                child.setBackgroundColor(Color.BLACK);
                continue;
            }

            QuestionDistributionValue localValue = values.get(i);

            // Fraction of the range: 0 for the lowest count and 1 for the highest.
            float barHeightVal = (float)(localValue.getNum() - minVal) / chartScale;

            ViewGroup.LayoutParams childLayout = child.getLayoutParams();

            // Zero values get the minimum bar height
            if (localValue.getNum() == 0) {
                childLayout.height = MIN_HEIGHT;
            } else {
                // Example: lowest count 2, highest 12 (scale 10), this count 7 and a 200-pixel
                // chart give barHeightVal 0.5, calculatedHeight 20000, ceil(10000) = 10000, then
                // 10000 / 100 = 100, plus 3 makes 103 pixels.
                float calculatedHeight = availableHeight * 100;
                int barHeight = (int)Math.ceil(barHeightVal * calculatedHeight);
                barHeight = barHeight / 100;
                barHeight += MIN_HEIGHT;

                childLayout.height = barHeight;
            }

            child.setLayoutParams(childLayout);

            // The user's answer is checked first, so a correct guess shows in the game color. Bars
            // matching neither answer keep the background they already have.
            if (localValue.getAnswer().equals(userAnswer)) {
                child.setBackgroundColor(gameColor);
            } else if (localValue.getAnswer().equals(correctAnswer)) {
                child.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Must run after inflation because it writes to bound views; the bars are sized later, in
     * layoutChart.
     */
    public void loadDistribution(Game game, Long userGuess, Question question) {
        gameColor = ColorHelper.getThemeColorWithDefault(getContext(), R.attr.questionScreenNumericAnswerGraphYourAnswerColor, game.getTeamColorWithBrightnessPct(80));

        distribution = question.getDistribution();

        // This block is only ever made visible here, so when there is no correct value it keeps
        // its visibility from the layout.
        if (question.getCorrectAnswerValue() != null) {
            correctAnswer = String.valueOf(question.getCorrectAnswerValue());
            correctBlock.setVisibility(VISIBLE);
            correctValue.setText(correctAnswer);
        }

        if (userGuess == null) {
            yourGuessBlock.setVisibility(GONE);
        } else {
            yourGuessBlock.setVisibility(VISIBLE);
        }

        if (userGuess != null) {
            userLabel.setTextColor(gameColor);
            userValue.setTextColor(gameColor);
            userAnswer = String.valueOf(userGuess);
            userValue.setText(userAnswer);
        } else {
            // userAnswer is never null after this method, so the equals checks in layoutChart
            // compare against a string.
            userAnswer = "";
        }

        if (distribution != null) {
            distributionPage.setVisibility(VISIBLE);
            mostPopularValue.setText(String.valueOf(distribution.getMostPopular()));

            List<QuestionDistributionValue> values = new ArrayList<>(distribution.getDistribution());

            // Seeding both from the first value keeps negative or large counts correct; for an
            // empty list both stay 0.
            long maxVal = 0;
            long minVal = 0;

            boolean firstValue = true;

            for (QuestionDistributionValue value : distribution.getDistribution()) {
                if (firstValue) {
                    maxVal = value.getNum();
                    minVal = value.getNum();
                    firstValue = false;
                }

                if (value.getNum() > maxVal) {
                    maxVal = value.getNum();
                }

                if (value.getNum() < minVal) {
                    minVal = value.getNum();
                }
            }
            // Example: counts 4, 9 and 1 give a highest of 9, a lowest of 1 and a chartScale of 8.
            chartScale = maxVal - minVal;
            this.minVal = minVal;

            leftLabel.setText(values.get(0).getAnswer());
            // Uses the middle index, rounded down: 5 values give index 2, and 4 values give 1.5,
            // cast to 1.
            centerLabel.setText(values.get((int)((values.size()-1)/(double)2)).getAnswer());
            rightLabel.setText(values.get(values.size()-1).getAnswer());
        } else {
            distributionPage.setVisibility(GONE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes the bars again on every draw, using the current container height.
        layoutChart();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }
}
