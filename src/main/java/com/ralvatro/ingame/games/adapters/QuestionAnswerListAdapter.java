/*
 * Backs a list of answer rows for one question, deciding for each row whether it is the user's
 * pick, the correct answer or neither, and, for past questions, what share of votes it got. The
 * host sets the user's selection, the double-down flag and the correct answer through setters,
 * then calls notifyDataSetChanged so that getView applies them again. Each row view handed out by
 * getView is remembered, so that on a new countdown question a 10 ms timer can refresh their
 * points on the main thread. dispose stops that timer, releases the rows and must be called when
 * the list goes away.
 */
package com.ralvatro.ingame.games.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.models.Answer;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.QuestionDistributionValue;
import com.ralvatro.ingame.common.models.QuestionStatus;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.core.QuestionAnswerSelectState;
import com.ralvatro.ingame.games.views.QuestionAnswerRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class QuestionAnswerListAdapter extends ArrayAdapter<Answer> {

	private Game game;
	private Question question;
	private User user;
	/**
	 * Vote counts per answer, looked up by answer value; it stays empty for new questions, which
	 * turns off percentages in getView.
	 */
	private List<QuestionDistributionValue> distributionValues = new ArrayList<>();
	/**
	 * Sum of every count in distributionValues, used as the divisor for each row's percentage.
	 */
	private long totalVotes;

	private boolean userAnswerIsDoubleDown = false;
	/**
	 * -1 means nothing is selected yet; actualCorrectAnswerValue uses the same sentinel for "not
	 * known yet".
	 */
	private long userSelectedAnswerValue = -1;
	private boolean isNewQuestion = false;
	private long actualCorrectAnswerValue = -1;

    /**
     * Tap state worked out by setUserSelectedAnswerValue and pushed to every row in getView.
     */
    private QuestionAnswerSelectState selectState = QuestionAnswerSelectState.None;

	private CountdownPointValueUpdateTimerTask _countdownPointValueUpdateTask;

    private long doubleDownCount;
    /**
     * Each row view returned by getView, kept so the countdown timer and dispose can reach them.
     */
    private ArrayList<QuestionAnswerRow> answerRows = new ArrayList<>();

	/**
	 * Same as the four-argument constructor, then records how many double downs the user has left,
	 * which every row receives in loadAnswer.
	 */
	public QuestionAnswerListAdapter(Context context, boolean isNewQuestion, Question question, Game game, long doubleDownCount)
	{
		this(context, isNewQuestion, question, game);
        this.doubleDownCount = doubleDownCount;
    }

	public QuestionAnswerListAdapter(Context context, boolean isNewQuestion, Question question, Game game)
	{
		// The answers are copied into a new list that the adapter owns.
		super(context, 0, new ArrayList<Answer>(question.getAnswers()));

		this.game = game;
		this.question = question;
		this.user = AppData.getInstance(context).getUser();
		this.isNewQuestion = isNewQuestion;

		// Percentages are only shown for questions that are not new and carry a distribution; for
		// example, counts 3, 1 and 0 give totalVotes 4.
		if (!this.isNewQuestion && this.question.getDistribution() != null) {
			distributionValues = new ArrayList<>(this.question.getDistribution().getDistribution());
			long total = 0;
			for (QuestionDistributionValue distrib : distributionValues)
				total += distrib.getNum();
			totalVotes = total;
		}

		// Only a new countdown question needs live point updates, so the task exists only then;
		// startUpdatingPoints and stopUpdatingPoints do nothing otherwise.
		if (this.question.isCountdown() && this.isNewQuestion) {
			_countdownPointValueUpdateTask = new CountdownPointValueUpdateTimerTask();
			_countdownPointValueUpdateTask.start();
		}
	}

	/**
	 * True only once the correct answer is known and differs from the pick; a user who picked
	 * nothing (-1) also counts as incorrect then.
	 */
	private boolean isUserIncorrect() {
		return actualCorrectAnswerValue != -1 && actualCorrectAnswerValue != userSelectedAnswerValue;
	}

	/**
	 * Can be called more than once, because the row list is emptied and the task reference is
	 * cleared after the first call.
	 */
	public void dispose() {
        stopUpdatingPoints();

	    for (QuestionAnswerRow row : answerRows)
	        row.dispose();
	    answerRows.clear();

		if (_countdownPointValueUpdateTask != null) {
			_countdownPointValueUpdateTask.dispose();
			_countdownPointValueUpdateTask = null;
		}
	}

	public long getUserSelectedAnswerValue() {
		return userSelectedAnswerValue;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		QuestionAnswerRow view = (QuestionAnswerRow) convertView;
		if (view == null) {
			view = (QuestionAnswerRow) LayoutInflater.from(parent.getContext()).inflate(R.layout.question_answer_row, parent, false);
		}

		Answer answer = getItem(position);

        long answerValue = answer.getValue();
		Integer votePercent = null;
		// The answer value is used directly as an index into the distribution list, so values must
		// match positions in it. With counts 3, 1 and 0, value 0 gets (3/4)*100 = 75 and value 1
		// gets 25; the int cast truncates, so 1 vote out of 3 gives 33.
		if (distributionValues.size() > 0) {
			QuestionDistributionValue currentDistribution = distributionValues.get((int)answerValue);
			if (currentDistribution != null) {
				votePercent = (int)(((float)currentDistribution.getNum() / (float)totalVotes) * 100f);
			}
		}

		view.setSelectState(selectState);
		// Only the user's chosen row shows the double-down marker.
		boolean isAnswerDoubleDown = (userSelectedAnswerValue == answerValue && userAnswerIsDoubleDown);

		view.loadAnswer(game, user, question, answer,
				votePercent, doubleDownCount, isAnswerDoubleDown);

		// A new question shows the pick as plainly selected; otherwise the pick is incorrect,
		// pending or correct by comparison with the known answer. Another row matching the correct
		// value is marked as the unchosen correct answer, and all other rows are unselected.
		if (userSelectedAnswerValue == answerValue) {
			// User's answer
			QuestionStatus status;
			if (isNewQuestion) {
				status = QuestionStatus.Selected;
			}
			else {
				if (isUserIncorrect()) {
					status = QuestionStatus.InvalidIncorrect;
				}
				else if (actualCorrectAnswerValue == -1) {
					status = QuestionStatus.Pending;
				}
				else {
					status = QuestionStatus.Correct;
				}
			}

			view.setSelected(game, status);
		}
		else if (actualCorrectAnswerValue == answerValue) {
			// Actual correct answer
			view.setUnchosenCorrect(game);
		}
		else {
			view.setUnselected(game);
		}

        // The contains check keeps a recycled view from being registered twice.
        if (!answerRows.contains(view))
            answerRows.add(view);
		return view;
	}

	public boolean isDoubleDown() {
	    return selectState == QuestionAnswerSelectState.DoubleDown;
    }

	public boolean isUserAnswerIsDoubleDown() {
		return userAnswerIsDoubleDown;
	}

	public void setActualCorrectAnswerValue(long actualCorrectAnswer) {
		this.actualCorrectAnswerValue = actualCorrectAnswer;
	}

	public void setUserAnswerIsDoubleDown(boolean userAnswerIsDoubleDown) {
		this.userAnswerIsDoubleDown = userAnswerIsDoubleDown;
	}

	/**
	 * Picking for the first time, or picking a different answer, gives Answered. Tapping the same
	 * answer again cycles Answered to DoubleDown and back, except on countdown questions, which
	 * stay Answered. Example: tap A gives Answered, tap A again gives DoubleDown, a third tap on A
	 * gives Answered.
	 */
	public void setUserSelectedAnswerValue(long userSelectedAnswerValue) {
	    if (this.userSelectedAnswerValue == -1) {
			selectState = QuestionAnswerSelectState.Answered;
		}
		else if (this.userSelectedAnswerValue != userSelectedAnswerValue) {
			selectState = QuestionAnswerSelectState.Answered;
		}
		else {
			if (question.isCountdown()) {
				selectState = QuestionAnswerSelectState.Answered;
			}
            else if (selectState == QuestionAnswerSelectState.None
                    || selectState == QuestionAnswerSelectState.DoubleDown )
                selectState = QuestionAnswerSelectState.Answered;
            else
                selectState = QuestionAnswerSelectState.DoubleDown;
        }

		// The value is stored only here because the branches above compare against the previous
		// selection.
		this.userSelectedAnswerValue = userSelectedAnswerValue;
	}

	public void startUpdatingPoints() {
		if (_countdownPointValueUpdateTask != null)
			_countdownPointValueUpdateTask.start();
	}

	public void stopUpdatingPoints() {
		if (_countdownPointValueUpdateTask != null)
			_countdownPointValueUpdateTask.stop();
	}

	/**
	 * start schedules a fresh Timer that runs the task at once and then every 10 ms; stop cancels
	 * it. A new Timer is made on each start because a cancelled Timer cannot schedule again.
	 */
	private class CountdownPointValueUpdateTimerTask extends TimerTask
	{
		private boolean _isRunning;
		private Timer _timer = new Timer();

		private static final long COUNTDOWN_UPDATE_TIME = 10;

		@SuppressWarnings("PointlessBooleanExpression")
		private void start() {
			// The flag makes repeated start or stop calls harmless.
			if (_isRunning == true) return;
			_isRunning = true;
			_timer = new Timer();
			_timer.schedule(new TimerTask() {
				@Override
				public void run() {
					CountdownPointValueUpdateTimerTask.this.run();
				}
			}, 0, QuestionAnswerListAdapter.CountdownPointValueUpdateTimerTask.COUNTDOWN_UPDATE_TIME);
		}

		@SuppressWarnings("PointlessBooleanExpression")
		private void stop() {
			if (_isRunning == false) return;
			_isRunning = false;
			_timer.cancel();
		}

		public void dispose() {
			stop();

			_timer.purge();
			_timer = null;
		}

		@Override
		public void run() {
			// Timer threads must not touch views, so each tick is posted to the main looper, where
			// getView and dispose also change the row list.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Timber.d("Answer Rows: " + answerRows.size());
				    for (QuestionAnswerRow row : answerRows) {
				        row.updatePoints();
                    }
				}
			});
		}
	}
}
