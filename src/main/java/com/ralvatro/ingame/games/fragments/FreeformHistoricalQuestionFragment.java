/*
 * Shows the user's past answer to a freeform numeric question, with the spread of everyone's
 * answers. onCreateView inflates and binds the layout, keeps the header hidden and starts loading
 * the answer distribution. onDataReady then fills the header and the distribution. It shows either
 * a points banner or a read-only input holding the user's answer, and only reveals the header once
 * everything is filled in.
 */
package com.ralvatro.ingame.games.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.models.UserAnswer;
import com.ralvatro.ingame.games.views.FreeFormResultsDistribution;
import com.ralvatro.ingame.games.views.FreeformInputView;

public class FreeformHistoricalQuestionFragment extends HistoricalQuestionFragment {

	protected View pointsBannerView;

	@BindView(R.id.question_header) protected View headerView;
	@BindView(R.id.freeform_input_view) protected FreeformInputView inputView;

	@BindView(R.id.freeform_results_distribution) protected FreeFormResultsDistribution freeformResults;

	/**
	 * Argument packing is left to the base class's loadBundleArgs, so this factory only picks the
	 * concrete fragment type.
	 */
	public static FreeformHistoricalQuestionFragment newInstance(String gameId, String questionId, boolean enablePrev, boolean enableNext, boolean isDynamic) {
		FreeformHistoricalQuestionFragment fragment = new FreeformHistoricalQuestionFragment();
		loadBundleArgs(fragment, gameId, questionId, enablePrev, enableNext, isDynamic);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = getActivity().getLayoutInflater().inflate(
				R.layout.historical_question_freerange,
				container,
				false);
		ButterKnife.bind(this, root);
		// The header stays hidden until onDataReady has set its number, text and points, so a
		// half-filled header never appears.
		headerView.setVisibility(View.GONE);

		// The banner is looked up inside headerView, because its id lives in the header's layout
		// rather than being a bound field.
		pointsBannerView = ButterKnife.findById(headerView, R.id.question_points_banner);

		setupGesturesAndNav(root);

		loadDistribution();

		return root;
	}

	@Override
	protected void onDataReady() {
		initialized = true;

		UserAnswer userAnswer = question.getUserAnswer(appData.getUser());
		// A user with no answer is treated as not having doubled down.
		boolean isDoubleDown = userAnswer != null ? userAnswer.isDoubleDown() : false;

		TextView points = ButterKnife.findById(headerView, R.id.question_points_points);
		TextView message = ButterKnife.findById(headerView, R.id.question_points_message);

		Long userAnswerValue = question.getUserAnswerValue(appData.getUser());

		freeformResults.loadDistribution(getGame(), userAnswerValue, question);

		// The input view appears only when no correct value is set, the question is not revoked
		// and the user did answer. For example, an answer of 42 with no correct value yet shows
		// the input holding "42". Any of the three conditions sends the screen to the points
		// banner instead.
		if (question.getCorrectAnswerValue() != null || question.isRevoked() || userAnswerValue == null) {

			inputView.setVisibility(View.GONE);
			super.loadPointsMessageAndLabel(message, points, pointsBannerView);

		} else {
			pointsBannerView.setVisibility(View.GONE);
			inputView.setVisibility(View.VISIBLE);

			inputView.setupGameAndQuestion(getGame(), question, isDoubleDown);
			// userAnswerValue cannot be null here, because the condition above sends a null answer
			// to the first branch.
			inputView.setupAlreadyAnswered(userAnswerValue.toString());
		}

		TextView number = ButterKnife.findById(headerView, R.id.question_header_number);
		Button done = ButterKnife.findById(headerView, R.id.question_header_close);

		Drawable d = done.getBackground();
		// MULTIPLY tints the close button's background drawable with the theme colour. Black is
		// the fallback when the theme does not define the attribute.
		d.setColorFilter(ColorHelper.getThemeColorWithDefault(getContext(), R.attr.questionScreenCloseButtonColor, Color.parseColor("#000000")), PorterDuff.Mode.MULTIPLY);

		super.loadQuestionHeader(number, done);

		TextView headerText = ButterKnife.findById(headerView, R.id.question_header_text);
		headerText.setText(question.getQuestion());

		updateNavigationButtons();
		updateNextQuestionFlag();

		// The header becomes visible only as the last step, after all of its text and buttons are
		// set.
		headerView.setVisibility(View.VISIBLE);
	}
}
