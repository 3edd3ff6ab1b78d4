/*
 * Banner that shows a question's stay-tuned text with a short countdown. loadQuestion hides it
 * when there is no such text, or when the next question exists but cannot be answered anytime.
 * Otherwise it sets the text and colours, shows the banner and calls startTimer. The timer counts
 * the shown time down for at most six seconds and then slides the banner up out of sight.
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

public class StayTunedView extends RelativeLayout {

    @BindView(R.id.stay_tuned_view_text)
    protected TextView stayTunedTextView;
    @BindView(R.id.stay_tuned_view_time)
    protected TextView stayTunedTimeView;

    public StayTunedView(Context context) {
        this(context, null);
    }

    public StayTunedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StayTunedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setVisibility(View.GONE);

        if(!isInEditMode()) {
            ButterKnife.bind(this);
        }
    }

    private void hide() {
        // Moves up by the view's own height. Fill-after keeps it there while visibility stays
        // VISIBLE.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 0 - getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        this.startAnimation(animate);
    }

    private void startTimer(Question question) {
        long millisInFuture = 0L;
        if(question.canAnswerAnytime()) {
            // Questions answerable anytime get a fixed 5 seconds. Other questions use the time
            // until the next question.
            millisInFuture = 5000L;
        } else {
            millisInFuture = question.getNextQuestionMillisec();
        }

        // Rounds up: 4200 ms gives 5 seconds, so the first text shows "0:05".
        int seconds = (int)(Math.ceil(millisInFuture / 1000f));
        // Only a negative time hides the banner. A time of 0 shows "0:00".
        if(seconds < 0) {
            this.setVisibility(GONE);
            return;
        } else {
            updateTimeText(seconds);
        }

        final long tickIntervalMillis = 1000L;
        final int finalSeconds = seconds;

        // Caps the timer at 6 seconds. For 90000 ms it runs 6000 ms, so the text goes from "1:30"
        // down to about "1:25" before the slide-up.
        final long timerMillis = Math.min(tickIntervalMillis * 6, millisInFuture);
        new CountDownTimer(timerMillis, tickIntervalMillis) {
            @Override
            public void onFinish() {
                hide();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed whole seconds, measured from the timer's own length. Long division
                // truncates first, so 1500 ms elapsed gives 1.
                int elapsedSeconds = Math.round((timerMillis - millisUntilFinished) / 1000);
                // Counts down from the rounded-up value computed above, not from the timer's
                // remaining time, so long waits show the real time to the next question.
                updateTimeText(finalSeconds - elapsedSeconds);
            }
        }.start();
    }

    private void updateTimeText(int seconds) {
        // Minutes and zero-padded seconds: 65 gives "1:05".
        this.stayTunedTimeView.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
    }

    public void loadQuestion(Question question, Game game) {
        if(StringUtil.isEmptyOrNull(question.getStayTunedText())) {
            setVisibility(GONE);
            return;
        }

        // Unlike NextQuestionFlag, a missing next question keeps the banner, since the stay-tuned
        // text was already checked above.
        Question nextQuestion = game.getQuestionByNumber(question.getQuestionNumberValue() + 1);
        if (nextQuestion != null) {
            if(!nextQuestion.canAnswerAnytime()) {
                setVisibility(GONE);
                return;
            }
        }

        this.stayTunedTextView.setText(question.getStayTunedText());
        this.stayTunedTextView.setTextColor(ColorHelper.getThemeColorWithDefault(getContext(), R.attr.questionCountdownTextColor, Color.WHITE));
        this.stayTunedTimeView.setTextColor(ColorHelper.getThemeColorWithDefault(getContext(), R.attr.questionCountdownTextColor, Color.WHITE));



        int bckColor = ColorHelper.getThemeColorWithDefault(getContext(), R.attr.questionCountdownBackgroundColor, question.getGame().getTeamColorWithBrightnessPct(60));
        // Alpha 230 of 255 over the theme or team colour, as in NextQuestionFlag.
        setBackgroundColor(Color.argb(230, Color.red(bckColor), Color.green(bckColor), Color.blue(bckColor)));


        setVisibility(View.VISIBLE);

        startTimer(question);
    }


}
