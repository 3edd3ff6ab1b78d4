/*
 * Flag that counts down to the next question. loadQuestion uses the question, its successor and
 * the stay-tuned text to decide whether the flag shows, colours it from the theme or team, and
 * starts a CountDownTimer through startTimer. Each tick rewrites the time text, and the finish
 * slides the flag off and tells the listener. The timer and the id of its question are shared
 * state: startTimer sets them, loadQuestion checks them, and only detaching the view clears the
 * timer.
 */
package com.ralvatro.ingame.common.views;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.core.StringUtil;

public class NextQuestionFlag extends RelativeLayout {

    @BindView(R.id.next_question_flag_text)
    protected TextView nextQuestionTextView;
    @BindView(R.id.next_question_flag_time)
    protected TextView nextQuestionTimeView;

    private CountDownTimer nextQuestionTimer;
    // The question whose countdown nextQuestionTimer runs.
    private String countdownQuestionId;
    /**
     * Optional. It is notified once at the end of each countdown that reaches onFinish.
     */
    private NextQuestionFlagListener listener;

    public interface NextQuestionFlagListener {
        void onNextQuestionTimerFinished();
    }

    public NextQuestionFlag(Context context) {
        this(context, null);
    }

    public NextQuestionFlag(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NextQuestionFlag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts hidden, and only loadQuestion makes it visible. Binding is skipped in the layout
        // editor, so the text fields stay null there.
        setVisibility(View.GONE);

        if(!isInEditMode()) {
            ButterKnife.bind(this);
        }
    }

    private void hide() {
        // Slides left by its own width. Fill-after keeps it off-screen while visibility stays
        // VISIBLE, until loadQuestion clears it.
        TranslateAnimation animate = new TranslateAnimation(0, 0 - getWidth(), 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        this.startAnimation(animate);
        updateTimeText(0);
    }

    private void startTimer(Question question) {

        final long tickIntervalMillis = 1000L;
        final int trailerTime = 3;

        // Rounds to the nearest second: 90400 ms gives 90. -2500 ms gives -2, because Math.round
        // rounds halves up.
        int seconds = Math.round(question.getNextQuestionMillisec() / 1000f);

        // Add the trailer to the countdown
        if(seconds < 0 -trailerTime) {
            this.setVisibility(GONE);
            return;
        } else {
            updateTimeText(seconds);
        }

        // Gives at least 3 seconds of countdown: -2 becomes 3000 ms, and 90 becomes 90000 ms.
        long millisInFuture = Math.max(trailerTime, seconds) * 1000L;

        // Stored with the timer, so a reload of the same question keeps this countdown running.
        this.countdownQuestionId = question.getId();
        this.nextQuestionTimer = new CountDownTimer(millisInFuture, tickIntervalMillis) {
            @Override
            public void onFinish() {
                // hide() writes "Coming!" before the listener runs.
                cancel();
                hide();

                if (NextQuestionFlag.this.listener != null)
                    NextQuestionFlag.this.listener.onNextQuestionTimerFinished();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Floors the remaining time, so 89600 ms shows 89 seconds, which reads "1:29".
                int seconds = (int) Math.floor(millisUntilFinished / 1000f);
                updateTimeText(seconds);
            }
        }.start();
    }

    private void updateTimeText(int seconds) {
        if(seconds > 0) {
            // Minutes and zero-padded seconds: 75 gives "1:15". Zero or negative values show
            // "Coming!" instead.
            this.nextQuestionTimeView.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
        } else {
            this.nextQuestionTimeView.setText("Coming!");
        }
    }

    public void loadQuestion(Question question, Game game) {
        // A countdown for an earlier question stops here, so it neither hides the flag nor
        // notifies the listener for this one. The countdown of this question goes on when its data
        // is loaded again.
        if (nextQuestionTimer != null) {
            // The early return also applies after this question's countdown has finished, since
            // only onDetachedFromWindow clears the timer.
            if (question.getId().equals(countdownQuestionId)) {
                return;
            }
            nextQuestionTimer.cancel();
        }

        // The next question is looked up by this question's number plus one. If it exists, the
        // flag shows only when that question can be answered anytime. If it doesn't, the flag
        // shows only when this question has stay-tuned text.
        Question nextQuestion = game.getQuestionByNumber(question.getQuestionNumberValue() + 1);
        if(nextQuestion != null) {
            if(!nextQuestion.canAnswerAnytime()) {
                setVisibility(GONE);
                return;
            }
        } else {
            if(StringUtil.isEmptyOrNull(question.getStayTunedText())) {
                setVisibility(GONE);
                return;
            }
        }


        nextQuestionTextView.setTextColor(ColorHelper.getThemeColorWithDefault(getContext(), R.attr.questionCountdownTextColor, Color.WHITE));
        nextQuestionTimeView.setTextColor(ColorHelper.getThemeColorWithDefault(getContext(), R.attr.questionCountdownTextColor, Color.WHITE));

        int bckColor = ColorHelper.getThemeColorWithDefault(getContext(), R.attr.questionCountdownBackgroundColor, question.getGame().getTeamColorWithBrightnessPct(60));
        // Keeps the colour but sets alpha to 230 of 255, so the background is slightly
        // translucent.
        setBackgroundColor(Color.argb(230, Color.red(bckColor), Color.green(bckColor), Color.blue(bckColor)));

        // Drops the slide-off that hide() left filled after an earlier countdown.
        clearAnimation();
        setVisibility(View.VISIBLE);

        startTimer(question);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached flag's countdown stops; the next loadQuestion starts a new one.
        if (nextQuestionTimer != null) {
            nextQuestionTimer.cancel();
            nextQuestionTimer = null;
        }
        super.onDetachedFromWindow();
    }

    public void setListener(NextQuestionFlagListener listener) {
        this.listener = listener;
    }

}
